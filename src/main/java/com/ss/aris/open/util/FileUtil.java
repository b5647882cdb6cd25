package com.ss.aris.open.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * @return the last part of a path, e.g. "widget_3.wgt" for "/sdcard/Aris/widget_3.wgt"
     */
    public static String getFileName(String path) {
        // Without "/" lastIndexOf gives -1, so the whole path comes back; a path ending in "/"
        // gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * @return the whole content of the file, or null when it cannot be read
     */
    public static byte[] getBytes(File file) {
        // The stream is closed even when reading fails.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read gives -1 at the end; a full buffer never gives 0, so "> 0" ends the loop only
            // there.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // A missing file throws FileNotFoundException, an IOException, so it also gives null.
            return null;
        }
    }

    public static byte[] getBytes(String path) {
        return getBytes(new File(path));
    }

    /**
     * @return the text of the asset file, or null when it cannot be read
     */
    public static String getStringFromAssets(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoded as UTF-8 whatever the device's default charset.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            // Closed in every case; a failing close is ignored once the content is read.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
