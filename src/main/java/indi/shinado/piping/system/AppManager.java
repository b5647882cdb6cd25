package indi.shinado.piping.system;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Starts installed apps.
 */
public class AppManager {

    /**
     * @param executable "package,activity", or a package alone for its launch activity
     * @throws android.content.ActivityNotFoundException when there is nothing to start
     */
    public static void launch(Context context, String executable) {
        // A package alone splits to one element and takes the launch-intent branch.
        String[] component = executable.split(",");
        Intent intent;
        if (component.length > 1) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(component[0], component[1]));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(component[0]);
            if (intent == null) {
                // Thrown so callers handle a missing package the same way as a missing activity.
                throw new android.content.ActivityNotFoundException(executable);
            }
        }
        // NEW_TASK lets a non-activity context start it; RESET_TASK_IF_NEEDED brings a running app
        // forward as a launcher does.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }
}
