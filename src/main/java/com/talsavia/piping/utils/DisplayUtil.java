/*
 * Converts density-independent pixels to pixels for the screen of the given context.
 */
package com.talsavia.piping.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

    public static float dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adds 0.5 after scaling and returns a float, so at density 3, 2dp gives 6.5.
        return (dp * displayMetrics.density) + 0.5f;
    }
}
