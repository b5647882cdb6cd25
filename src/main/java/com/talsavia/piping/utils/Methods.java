package com.talsavia.piping.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ss.common.DefaultApplication;

/**
 * Facts about the running app.
 */
public class Methods {

    public static String getVersionName() {
        Context context = DefaultApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty rather than null when the package cannot be found.
            return "";
        }
    }

    public static boolean isDebug() {
        // True only when the installed build is marked debuggable.
        return (DefaultApplication.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The first-run tour is not shown to automated testers that tap at random.
     */
    public static boolean shouldSkipGuide() {
        // True while the automated random-tap tester is driving the app.
        return ActivityManager.isUserAMonkey();
    }
}
