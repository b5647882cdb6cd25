package com.ss.aris.open.util;

import java.util.Locale;

public class VersionUtils {

    /**
     * Whether the phone's language is Chinese.
     */
    public static boolean isChinese() {
        // Only the language is compared, so every Chinese region counts.
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
    }
}
