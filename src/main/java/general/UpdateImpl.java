/*
 * Runs the check on a new background thread, so the request and parsing stay off the caller's
 * thread. Any result goes back through a Handler on the main looper, so the listener runs on the
 * UI thread. The address is read from preferences before that thread starts.
 */
package general;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ss.aris.R;
import com.talsavia.piping.home.IUpdate;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update address (the setting "updateUrl", by default the string resource update_url)
 * for the newest version, JSON with
 * versionName, versionCode, details and url, and tells the listener when it is newer than this
 * install. A failed request tells nothing.
 */
public class UpdateImpl {

    public void checkUpdate(final Activity activity, final IUpdate.OnUpdateRequiredListener listener) {
        final String address = activity.getSharedPreferences("piping", Context.MODE_PRIVATE)
                .getString("updateUrl", activity.getString(R.string.update_url));
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    // An unreachable host, a timeout, a body that is not a JSON object or a
                    // missing versionCode all land in the catch below, which only logs.
                    final JSONObject update = new JSONObject(get(address));
                    int installed = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionCode;
                    // The test is strictly greater: if the server reports 41 or 42 while 42 is
                    // installed, nothing is called.
                    if (update.getInt("versionCode") > installed) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // optString and optInt give empty text or 0 for a missing field
                                // instead of throwing.
                                listener.onUpdateRequired(update.optString("versionName"),
                                        update.optInt("versionCode"), update.optString("details"),
                                        update.optString("url"));
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.w("UpdateImpl", "no update: " + e);
                }
            }
        }.start();
    }

    private static String get(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // try-with-resources closes the stream, then the finally drops the connection; an HTTP
        // error status makes getInputStream throw, and checkUpdate catches that.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
