/*
 * Guide pipe whose screenshot dialog, when confirmed, sets two internal config flags for
 * notification clicks and the feed, then opens the system notification settings through
 * FeedSettingHelper.
 */
package com.talsavia.piping.guide;

import com.talsavia.piping.config.FeedSettingHelper;
import com.talsavia.piping.dialog.DialogAris;
import com.ss.aris.R;
import com.ss.aris.open.dialog.IDialog;

import indi.shinado.piping.settings.InternalConfigs;

public class FeedGuidePipe extends BaseGuidePipe {

    public FeedGuidePipe(int id) {
        super(id);
    }

    @Override
    protected void showGuide() {
        new DialogAris().showDialogWithImage(context, R.string.guide_notification_title,
                R.string.guide_notification_desc, R.drawable.screenshot_guide_feed, new IDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        // Both flags are written before the settings screen opens, so they stay
                        // set even if the user leaves settings without changing anything.
                        InternalConfigs configs = new InternalConfigs(context);
                        configs.setNotiClick(true);
                        configs.setFeedEnabled(true);
                        // A new helper is made on each click; it keeps no state across clicks in
                        // this code.
                        FeedSettingHelper settingHelper = new FeedSettingHelper();
                        settingHelper.openNotificationSettings(context);
                    }
                });
    }

    @Override
    protected int getIconRes() {
        // Icon and title resources feed the base class's default icon and display name.
        return R.drawable.icon_notification;
    }

    @Override
    protected int getTitleRes() {
        return R.string.enable_feed;
    }
}
