package indi.shinado.piping.addons.feed;

import android.app.PendingIntent;

/**
 * Takes notifications as feed items: requestIntent is the script of the app they came from.
 */
public interface Feedable {
    /**
     * pendingIntent is the notification's content intent, which may be null.
     */
    void onFeedReceived(String title, String content, String requestIntent, PendingIntent pendingIntent);
}
