/*
 * Starts the pipe manager when the launcher starts, to show the empty-query results, and turns
 * each NotificationEvent from the event bus into a feed entry. The handler looks up the app pipe
 * for the notifying package and points that pipe's pendingIntent at either a link found in the
 * message or the notification's own intent. It then displays a com.ss.feed script carrying the app
 * script plus name, title and content parameters.
 */
package com.ss.berris.impl.keyboard;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.berris.BaseBerrisLauncher;
import com.ss.aris.open.util.Logger;
import com.talsavia.piping.provider.PipesLoader;

import indi.shinado.piping.addons.feed.NotificationEvent;
import indi.shinado.piping.pipes.IPipesLoader;
import indi.shinado.piping.utils.WebsiteUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * Based on keyboard to start a pipe/result view
 */
public abstract class KeyboardStyleLauncher extends BaseBerrisLauncher{
    protected void displayEmptyResults(){
        logDebug("displayResultsOnEmpty");
        getPipeManager().start();
    }

    protected void goodToGo() {

    }

    protected void onLauncherStart(){
        logDebug("displayResultsOnStart");
        displayEmptyResults();
    }

    public void onNothing() {
        if(resultView != null){
            resultView.clear();
        }

    }

    @Subscribe
    public void onNotificationEvent(NotificationEvent event) {
        PRI pri;

        // Same script form that is used to resolve app pipes, so the lookup below finds the
        // notifying app's item when one is registered.
        String executable = new PRI("pipe")
                .addId(2)
                .addExecutable(event.pkg)
                .toString();

        Pipe item = pipeManager.getPipeByScript(executable);
        String title = event.title;
        String msg = event.content;
        String name = item != null ? item.getDisplayName() : "";
        PendingIntent pendingIntent = event.pendingIntent;

        pri = new PRI("com.ss.feed");

        if (item != null) {
            // Overwrites the item's intent on every notification, so the most recent notification
            // for that app decides which intent the item carries; a link in the text wins over the
            // notification's own intent.
            final String website = WebsiteUtil.extractUrl(msg);

            if(website != null) {
                item.pendingIntent = PendingIntent.getActivity(this, 0,
                        new Intent(Intent.ACTION_VIEW, Uri.parse(website)), PendingIntent.FLAG_IMMUTABLE);
            } else {
                item.pendingIntent = pendingIntent;
            }

        }

        Logger.d("NotificationService", "title: " + title);
        Logger.d("NotificationService", "name: " + name);
        Logger.d("NotificationService", "msg: " + msg);
        Logger.d("NotificationService", "executable: " + executable);
        Logger.d("NotificationService", "item: " + (item == null ? "NULL" : item.getDisplayName()));
        Logger.d("NotificationService", "pendingIntent: " + pendingIntent);
        Logger.d("NotificationService", "item.pi: " + (item != null ? item.pendingIntent : "NULL"));

        pri.addExecutable(executable);

        pri.addParameter("name", name);
        pri.addParameter("title", title);
        pri.addParameter("content", msg);

        Logger.d("NotificationService", "display: " + item);

        // item may be null when no app pipe matched, and name is then empty.
        display(pri.toString(), item);
    }

    @Override
    protected IPipesLoader createPipesLoader() {
        return new PipesLoader();
    }
}
