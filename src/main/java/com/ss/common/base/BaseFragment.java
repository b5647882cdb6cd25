package com.ss.common.base;

import android.support.v4.app.Fragment;
import android.util.Log;

public abstract class BaseFragment extends Fragment {

    protected boolean destroyed = false;

    protected void log(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyed = true;
    }
}
