package com.ss.aris.open.pipes.configs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The console's own switches: whether executed commands are kept as history and whether aliases
 * are offered.
 */
public class Configurations {

    private SharedPreferences prefs;

    public Configurations(Context context) {
        // Kept in the app-private "configurations" preferences file.
        prefs = context.getSharedPreferences("configurations", Context.MODE_PRIVATE);
    }

    public boolean needHistory() {
        // History is on by default.
        return prefs.getBoolean("history", true);
    }

    public void needHistory(boolean need) {
        // apply writes in the background, and the new value can be read at once from this prefs
        // object.
        prefs.edit().putBoolean("history", need).apply();
    }

    public boolean needAlias() {
        // Aliases are off by default.
        return prefs.getBoolean("alias", false);
    }

    public void needAlias(boolean need) {
        prefs.edit().putBoolean("alias", need).apply();
    }
}
