package indi.shinado.piping.pipes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * Facts about this install: a seed drawn once and kept, so choices made from it stay the same
 * from start to start.
 */
public class SystemInfo {

    private SharedPreferences prefs;

    public SystemInfo(Context context) {
        prefs = context.getSharedPreferences("system_info", Context.MODE_PRIVATE);
    }

    public int getSeed() {
        if (!prefs.contains("seed")) {
            prefs.edit().putInt("seed", new Random().nextInt(100)).apply();
        }
        return prefs.getInt("seed", 0);
    }
}
