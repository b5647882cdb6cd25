package indi.shinado.piping.pipes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Random;

/**
 * Facts about this install: a seed drawn once and kept, so choices made from it stay the same
 * from start to start.
 */
public class SystemInfo {

    private Context context;
    private SharedPreferences prefs;

    public SystemInfo(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("system_info", Context.MODE_PRIVATE);
    }

    /**
     * The seed is drawn in 0 to 99 on the first call and stored, so later calls and later starts
     * return the same number.
     */
    public int getSeed() {
        if (!prefs.contains("seed")) {
            // apply() writes to disk in the background, but the in-memory preferences already hold
            // the value, so the read below sees it.
            prefs.edit().putInt("seed", new Random().nextInt(100)).apply();
        }
        return prefs.getInt("seed", 0);
    }

    /**
     * @return the store channel this build is made for: the manifest's meta-data "channel", or ""
     * when the build names none
     */
    public String getChannel() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("channel");
                if (channel != null) {
                    // toString also covers meta-data the manifest stores as a number rather than a
                    // string.
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // unknown package: no channel
        }
        return "";
    }

    /**
     * @return the chance, out of 100, that a donation goes to the first of the two pay links: an
     * even split
     */
    public int getWechatPossibility() {
        return 50;
    }

    /**
     * Returns "" when the package cannot be found.
     */
    public String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Returns 0 when the package cannot be found.
     */
    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
