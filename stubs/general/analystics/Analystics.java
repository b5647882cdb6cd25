// Stand-in for the app's analytics service (events sent to an outside analytics server, which
// cannot be had here): each event is written to the log instead.
package general.analystics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Analystics {

    private static final String TAG = "Analystics";

    public static void logEvent(Context context, String event) {
        Log.d(TAG, event);
    }

    public static void logEvent(Context context, String event, String value) {
        Log.d(TAG, event + ": " + value);
    }

    public static void logEvent(Context context, String event, Map<String, String> properties) {
        Log.d(TAG, event + ": " + properties);
    }

    public static void logCategoryEvent(Context context, String category, String action, String label) {
        Log.d(TAG, category + "/" + action + ": " + label);
    }

    public static void onEvent(Context context, String event) {
        Log.d(TAG, event);
    }

    public static void onEvent(Context context, String event, String value) {
        Log.d(TAG, event + ": " + value);
    }

    public static void logEventValue(Context context, String event, String value) {
        Log.d(TAG, event + ": " + value);
    }

    public static void sendEvent(Context context, String event, String value) {
        Log.d(TAG, event + ": " + value);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }
}
