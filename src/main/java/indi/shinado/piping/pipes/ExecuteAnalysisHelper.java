/*
 * Sends an "ExecuteWith" event through Analystics, with the given name as the event's value.
 */
package indi.shinado.piping.pipes;

import android.content.Context;

import general.analystics.Analystics;

public class ExecuteAnalysisHelper {

    public static void reportExecution(Context context, String name) {
        Analystics.onEvent(context, "ExecuteWith", name);
    }
}
