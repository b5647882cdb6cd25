/*
 * Sends a POST to a URL on a new thread and hands the answer's body, or the error message, to a
 * callback on the main thread. The request has no body, waits at most ten seconds to connect and
 * ten to read, and decodes the whole answer as UTF-8.
 */
package com.ss.aris.open.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests off the main thread; the answer comes back on the main thread.
 */
public class HttpUtil {

    public interface OnSimpleStringResponse {
        void failed(String msg);

        void onResponse(String response);
    }

    public static void post(final String url, final OnSimpleStringResponse callback) {
        // The handler is bound to the main looper, so post may be called from any thread and the
        // callback still runs on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // An HTTP error status makes getInputStream throw, so such answers reach
                    // failed rather than onResponse.
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        // The connection is closed whether reading succeeded or threw.
                        connection.disconnect();
                    }
                    final String response = out.toString("UTF-8");
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // The message may be null when the exception carries none.
                            callback.failed(e.getMessage());
                        }
                    });
                }
            }
        }.start();
    }
}
