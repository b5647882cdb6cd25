/*
 * Tests the terminal host activity, which shows one fragment in its terminal placeholder, picked
 * by the intent's fragment extra. A numeric extra names a built-in screen, and any other value is
 * tried as a class name. Static helpers open the activity from an intent that must carry the
 * terminal action, read the shown fragment, drain the main looper and fetch the latest dialog.
 * They also force a layout of a list so a row's view holder exists before it is clicked. The tests
 * cover the settings screen reached by typing a command, each kind of settings row writing its
 * preference, the shortcut editor saving its order when destroyed, and the about screen rolling
 * into its credits.
 */
package com.talsavia.piping.terminal;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ss.aris.R;
import com.activeandroid.query.Select;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ss.common.base.BaseTerminalActivity;
import com.talsavia.piping.about.AboutFragment;
import com.talsavia.piping.about.CreditFragment;
import com.talsavia.piping.about.PostCreditSceneFragment;
import com.talsavia.piping.instantrun.ConfigFragment;
import com.talsavia.piping.instantrun.InstantRunConfigFragment;
import com.talsavia.piping.utils.Methods;
import com.talsavia.piping.config.ArisConfigFragment;
import com.talsavia.piping.config.ArisConfigItem;
import com.talsavia.piping.config.BaseConfigAdapter;
import com.talsavia.piping.config.CustomizeFragment;
import com.talsavia.piping.home.ArisLauncher;
import com.talsavia.piping.home.LauncherDriver;

import indi.shinado.piping.pipes.impl.action.text.InstantEntity;
import indi.shinado.piping.pipes.impl.action.text.InstantRunChangeEvent;
import indi.shinado.piping.settings.InternalConfigs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TerminalActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The action check makes an intent built for some other screen fail here instead of opening
     * the wrong thing; setup() brings the activity through create, start and resume.
     */
    static ActivityController<TerminalActivity> open(Intent intent) {
        assertEquals("com.ss.aris.terminal", intent.getAction());
        return Robolectric.buildActivity(TerminalActivity.class, intent).setup();
    }

    static Fragment shown(TerminalActivity activity) {
        // Null when nothing was added to the placeholder, as happens for an unknown fragment name.
        return activity.getSupportFragmentManager().findFragmentById(R.id.terminal_placeholder);
    }

    static void idle() {
        // Runs every task already posted to the main looper, so work that click handlers post has
        // finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        // Dialogs are often shown from posted work, so the looper is drained before taking the
        // latest one; the cast assumes a support AlertDialog, and platform dialogs are handled by
        // the tests themselves.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search that returns the first view of the given type, the root itself included,
     * and null when no view in the tree matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void ok(AlertDialog dialog) {
        // After the positive button is clicked the looper is drained, so whatever its listener
        // posts has run before the caller checks preferences.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static List<ArisConfigItem> rows(TerminalActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Reads the adapter's backing list rather than its views, so rows scrolled out of sight
        // still count.
        return ((BaseConfigAdapter) list.getAdapter()).getData();
    }

    private static int indexOf(TerminalActivity activity, String key) {
        List<ArisConfigItem> rows = rows(activity);
        for (int i = 0; i < rows.size(); i++) {
            if (key.equals(rows.get(i).key)) return i;
        }
        // Gives -1 when no row has the key; value() and tap() would then fail on that index.
        return -1;
    }

    private static String value(TerminalActivity activity, String key) {
        return rows(activity).get(indexOf(activity, key)).value;
    }

    /**
     * Taps the row of the key, or its switch with id R.id.value.
     */
    private static void tap(TerminalActivity activity, String key, int id) {
        // The row is only bound once the list has scrolled to it and been measured and laid out at
        // a fixed 480 by 800. Without that, findViewHolderForAdapterPosition finds no holder for
        // the position.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        int position = indexOf(activity, key);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // id selects what is clicked inside the row: R.id.root for the whole row, or R.id.value
        // for its switch.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        idle();
    }

    @Test
    public void settingsOpenFromTheConfigCommandAndTheHomeScreenIsMadeAgainOnLeaving() {
        LauncherDriver driver = new LauncherDriver();
        ArisLauncher launcher = driver.start();
        driver.run(500);
        // Typing config records a start intent whose fragment extra is 1, the code for the
        // settings screen.
        driver.type("config");
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("1", sent.getStringExtra("fragment"));

        ActivityController<TerminalActivity> controller = open(sent);
        TerminalActivity activity = controller.get();
        assertTrue(shown(activity) instanceof ArisConfigFragment);
        assertEquals(app.getString(R.string.configuration), activity.getTitle().toString());
        List<String> headers = new ArrayList<>();
        for (ArisConfigItem row : rows(activity)) {
            // Item type 5 marks a section header row; its title resource gives the header text.
            if (row.getItemType() == 5) headers.add(app.getString(row.titleRes));
        }
        // the Play build: no Experiment section
        assertEquals("[Display, Text, Feed, Drawer, User experience, Advanced, Input method, "
                + "Security, About, Support]", headers.toString());
        assertEquals("true", value(activity, "cursor"));
        assertEquals("0", value(activity, "update_check_cat"));

        // Clicking the switch flips the cursor setting from its shown true to false, and the
        // stored value follows at once.
        tap(activity, "cursor", R.id.value);
        assertFalse(new InternalConfigs(app).isCursorEnabled());
        assertFalse(launcher.isFinishing());

        // Destroying settings finishes the launcher and starts it again with the start action, so
        // the home screen is rebuilt with the new settings.
        controller.pause().stop().destroy();
        assertTrue(launcher.isFinishing());
        assertEquals("com.ss.aris.start", shadowOf(launcher).getNextStartedActivity().getAction());
    }

    @Test
    public void eachRowTypeWritesItsPreference() {
        // piping is the preference file the rows write to; reading it directly checks the stored
        // type, int or float, as well as the value.
        SharedPreferences prefs = app.getSharedPreferences("piping", 0);
        TerminalActivity activity = open(new Intent("com.ss.aris.terminal").putExtra("fragment", "1")).get();

        // Tapping a category row steps its stored value from 0 to 1.
        tap(activity, "update_check_cat", R.id.root);
        assertEquals(1, prefs.getInt("update_check_cat", 0));

        tap(activity, "init_text", R.id.root);
        AlertDialog text = dialog();
        ((EditText) text.findViewById(R.id.input)).setText("hello $n");
        ok(text);
        // The text row keeps the input exactly as typed, placeholder included, both in the config
        // and in the row's shown value.
        assertEquals("hello $n", new InternalConfigs(app).getInitText());
        assertEquals("hello $n", value(activity, "init_text"));

        tap(activity, "pwd", R.id.root);
        AlertDialog pwd = dialog();
        ((EditText) pwd.findViewById(R.id.input)).setText("1234");
        ok(pwd);
        assertEquals("1234", new InternalConfigs(app).getPassword());
        // The password row stores the text but leaves its own shown value empty.
        assertEquals("", value(activity, "pwd"));

        tap(activity, "folderIconSize", R.id.root);
        AlertDialog percent = dialog();
        // The seek bar works in percent, so progress 40 is stored as the fraction 0.4.
        find(percent.getWindow().getDecorView(), SeekBar.class).setProgress(40);
        ok(percent);
        assertEquals(0.4f, prefs.getFloat("folderIconSize", 0), 0.001f);

        ResolveInfo pack = new ResolveInfo();
        pack.activityInfo = new ActivityInfo();
        pack.activityInfo.packageName = "com.example.icons";
        pack.activityInfo.name = "com.example.icons.Main";
        pack.nonLocalizedLabel = "Icons";
        // The fake icon pack answers the themes action, so the pack picker dialog can list it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("org.adw.launcher.THEMES"), pack);
        tap(activity, "iconPackName", R.id.root);
        AlertDialog packs = dialog();
        // Position 1 is the registered pack; the assertions below show its package is saved and
        // its label becomes the row value.
        packs.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("com.example.icons", new InternalConfigs(app).getIconPack());
        assertEquals("Icons", value(activity, "iconPackName"));
        // A further dialog is open after the pick and is confirmed here.
        ok(dialog());

        // the in-app keyboard brings its four rows (no theme row on the Play build), the colour
        // row among them, and takes exactly those away again
        int rows = rows(activity).size();
        // Turning the in-app keyboard on inserts four rows; on this build none of them is the
        // theme row.
        tap(activity, "InputMethod", R.id.root);
        assertEquals(rows + 4, rows(activity).size());
        // The colour row writes nothing until its dialog is confirmed.
        assertFalse(prefs.contains("keyboardBackground"));
        tap(activity, "keyboardBackground", R.id.root);
        ok(dialog());
        assertTrue(prefs.contains("keyboardBackground"));
        // Turning the keyboard off again removes exactly the four inserted rows, giving back the
        // earlier count.
        tap(activity, "InputMethod", R.id.root);
        assertEquals(rows, rows(activity).size());
        // The row two below InputMethod is pwd again, so the removal took the keyboard rows and
        // none of their neighbours.
        assertEquals("pwd", rows(activity).get(indexOf(activity, "InputMethod") + 2).key);
    }

    @Test
    public void offThePlayBuildTheKeyboardThemeRowWithNoKeyboardsOffersTheStore() {
        // The package's channel meta-data is changed before the activity opens, so the settings
        // are built as for a build that is not the Play one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("channel", "coolapk");
        // InputMethod 1 turns the in-app keyboard on before the screen opens, so its rows, the
        // theme row among them, are listed from the start.
        app.getSharedPreferences("piping", 0).edit().putInt("InputMethod", 1).apply();
        TerminalActivity activity = open(new Intent("com.ss.aris.terminal").putExtra("fragment", "1")).get();
        assertEquals("false", value(activity, "isContactEnabled"));

        // This prompt is a platform AlertDialog, not the support one, so dialog() cannot be used
        // and it is clicked directly.
        tap(activity, "keyboardTheme", R.id.root);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        // The keyboard theme row opens the store screen, code 2, with a theme extra set.
        assertEquals("2", store.getStringExtra("fragment"));
        assertEquals(0x100010, store.getIntExtra("theme", 0));
    }

    @Test
    public void numbersNameTheBuiltInScreensAndOtherNamesPassAsTheyAre() {
        // getFragmentName needs no lifecycle, so a bare instance is enough to map the codes.
        TerminalActivity activity = new TerminalActivity();
        assertEquals("com.talsavia.piping.instantrun.ConfigFragment",
                activity.getFragmentName(new Intent().putExtra("fragment", "3")));
        assertEquals("com.talsavia.piping.store.ArisStoreFragment",
                activity.getFragmentName(new Intent().putExtra("fragment", "2")));
        // A number with no built-in screen is returned unchanged, to be tried as a class name.
        assertEquals("7", activity.getFragmentName(new Intent().putExtra("fragment", "7")));

        for (Class<?> screen : new Class<?>[]{InstantRunConfigFragment.class, CustomizeFragment.class}) {
            TerminalActivity byName = open(new Intent("com.ss.aris.terminal")
                    .putExtra("fragment", screen.getName())).get();
            assertTrue(screen.isInstance(shown(byName)));
        }
        TerminalActivity unknown = open(new Intent("com.ss.aris.terminal")
                .putExtra("fragment", "com.example.NoSuchFragment")).get();
        // An unknown class name leaves the placeholder empty and does not finish the activity.
        assertEquals(null, shown(unknown));
        assertFalse(unknown.isFinishing());
    }

    /**
     * Counts the instant-run change events posted while it is registered on the default EventBus.
     */
    public static class Events {
        public int instantRunChanges;

        @Subscribe
        public void on(InstantRunChangeEvent event) {
            instantRunChanges++;
        }
    }

    /**
     * Does the same forced layout as tap but without scrolling, so it only finds positions that
     * fit in the 800-pixel height.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // The cast assumes both shortcut lists hold InstantEntity items.
        for (Object entity : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            names.add(((InstantEntity) entity).name);
        }
        return names;
    }

    @Test
    public void theInstantRunGuideOpensTheShortcutEditor() {
        LauncherDriver driver = new LauncherDriver();
        driver.start();
        driver.run(500);
        // The instant run command first asks for confirmation in a platform dialog; its positive
        // button leads to the editor.
        driver.type("instant run");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ActivityController<TerminalActivity> controller = open(shadowOf(app).getNextStartedActivity());
        TerminalActivity activity = controller.get();
        assertTrue(shown(activity) instanceof ConfigFragment);
        RecyclerView selected = activity.findViewById(R.id.selected);
        RecyclerView unselected = activity.findViewById(R.id.unselected);
        // saved on the first start: the typed text itself and a Google search; a saved default is
        // not offered again
        assertEquals("[String, Google]", names(selected).toString());
        assertEquals("[Play, Amazon, ADD]", names(unselected).toString());

        // Clicking Play moves it to the selected list, which leaves the unselected list as Amazon
        // and ADD. So position 1 is then ADD, which opens the input dialog for a new URL.
        row(unselected, 0).findViewById(R.id.root).performClick();
        row(unselected, 1).findViewById(R.id.root).performClick();
        AlertDialog add = dialog();
        ((EditText) add.findViewById(R.id.input)).setText("https://www.example.com/search?q=");
        ok(add);
        // The added URL is listed by its host name.
        assertEquals("[String, Google, Play, example.com]", names(selected).toString());

        // Deleting Play at position 2 puts it back in its old place in the unselected list.
        row(selected, 2).findViewById(R.id.btn_delete).performClick();
        assertEquals("[Play, Amazon, ADD]", names(unselected).toString());
        // Called only for its forced layout, so the holders at positions 0 and 2 exist for the
        // drag. The list is String, Google, example.com, and moving 2 to 0 gives example.com,
        // String, Google.
        row(selected, 0);
        ((BaseItemDraggableAdapter<?, ?>) selected.getAdapter()).onItemDragMoving(selected.findViewHolderForAdapterPosition(2),
                selected.findViewHolderForAdapterPosition(0));

        // The listener is registered only around destroy, so the single counted event comes from
        // saving the editor.
        Events events = new Events();
        EventBus.getDefault().register(events);
        controller.pause().stop().destroy();
        EventBus.getDefault().unregister(events);
        assertEquals(1, events.instantRunChanges);
        List<String> stored = new ArrayList<>();
        // Reading the rows back ordered by the cIndex column shows the saved order matches the
        // dragged one.
        for (InstantEntity entity : new Select().from(InstantEntity.class).orderBy("cIndex").<InstantEntity>execute()) {
            stored.add(entity.name);
        }
        assertEquals("[example.com, String, Google]", stored.toString());
    }

    @Test
    public void theOtherShortcutEditorDoesNotOfferASavedDefaultAgain() {
        // Starting the launcher saves the default shortcuts, so the other editor leaves them out
        // of its offer too.
        new LauncherDriver().start();
        TerminalActivity activity = open(new Intent("com.ss.aris.terminal")
                .putExtra("fragment", InstantRunConfigFragment.class.getName())).get();
        assertEquals("[Play, Amazon, ADD]", names(activity.findViewById(R.id.unselected)).toString());
    }

    @Test
    public void aboutShowsTheVersionTheNotBoughtPremiumAndRollsTheCredits() {
        // the store probe may not leave this machine
        System.setProperty("http.proxyHost", "127.0.0.1");
        // HTTP is routed through a proxy on the local machine, so any store request made during
        // the test fails there.
        System.setProperty("http.proxyPort", "9");
        // launch records the start intent instead of opening it, so it is read back and built by
        // hand.
        BaseTerminalActivity.launch(app, TerminalActivity.class, AboutFragment.class, null, 0);
        Intent sent = shadowOf(app).getNextStartedActivity();
        TerminalActivity activity = Robolectric.buildActivity(TerminalActivity.class, sent).setup().get();
        LauncherDriver driver = new LauncherDriver();
        driver.run(300);

        assertEquals("Aris " + Methods.getVersionName(),
                ((TextView) activity.findViewById(R.id.text_app_name)).getText().toString());
        // the Play build: premium, no donate or follow
        assertEquals(View.GONE, activity.findViewById(R.id.btn_donate).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_follow_me).getVisibility());
        // With the store unreachable, premium is not bought, and after the click the label asks to
        // go premium.
        activity.findViewById(R.id.btn_premium).performClick();
        driver.run(100);
        assertEquals(app.getString(R.string.go_premium),
                ((TextView) activity.findViewById(R.id.text_premium)).getText().toString());
        activity.findViewById(R.id.btn_rate_me).performClick();
        assertEquals("https://www.coolapk.com/apk/talsavia.indi.piping",
                shadowOf(app).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.btn_credit).performClick();
        idle();
        assertTrue(shown(activity) instanceof CreditFragment);
        // The credits move on with time. The looper is stepped one second at a time, for at most
        // 100 seconds, until the post-credit scene replaces them.
        for (int i = 0; i < 100 && !(shown(activity) instanceof PostCreditSceneFragment); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(shown(activity) instanceof PostCreditSceneFragment);
        TextView scene = activity.findViewById(R.id.berris_text);
        // The scene's text reaches its final line only after time passes; at most 50 steps of 100
        // ms are allowed.
        for (int i = 0; i < 50 && !"Coming soon...".equals(scene.getText().toString()); i++) {
            driver.run(100);
        }
        assertEquals("Coming soon...", scene.getText().toString());
    }
}
