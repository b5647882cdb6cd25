package com.talsavia.piping.home.z;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The display's layout manager: one line under another.
 */
class WrapContentLinearLayoutManager extends LinearLayoutManager {

    WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // Adds nothing to LinearLayoutManager; orientation and reversal pass through as given.
        super(context, orientation, reverseLayout);
    }
}
