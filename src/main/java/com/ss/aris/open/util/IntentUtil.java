/*
 * Tells whether any installed activity resolves an intent, counting only those that accept the
 * default category, as startActivity requires.
 */
package com.ss.aris.open.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class IntentUtil {

    /**
     * Whether an installed activity takes the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
