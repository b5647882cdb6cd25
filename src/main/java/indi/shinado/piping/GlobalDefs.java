package indi.shinado.piping;

import android.os.Environment;

/**
 * The one folder that downloaded add-ons are kept in (on the external storage); the names below
 * are all that folder, ending in "/".
 */
public class GlobalDefs {

    public static final String APP_ROOT =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Aris/";

    /**
     * Every name below and both getters give APP_ROOT itself, so a path built from any of them
     * lands in the same folder, ending in "/".
     */
    public static final String DOWNLOAD_PATH = APP_ROOT;
    public static final String DOWNLOAD_DIR = APP_ROOT;
    public static final String BASE_DIR = APP_ROOT;
    public static final String downloadDir = APP_ROOT;

    public static String getDownloadPath() {
        return APP_ROOT;
    }

    public static String getDownloadDir() {
        return APP_ROOT;
    }
}
