/*
 * Queries the package manager for activities that answer ACTION_SEND with text/plain, shows their
 * labels in a list dialog, and hands the tapped app's ResolveInfo to the listener.
 */
package indi.shinado.piping.addons.accessibility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Lets the user choose one of the apps that take plain text sent to them.
 */
public class ShareAppDialog {

    public static void show(Context context, String title, final OnAppSelectListener listener) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        final List<ResolveInfo> apps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // labels[i] and apps.get(i) share an index, so the position "which" reported on a click
        // picks the matching ResolveInfo.
        CharSequence[] labels = new CharSequence[apps.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = apps.get(i).loadLabel(pm);
        }
        // With no matching apps the dialog still shows, with its title and no items, and the
        // listener is never called.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAppSelected(apps.get(which));
                    }
                })
                .show();
    }

    public interface OnAppSelectListener {
        void onAppSelected(ResolveInfo info);
    }
}
