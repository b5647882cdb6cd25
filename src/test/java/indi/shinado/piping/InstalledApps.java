/*
 * Registers a fake app with Robolectric's package manager as a labelled activity with a MAIN
 * action and LAUNCHER category filter, so queries for launchable apps return it.
 */
package indi.shinado.piping;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Installs launcher activities into Robolectric's package manager, as apps on the phone.
 */
public class InstalledApps {

    public static ComponentName install(String pkg, String activity, String label) {
        ComponentName component = new ComponentName(pkg, activity);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(component).nonLocalizedLabel = label;
        // The filter needs both the MAIN action and the LAUNCHER category to match a launcher
        // query.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(component, filter);
        // The component is returned so callers can compare it with the component of a started
        // intent.
        return component;
    }
}
