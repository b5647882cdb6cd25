/*
 * Holds the title, content, subtitle and pending intent taken from one notification for the feed
 * addon, plus a package field.
 */
package indi.shinado.piping.addons.feed;

import android.app.PendingIntent;

public class NotificationEvent {
    public String pkg;
    public String title;
    public String content;
    public String subtitle;
    public PendingIntent pendingIntent;

    /**
     * Leaves pkg unset, so a caller has to fill it in separately.
     */
    NotificationEvent(String title, String content, String subtitle, PendingIntent pendingIntent) {
        this.title = title;
        this.content = content;
        this.subtitle = subtitle;
        this.pendingIntent = pendingIntent;
    }
}
