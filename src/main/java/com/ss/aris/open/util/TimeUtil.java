/*
 * Formats the current time, alone or with the date, in the default locale. A new formatter is made
 * on every call, so no formatter is shared between threads.
 */
package com.ss.aris.open.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * The time now, e.g. "14:05:09".
     */
    public static String getTimeWithSecond() {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * The date and time now, e.g. "2024-05-01 14:05:09".
     */
    public static String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
