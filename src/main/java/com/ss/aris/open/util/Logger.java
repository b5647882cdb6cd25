package com.ss.aris.open.util;

import android.util.Log;

/**
 * Debug lines to the Android log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        // Written in every build; nothing here filters by build type.
        Log.d(tag, msg);
    }
}
