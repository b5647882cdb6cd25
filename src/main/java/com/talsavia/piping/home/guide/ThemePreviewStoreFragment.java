/*
 * Theme store used as a first-launch preview: it opens on tab 0, shows no toolbar and runs in
 * preview mode. Picking a theme marks the "launching" first-time step done, then starts
 * MainActivity and finishes the host activity.
 */
package com.talsavia.piping.home.guide;

import android.content.Intent;
import android.os.Bundle;

import com.talsavia.piping.home.MainActivity;
import com.talsavia.piping.store.theme.ThemeItem;
import com.talsavia.piping.store.theme.ThemeStoreFragment;

import indi.shinado.piping.settings.InternalConfigs;

import java.util.ArrayList;

public class ThemePreviewStoreFragment extends ThemeStoreFragment {
    /**
     * The list goes into the arguments under "list" as a Serializable, so it survives fragment
     * recreation.
     */
    public static ThemePreviewStoreFragment newInstance(ArrayList<ThemeItem> list) {
        ThemePreviewStoreFragment fragment = new ThemePreviewStoreFragment();

        Bundle args = new Bundle();
        args.putSerializable("list", list);
        fragment.setArguments(args);

        return fragment;
    }

    protected int getInitialTab() {
        return 0;
    }

    protected boolean showsToolbar() {
        return false;
    }

    protected boolean isPreview() {
        return true;
    }

    @Override
    protected void onThemeSelected(ThemeItem item) {
        // The base handling runs first, before the first-time flag is set and the activity is
        // replaced.
        super.onThemeSelected(item);
        InternalConfigs internalConfigs = new InternalConfigs(getContext());
        // The launch step is marked done before MainActivity starts, so later starts skip the
        // theme choice.
        internalConfigs.markFirstTimeDone("launching");
        startActivity(new Intent(getContext(), MainActivity.class));
        // Finishing the host removes the preview from the back stack, so Back from MainActivity
        // doesn't return to it.
        getActivity().finish();
    }
}
