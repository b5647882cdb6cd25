package indi.shinado.piping.addons.feed;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import indi.shinado.piping.pipes.impl.manage.ScriptConvertor;
import indi.shinado.piping.settings.InternalConfigs;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;

/**
 * The notification access that the feed settings ask for: while the feed is enabled, each posted
 * notification of an app that can be launched goes to the home screen as a NotificationEvent,
 * whose subtitle is the script of that app.
 */
public class NotificationListener extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Apps without a launcher activity give no intent, so their notifications are dropped; the
        // script needs a component.
        Intent launch = getPackageManager().getLaunchIntentForPackage(sbn.getPackageName());
        if (!new InternalConfigs(this).isFeedEnabled() || launch == null || launch.getComponent() == null) {
            return;
        }
        ComponentName app = launch.getComponent();
        Bundle extras = sbn.getNotification().extras;
        try {
            // A missing title or text becomes the string "null", not an empty one. The script is
            // built from the launch activity's "package,class".
            EventBus.getDefault().post(new NotificationEvent(
                    String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE)),
                    String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT)),
                    ScriptConvertor.convert(2, app.getPackageName() + "," + app.getClassName()),
                    sbn.getNotification().contentIntent));
        } catch (UnsupportedEncodingException e) {
            // A failed encoding drops only this notification.
            e.printStackTrace();
        }
    }
}
