/*
 * Sends the user to the system notification-listener settings with an explaining toast, or only
 * shows a not-supported toast on older releases.
 */
package com.talsavia.piping.config

import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import com.ss.aris.R

class FeedSettingHelper {

    fun openNotificationSettings(context: Context) {
        // Only API 22 and above start the settings activity; below that, just the toast is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Toast.makeText(context, R.string.config_msg_notification_setting, Toast.LENGTH_LONG).show()
            val intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
            context.startActivity(intent)
        } else {
            Toast.makeText(context, R.string.config_msg_notification_not_support, Toast.LENGTH_LONG).show()
        }
    }
}
