/*
 * Static helpers for random ints in a range, the app's version code, and null-aware string checks.
 */
package com.ss.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ss.common.DefaultApplication;

import java.util.Random;

public class CommonUtil {
    /**
     * Returns a value from extra to extra+|range|-1, or 0 when range is 0; e.g. range 5 and extra
     * 10 give 10 to 14, since |nextInt() % 5| is 0 to 4.
     */
    public static int randomInRange(int range, int extra) {
        int result = 0;
        if (range != 0) {
            Random random = new Random();
            result = Math.abs(random.nextInt() % range) + extra;
        }
        return result;
    }

    /**
     * Reads versionCode through the application context, so DefaultApplication must be created;
     * returns -1 if the package lookup fails.
     */
    public static Integer getVersionCode() {

        Context context = DefaultApplication.getContext();
        int versionCode = -1;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEqual(String a, String b) {
        return a != null && a.equals(b);
    }
}
