package com.ss.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ss.common.DefaultApplication;

import java.util.Random;

public class CommonUtil {
    public static int randomInRange(int r, int extra) {
        int re = 0;
        if (r != 0) {
            Random rd = new Random();
            re = Math.abs(rd.nextInt() % r) + extra;
        }
        return re;
    }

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
