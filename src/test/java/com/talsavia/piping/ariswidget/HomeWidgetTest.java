/*
 * Exercises the home screen's widget area through LauncherDriver, which starts the launcher, runs
 * its clock forward and pauses or resumes it. The tests cover the basic widget's live status rows
 * and ticking time, choosing and removing widgets through the picker and the long-press editor,
 * the store offer when no widgets are stored, changing a colour of the basic widget, the picker
 * shown for a widget without settings, console rows that show a widget inline, and widgets applied
 * by events, including unknown and broken ones. The chosen widget id is kept in InternalConfigs,
 * so each start reads what the earlier steps saved.
 */
package com.talsavia.piping.ariswidget;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.ss.aris.R;
import com.talsavia.piping.home.ArisLauncher;
import com.talsavia.piping.home.LauncherDriver;

import indi.shinado.piping.pipes.impl.action.configuration.ConfiguratePipe;
import indi.shinado.piping.pipes.impl.widget.WidgetApplyEvent;
import indi.shinado.piping.pipes.impl.widget.WidgetDownloadEvent;
import indi.shinado.piping.settings.InternalConfigs;
import indi.shinado.piping.widgets.WidgetItem;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LauncherDriver driver = new LauncherDriver();
    private ArisLauncher launcher;

    private void start() {
        // Each call starts a new launcher and replaces the field, so the helpers below always work
        // on the latest one.
        launcher = driver.startAndWaitForVersion(500);
    }

    private ViewGroup container() {
        return launcher.findViewById(R.id.contentWidgetHolder);
    }

    private List<String> widgetTexts() {
        return LauncherDriver.texts(container());
    }

    /**
     * The time row is the first text of the widget.
     */
    private String time() {
        return widgetTexts().get(0);
    }

    private RecyclerView openPicker() {
        // The home is refreshed before the widget button is clicked; the picker opens as a dialog
        // and its tile list is taken from the latest dialog.
        launcher.refreshHome();
        launcher.findViewById(R.id.appWidget).performClick();
        driver.run(300);
        return ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
    }

    private void tapTile(RecyclerView tiles, int position) {
        // The click goes to the preview inside the tile, not to the tile itself.
        tiles.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.preview).performClick();
        driver.run(300);
    }

    private void longPressWidget() {
        // A long click on the widget container opens the editor overlay; the short run lets it
        // show.
        container().performLongClick();
        driver.run(100);
    }

    @Test
    public void theBasicWidgetShowsTheLiveStatusWhileResumed() {
        start();
        // Broadcasts battery level 42 of scale 100 and Wi-Fi disabled, then runs 100 ms so the
        // widget's receivers update; the rows are read in their fixed order: time, battery,
        // memory, Wi-Fi, external storage, internal storage, device model and release.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        driver.run(100);

        List<String> texts = widgetTexts();
        assertTrue(texts.get(0).startsWith("TIME:"));
        assertEquals("Battery 42/100", texts.get(1));
        assertTrue(texts.get(2).startsWith("Memory  "));
        assertEquals("WIFI    OFF", texts.get(3));
        assertTrue(texts.get(4).startsWith("EXT: "));
        assertTrue(texts.get(5).startsWith("INT: "));
        assertEquals(Build.MODEL + ": Android" + Build.VERSION.RELEASE, texts.get(6));

        String before = time();
        // A span long enough that the time text must change while the launcher is resumed.
        driver.run(1300);
        assertNotEquals(before, time());

        // The same span while paused leaves the text unchanged, and after resuming it changes
        // again, so updates stop and restart with the activity.
        driver.pause();
        String paused = time();
        driver.run(1300);
        assertEquals(paused, time());

        driver.resume();
        driver.run(1300);
        assertNotEquals(paused, time());
    }

    @Test
    public void thePickerChoosesAWidgetKeepsItAndTheEditorClosesIt() {
        start();
        // the upgrade's BASIC widget (id 0) is the one applied from the first start
        RecyclerView tiles = openPicker();
        // Two tiles are offered.
        assertEquals(2, tiles.getAdapter().getItemCount());
        // Tapping the tile of the widget already applied removes it: the saved id becomes -1 and
        // the container empties; the second tap applies it again as id 0.
        tapTile(tiles, 0);
        assertEquals(-1, new InternalConfigs(app).getWidgetId());
        assertEquals(0, container().getChildCount());

        tapTile(tiles, 0);
        assertEquals(0, new InternalConfigs(app).getWidgetId());
        assertTrue(time().startsWith("TIME:"));

        // After a restart the saved id 0 still brings back the basic widget.
        start();
        assertTrue(time().startsWith("TIME:"));

        longPressWidget();
        View editor = launcher.findViewById(R.id.contentWidgetEditable);
        assertEquals(View.VISIBLE, editor.getVisibility());
        // The editor's close button removes the widget and hides the editor, and the next start
        // shows nothing, so the removal is saved too.
        editor.findViewById(R.id.editable_close).performClick();
        assertEquals(0, container().getChildCount());
        assertEquals(View.GONE, editor.getVisibility());

        start();
        assertEquals(0, container().getChildCount());
    }

    @Test
    public void withNoWidgetsThePickerOffersTheStore() {
        start();
        // Every stored WidgetItem row is deleted, so the picker has nothing to list and offers the
        // store instead; accepting starts the action "com.ss.aris.terminal" with fragment "2".
        new Delete().from(WidgetItem.class).execute();
        openPicker();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.run(100);
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.ss.aris.terminal", store.getAction());
        assertEquals("2", store.getStringExtra("fragment"));
    }

    @Test
    public void editOpensTheConfigOfTheWidgetAndAChangedColourReachesIt() {
        start();
        int red = Color.RED;
        // Red is written to the "widget_basic_config" preferences before the editor opens, so its
        // config list, four rows long, starts from it; the first row opens a colour dialog whose
        // positive button applies the colour to the time text, the first child of the widget's
        // first child view.
        app.getSharedPreferences("widget_basic_config", 0).edit().putInt("colorTime", red).apply();
        longPressWidget();
        launcher.findViewById(R.id.contentWidgetEditable).findViewById(R.id.editable_edit).performClick();
        driver.run(300);

        View config = launcher.findViewById(R.id.widget_config_place_holder);
        RecyclerView rows = config.findViewById(R.id.recyclerView);
        assertEquals(4, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        driver.run(100);
        Dialog colour = ShadowDialog.getLatestDialog();
        ((AlertDialog) colour).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.run(100);
        TextView time = (TextView) ((ViewGroup) container().getChildAt(0)).getChildAt(0);
        assertEquals(red, time.getCurrentTextColor());
    }

    @Test
    public void editOpensThePickerForAWidgetWithoutSettings() {
        // Item 5 with package "admin.ss.web" shows a WebView; as it has no settings, the edit
        // button opens the picker dialog instead of a config view.
        new WidgetItem(5, "WEB", "admin.ss.web").save();
        new InternalConfigs(app).setWidgetId(5);
        start();
        assertTrue(container().getChildAt(0) instanceof WebView);
        longPressWidget();
        launcher.findViewById(R.id.contentWidgetEditable).findViewById(R.id.editable_edit).performClick();
        driver.run(300);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView));
    }

    @Test
    public void consoleRowsNamingAWidgetShowItInline() {
        start();
        launcher.refreshHome();
        // textConfig opens the console settings; finding the font value row proves the settings
        // rows were added to the console list.
        launcher.findViewById(R.id.textConfig).performClick();
        driver.run(500);
        assertNotNull(launcher.findViewById(R.id.recyclerView).findViewById(R.id.console_text_font_value));

        // Showing the configure pipe's help adds a row that names a widget, rendered inline as a
        // WebView; findWeb searches the console list for it, and its last loaded address must be
        // the guide page.
        launcher.display(new ConfiguratePipe(3).getHelp());
        driver.run(500);
        WebView web = findWeb(launcher.findViewById(R.id.recyclerView));
        assertEquals("http://launcher.example/guide/2017/07/25/config/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anAppliedEventShowsTheWidgetAndUnknownOrBrokenOnesShowNothing() {
        // Id 42 has no stored item and item 7 names a package that is not there, so the start
        // shows no widget.
        new WidgetItem(7, "BROKEN", "com.example.broken").save();
        new InternalConfigs(app).setWidgetId(42);
        start();
        assertEquals(0, container().getChildCount());

        // a package downloaded while the home screen runs; its class is found by the loader
        WidgetItem clock = new WidgetItem(8, "CLOCK", "com.example.clock");
        // The className points at BasicWidget so the loader finds a class for the new package; a
        // download event and then an apply event must show its time row.
        clock.className = BasicWidget.class.getName();
        clock.save();
        EventBus.getDefault().post(new WidgetDownloadEvent(clock));
        EventBus.getDefault().post(new WidgetApplyEvent(clock));
        driver.run(200);
        assertTrue(time().startsWith("TIME:"));

        // Applying the broken item 7 empties the container and leaves the activity running.
        EventBus.getDefault().post(new WidgetApplyEvent(new WidgetItem().getById(7)));
        driver.run(200);
        assertEquals(0, container().getChildCount());
        assertFalse(launcher.isFinishing());
    }

    /**
     * Depth-first search over the view tree, returning the first WebView met, or null when there
     * is none.
     */
    private static WebView findWeb(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWeb(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
