package indi.shinado.piping.pipes;

import android.content.Context;
import android.content.SharedPreferences;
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

    public int getSeed() {
        if (!prefs.contains("seed")) {
            prefs.edit().putInt("seed", new Random().nextInt(100)).apply();
        }
        return prefs.getInt("seed", 0);
    }

    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
