/*
 * Checks the work the launcher does on start and resume: the drawer menu, the guided tour, the
 * notification feed, one-time upgrades of stored data, and the update check. Tests share a
 * LauncherDriver and call start again to see what persists. Tour progress is read from the step
 * value in the guidance preferences, and tip visibility from the texts in the window. The update
 * test serves JSON from a local HttpServer and moves the stored last-check time back to pass the
 * four-hour limit.
 */
package com.talsavia.piping.home;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Delete;
import com.sun.net.httpserver.HttpServer;
import com.activeandroid.query.Select;
import com.ss.aris.R;

import indi.shinado.piping.InstalledApps;
import indi.shinado.piping.addons.feed.NotificationListener;
import indi.shinado.piping.downloadable.GeneralEntity;
import indi.shinado.piping.pipes.impl.action.text.InstantEntity;
import indi.shinado.piping.widgets.WidgetItem;
import indi.shinado.piping.pipes.impl.manage.ScriptConvertor;
import indi.shinado.piping.pipes.impl.manage.ScriptEntity;
import indi.shinado.piping.settings.InternalConfigs;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeStartJobsTest {

    /**
     * Package and class joined by a comma, the executable form of the saved Maps script.
     */
    private static final String MAPS = "com.example.maps,com.example.maps.Main";

    private final Application app = RuntimeEnvironment.getApplication();
    private final LauncherDriver driver = new LauncherDriver();
    private ArisLauncher launcher;

    private void start() {
        launcher = driver.startAndWaitForVersion(500);
    }

    private SharedPreferences guidance() {
        return app.getSharedPreferences("guidance", 0);
    }

    /**
     * A tip counts as shown when some text in the window starts with its title followed by a
     * newline, so a bare title does not match.
     */
    private boolean tipShown(int title) {
        String text = app.getString(title);
        for (String line : LauncherDriver.texts(launcher.getWindow().getDecorView())) {
            if (line.startsWith(text + "\n")) {
                return true;
            }
        }
        return false;
    }

    private void installMaps() throws Exception {
        InstalledApps.install("com.example.mail", "com.example.mail.Inbox", "Mail");
        InstalledApps.install("com.example.music", "com.example.music.Player", "Music");
        InstalledApps.install("com.example.maps", "com.example.maps.Main", "Maps");
        // The saved script puts Maps first in the drawer menu.
        new ScriptEntity("Maps", MAPS, ScriptConvertor.convert(2, MAPS), 0).save();
    }

    @Test
    public void theDeskMenuFollowsTheSettingAndBackOrACollapseClosesTheDrawerFirst() throws Exception {
        installMaps();
        start();
        MenuDrawer drawer = (MenuDrawer) ((ViewGroup) launcher.findViewById(R.id.drawer)).getChildAt(0);
        RecyclerView menus = launcher.findViewById(R.id.menus);
        assertEquals("Maps", LauncherDriver.texts(menus).get(0));

        // With the drawer open, back first closes the drawer and keeps the typed results.
        drawer.openMenu(false);
        driver.typeOnly("map");
        driver.pressBack();
        driver.run(1000);
        assertEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());
        assertEquals("Maps", driver.results().get(0));

        drawer.openMenu(false);
        // collapseFolder also closes an open drawer.
        launcher.collapseFolder();
        driver.run(1000);
        assertEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());

        // an empty folder in the static menu
        new InternalConfigs(app).setDrawerSlidable(false);
        new Delete().from(ScriptEntity.class).execute();
        start();
        assertNotNull(launcher.findViewById(R.id.homeWidgetHolder));
        assertEquals(0, ((RecyclerView) launcher.findViewById(R.id.menus)).getAdapter().getItemCount());

        // With the drawer disabled, both menu views are absent and only the content holder
        // remains.
        new InternalConfigs(app).setDrawerEnabled(false);
        start();
        assertNull(launcher.findViewById(R.id.homeWidgetHolder));
        assertNull(launcher.findViewById(R.id.menus));
        assertNotNull(launcher.findViewById(R.id.contentWidgetHolder));
    }

    @Test
    public void theTourGoesFromStartToResultToConnectAndItsTipsClose() throws Exception {
        installMaps();
        start();
        assertTrue(tipShown(R.string.guide_start_title));

        // The first keystroke swaps the start tip for the result tip; 1300 ms later the connect
        // tip appears and step becomes 1.
        driver.typeOnly("m");
        assertFalse(tipShown(R.string.guide_start_title));
        assertTrue(tipShown(R.string.guide_result_title));
        driver.run(1300);
        assertTrue(tipShown(R.string.guide_connection_title));
        assertEquals(1, guidance().getInt("step", 0));

        // connecting lists the commands that may take the output, and the next tip points at one
        launcher.findViewById(R.id.btn_connect).performClick();
        driver.run(300);
        assertFalse(tipShown(R.string.guide_connection_title));
        assertTrue(tipShown(R.string.guide_connected_title));

        driver.typeOnly("ma");
        assertTrue(tipShown(R.string.guide_go_title));
        // Running the match with an empty line ends the tour at step 5.
        driver.type("");
        driver.run(1000);
        assertFalse(tipShown(R.string.guide_go_title));
        assertEquals(5, guidance().getInt("step", 0));
    }

    @Test
    public void runningCommandsClosesTheConnectTipWhichComesBackOnTheNextStart() {
        start();
        driver.typeOnly("c");
        driver.run(1300);
        assertTrue(tipShown(R.string.guide_connection_title));
        // Running commands hides the connect tip; after a restart the start tip stays hidden but
        // the connect tip returns.
        driver.type("");
        driver.type("zzz");
        assertFalse(tipShown(R.string.guide_connection_title));

        start();
        assertFalse(tipShown(R.string.guide_start_title));
        driver.typeOnly("c");
        assertTrue(tipShown(R.string.guide_connection_title));
    }

    @Test
    public void aFinishedTourShowsNothing() {
        // A step of 5 marks the tour as done before the launcher starts.
        guidance().edit().putInt("step", 5).apply();
        start();
        driver.typeOnly("ma");
        driver.run(1300);
        assertFalse(tipShown(R.string.guide_start_title));
        assertFalse(tipShown(R.string.guide_result_title));
        assertFalse(tipShown(R.string.guide_connection_title));
    }

    @Test
    public void withTheFeedEnabledANotificationBecomesAFeedRowAndATapOpensIt() throws Exception {
        installMaps();
        guidance().edit().putInt("step", 5).apply();
        start();
        Intent open = new Intent().setComponent(new ComponentName("com.example.maps", "com.example.maps.Route"));
        Notification notification = new Notification.Builder(app, "maps").setContentTitle("Route")
                .setContentText("Turn left")
                .setContentIntent(PendingIntent.getActivity(app, 0, open, PendingIntent.FLAG_IMMUTABLE)).build();
        StatusBarNotification posted = new StatusBarNotification("com.example.maps", "com.example.maps",
                1, null, 0, 0, notification, Process.myUserHandle(), null, 0);
        // The listener is built as a Robolectric service and is given notifications directly.
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();

        // With the feed off, a posted notification adds nothing to the console.
        listener.onNotificationPosted(posted);
        driver.run(300);
        assertFalse(driver.console().contains("Route"));

        new InternalConfigs(app).setFeedEnabled(true);
        listener.onNotificationPosted(posted);
        driver.run(500);
        List<String> lines = driver.console();
        assertTrue(lines.contains("Route"));
        assertTrue(lines.contains("Turn left"));

        while (shadowOf(app).getNextStartedActivity() != null) ;
        launcher.findViewById(R.id.feed_root).performClick();
        assertEquals(open.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void upgradesRunOnceOnAnInstallWithDataAndKeepWhatIsStillValid() throws Exception {
        installMaps();
        String gone = "com.example.gone,com.example.gone.Main";
        // A script for an app that is not installed, which the upgrade is expected to drop.
        new ScriptEntity("Gone", gone, ScriptConvertor.convert(2, gone), 1).save();
        // Three general rows; after upgrading, only sid 7 is expected to remain.
        for (int sid : new int[]{2014, 10001, 7}) {
            GeneralEntity entity = new GeneralEntity();
            entity.sid = sid;
            entity.save();
        }
        // The package's lastUpdateTime is set to 1 before starting, and with it the start below is
        // expected to run the upgrades.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = 1;
        start();
        // Starting twice checks that the upgrades run once, since repeated rows would break the
        // counts below.
        start();

        List<GeneralEntity> general = new Select().from(GeneralEntity.class).execute();
        assertEquals(1, general.size());
        assertEquals(7, general.get(0).sid);
        List<ScriptEntity> scripts = new Select().from(ScriptEntity.class).execute();
        assertTrue(scripts.toString(), scripts.size() > 1);
        for (ScriptEntity script : scripts) {
            assertFalse(script.executable.equals(gone));
        }
        assertEquals(MAPS, scripts.get(0).executable);
        // The upgrade is also expected to add one widget row and one instant entity of cType 3,
        // and to set the folder icon pack.
        assertEquals(1, new Select().from(WidgetItem.class).execute().size());
        assertEquals(1, new Select().from(InstantEntity.class).where("cType = 3").execute().size());
        assertEquals("@com.ss.icon.folder", new InternalConfigs(app).getIconPack());
    }

    private List<String> dialogTexts() {
        return LauncherDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private void resumeAgain() {
        // Pause then resume reruns the resume-time check, and the 1000 ms run lets its result
        // reach the UI.
        driver.pause();
        driver.resume();
        driver.run(1000);
    }

    @Test
    public void theUpdateCheckAsksAtMostEveryFourHoursAndOffersOnlyANewerVersion() throws Exception {
        // Held in an array so the handler lambda reads whichever answer the test sets later.
        final String[] answer = {"{\"versionName\":\"1.2.4.0\",\"versionCode\":1240,"
                + "\"details\":\"Faster\",\"url\":\"http://127.0.0.1/aris.apk\"}"};
        final int[] asked = {0};
        // Port 0 lets the system pick a free port, which getAddress then reports for the update
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.json", exchange -> {
            asked[0]++;
            byte[] body = answer[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            guidance().edit().putInt("step", 5).apply();
            // no address: the check fails and shows nothing; the changes of this version show once
            start();
            assertTrue(dialogTexts().contains("Version 1.2.3.2"));
            int dialogs = ShadowDialog.getShownDialogs().size();

            app.getSharedPreferences("piping", 0).edit().putString("updateUrl",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/update.json").commit();
            // The URL is now set, yet no request is made, because the four-hour wait since the
            // last check has not passed.
            resumeAgain();
            assertEquals(0, asked[0]);

            InternalConfigs configs = new InternalConfigs(app);
            // Moving the last check five hours back passes the limit, so the next resume asks
            // once.
            configs.setLastUpdateCheckTime(System.currentTimeMillis() - 5 * 3600 * 1000);
            resumeAgain();
            assertEquals(1, asked[0]);
            assertTrue(dialogTexts().contains("Version 1.2.4.0 is out:\nFaster"));
            while (shadowOf(launcher).getNextStartedActivity() != null) ;
            // button1 is the positive button, which is expected to open the update's url.
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            driver.run(100);
            assertEquals("http://127.0.0.1/aris.apk", shadowOf(launcher).getNextStartedActivity().getDataString());

            // An answer with the running version's code is still requested but adds no dialog.
            answer[0] = "{\"versionName\":\"1.2.3.2\",\"versionCode\":1232}";
            dialogs = ShadowDialog.getShownDialogs().size();
            configs.setLastUpdateCheckTime(System.currentTimeMillis() - 5 * 3600 * 1000);
            resumeAgain();
            assertEquals(2, asked[0]);
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

            // A fresh start shows no further dialog, so the change notes do not come back.
            start();
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        } finally {
            // Stopping in finally frees the port even when an assert fails.
            server.stop(0);
        }
    }
}
