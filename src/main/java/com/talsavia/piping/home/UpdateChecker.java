/*
 * Runs a throttled update check. For categories 0 to 2, it asks UpdateImpl at most once every four
 * hours. When an update is reported, it shows a dialog only if the version code fits the category.
 * Confirming the dialog opens the given link with a view intent.
 */
package com.talsavia.piping.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.talsavia.piping.dialog.DialogAris;
import com.ss.aris.R;
import com.ss.aris.open.dialog.IDialog;

import general.UpdateImpl;

import indi.shinado.piping.settings.InternalConfigs;

class UpdateChecker {
    static void checkForUpdate(final Activity activity) {
        final InternalConfigs configs = new InternalConfigs(activity);
        final int updateCheckCat = configs.getUpdateCheckCat();
        // Categories above 2 never check; the saved time is neither read nor written for them.
        if (updateCheckCat <= 2) {
            long lastCheck = configs.getLastUpdateCheckTime();
            Log.d("versionCHECK", "last: " + lastCheck);
            // A saved time of 0 means no check has run yet. The limit is 240 × 60 × 1000 =
            // 14,400,000 ms, so a check 3 h after the last one is skipped.
            if (lastCheck == 0 || System.currentTimeMillis() - lastCheck
                    > 240 * 60 * 1000) { //4h

                // The time is saved before the request starts, so a failed or silent request still
                // waits the full four hours.
                configs.setLastUpdateCheckTime(System.currentTimeMillis());

                new UpdateImpl().checkUpdate(activity, new IUpdate.OnUpdateRequiredListener() {
                    @Override
                    public void onUpdateRequired(final String versionName, int versionCode, String details, final String url) {
                        // Category 0 shows only even version codes, for example 36 but not 35.
                        // Category 1 shows every code. Category 2 shows only multiples of ten, for
                        // example 40.
                        if ((updateCheckCat == 0 && versionCode % 2 == 0) || updateCheckCat == 1 ||
                                (updateCheckCat == 2 && versionCode % 10 == 0)){
                            new DialogAris().showDialog(activity, activity.getString(R.string.update_available_title),
                                    activity.getString(R.string.update_available_content, versionName, details), new IDialog.OnClickListener() {
                                        @Override
                                        public void onClick() {
                                            // The link is opened through an ACTION_VIEW intent, so
                                            // the system picks which app handles it.
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(url));
                                            activity.startActivity(intent);
                                        }
                                    });
                        }
                    }
                });
            }
        }
    }
}
