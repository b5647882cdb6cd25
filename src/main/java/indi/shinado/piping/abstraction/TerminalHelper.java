package indi.shinado.piping.abstraction;

import android.content.Context;

import com.ss.common.base.BaseTerminalActivity;

/**
 * Opens the screens hosted by the terminal activity, by number: 1 the settings, 2 the store, 3
 * the instant-run settings.
 */
public class TerminalHelper {

    /**
     * @param flags the terminal activity's theme flags
     */
    public static void launch(Context context, int screen, int flags) {
        // The screen's number is passed as its text, e.g. 2 as "2".
        BaseTerminalActivity.launchByName(context, String.valueOf(screen), null, flags);
    }
}
