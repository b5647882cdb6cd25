/*
 * A fragment that leaves view creation to its base class and empties a map cache when its view is
 * destroyed.
 */
package com.talsavia.piping.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.common.base.BaseFragment;

import java.util.HashMap;

public final class CustomizeFragment extends BaseFragment {
    private HashMap viewCache;

    public void clearCache() {
        // The null check lets this run when the map was never created.
        if (this.viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Called after the base teardown, so cached entries do not outlive the view.
        clearCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
