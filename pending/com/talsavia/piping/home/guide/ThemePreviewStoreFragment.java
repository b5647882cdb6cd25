package com.talsavia.piping.home.guide;

import android.content.Intent;
import android.os.Bundle;

import com.talsavia.piping.home.MainActivity;
import com.talsavia.piping.store.theme.ThemeItem;
import com.talsavia.piping.store.theme.ThemeStoreFragment;

import indi.talsavia.piping.config.InternalConfigs;

import java.util.ArrayList;

/**
 * Preview variant of the theme store: no toolbar, opens on the first tab, and picking a theme
 * relaunches the main screen.
 */
public class ThemePreviewStoreFragment extends ThemeStoreFragment {
    public static ThemePreviewStoreFragment newInstance(ArrayList<ThemeItem> list) {
        ThemePreviewStoreFragment f = new ThemePreviewStoreFragment();

        Bundle b = new Bundle();
        // The list is stored as Serializable, so the items it holds must be serializable too.
        b.putSerializable("list", list);
        f.setArguments(b);

        return f;
    }

    @Override
    protected int getInitialTab() {
        return 0;
    }

    @Override
    protected boolean showsToolbar() {
        return false;
    }

    @Override
    protected boolean isPreview() {
        return true;
    }

    @Override
    protected void onThemeSelected(ThemeItem item) {
        super.onThemeSelected(item);
        InternalConfigs internalConfigs = new InternalConfigs(getContext());
        // The launch status is set before MainActivity starts so that it reads "launching".
        internalConfigs.setLaunchStatus("launching");
        startActivity(new Intent(getContext(), MainActivity.class));
        // Finishing the host stops Back from returning to the preview once the main screen is
        // open.
        getActivity().finish();
    }
}
