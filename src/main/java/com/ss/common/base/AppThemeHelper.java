package com.ss.common.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * Window looks of the terminal screens: see-through over the home screen, or the app's own.
 */
public class AppThemeHelper {

    public static void applyTransparentTheme(Activity activity) {
        // A transparent window background lets whatever lies behind the activity show through.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static void applyDefaultTheme(Activity activity) {
        // Opaque black, so nothing behind shows.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }
}
