/*
 * Exercises the launcher's edit mode and display settings through the real activity. Each test
 * starts ArisLauncher via LauncherDriver, opens an editor by long-pressing the touch view and
 * clicking one of its buttons, and answers the dialog that appears. It then checks both the views
 * and the values stored in InternalConfigs. The helpers all use the launcher field that start
 * sets, so start must run before any of them, and most helpers advance the driver's clock after a
 * click so that posted work finishes. Several tests start the launcher again to prove that a
 * setting persists, and some post EventBus events directly to apply a change without going through
 * a dialog.
 */
package com.talsavia.piping.home;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.util.AttributeSet;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.aris.R;
import com.talsavia.piping.console.CornerView;
import com.talsavia.piping.console.DimView;
import com.talsavia.piping.console.OnConsoleBackgroundChangeEvent;
import com.talsavia.piping.home.z.result.NineTextView;
import com.talsavia.piping.view.BoundaryView;
import com.talsavia.piping.wallpaper.NineWallpaper;
import com.ss.aris.open.wallpaper.ILiveWallpaper;

import indi.shinado.piping.GlobalDefs;
import indi.shinado.piping.InstalledApps;
import indi.shinado.piping.addons.console.ConsoleItem;
import indi.shinado.piping.addons.font.ApplyFontEvent;
import indi.shinado.piping.addons.result.ResultTextViewItem;
import indi.shinado.piping.addons.result.ResultViewApplyEvent;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.settings.InternalConfigs;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * How the home screen looks, set from its edit mode: wallpaper, console styles, fonts, colours and
 * result chips.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLooksTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final InternalConfigs configs = new InternalConfigs(app);
    private final LauncherDriver driver = new LauncherDriver();
    private ArisLauncher launcher;

    private void start() {
        // Each call rebuilds the activity and replaces launcher, so every later helper acts on the
        // newest one.
        launcher = driver.startAndWaitForVersion(300);
    }

    private void edit(int button) {
        // A long press on the touch view opens edit mode, and the click picks one editor; the 200
        // ms run lets dialogs and started activities appear before the caller looks.
        launcher.findViewById(R.id.touchView).performLongClick();
        launcher.findViewById(button).performClick();
        driver.run(200);
    }

    private AlertDialog dialog() {
        // Returns the last dialog Robolectric saw shown; the cast fails if that dialog is not an
        // appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        driver.run(200);
    }

    private void chooseWallpaper(int which) {
        edit(R.id.wallpaper);
        // Clicks the list item at position which. In these tests 0 leads to the colour picker, 1
        // to an image pick, and 2 to the live wallpaper list.
        dialog().getListView().performItemClick(null, which, which);
        driver.run(200);
    }

    /**
     * Taps the black swatch (the top of the inner ring of greys) of the shown colour picker, then OK.
     */
    private void pickBlack() {
        // Runs first so the picker is laid out and has a real size before its centre is worked
        // out.
        driver.run(200);
        View palette = ((ViewGroup) dialog().findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        // The tap sits on the vertical centre line, above the centre by 0.3125 of outer, where
        // outer is 0.92 of half the shorter side. For a 400x400 palette, outer is 184 and the tap
        // lands at (200, 142.5).
        float outer = Math.min(palette.getWidth(), palette.getHeight()) / 2f * 0.92f;
        float x = palette.getWidth() / 2f, y = palette.getHeight() / 2f - outer * 0.3125f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time form a tap, after which OK confirms the
        // chosen colour.
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        press(AlertDialog.BUTTON_POSITIVE);
    }

    private Intent nextStarted() {
        // Each call removes one intent from the started queue, so successive calls return
        // successive starts.
        return shadowOf(app).getNextStartedActivity();
    }

    private View child(int placeHolder) {
        ViewGroup group = launcher.findViewById(placeHolder);
        // Returns null for an empty placeholder, which the tests read as "cleared".
        return group.getChildCount() == 0 ? null : group.getChildAt(0);
    }

    private void download(String fileName) throws IOException {
        // Copies the nine-patch fixture into the download directory under the given name, creating
        // the directory first, so code that reads downloads finds a file there.
        new File(GlobalDefs.DOWNLOAD_PATH).mkdirs();
        Files.copy(getClass().getResourceAsStream("/com/talsavia/piping/console/skin.png"),
                new File(GlobalDefs.DOWNLOAD_PATH + fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void editModeOpensEachChoiceAndMovesTheConsoleOneStepPerSide() {
        start();
        View popup = launcher.findViewById(R.id.popup);

        // a long press on a display row opens the editor too
        RecyclerView rows = launcher.findViewById(R.id.recyclerView);
        // A long press on the first console row opens the same edit panel as the touch view.
        rows.getChildAt(0).findViewById(R.id.textView).performLongClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        driver.pressBack();
        assertEquals(View.GONE, popup.getVisibility());

        edit(R.id.config);
        Intent settings = nextStarted();
        // Settings and the store both open through the same action and are told apart by the
        // fragment extra: "1" for settings, "2" for the store.
        assertEquals("com.ss.aris.terminal", settings.getAction());
        assertEquals("1", settings.getStringExtra("fragment"));
        assertEquals(View.GONE, popup.getVisibility());

        // no console style is installed: the store is offered
        edit(R.id.console);
        // With no console style saved, the dialog offers the store, and its positive button opens
        // it.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent store = nextStarted();
        assertEquals("com.ss.aris.terminal", store.getAction());
        assertEquals("2", store.getStringExtra("fragment"));
        assertEquals(1048592, store.getIntExtra("theme", 0));

        edit(R.id.appWidget);
        assertEquals(app.getString(R.string.select_widget), ((TextView) dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        View console = launcher.findViewById(R.id.recyclerView);
        int top = console.getPaddingTop();
        // One step is the display density truncated to an int: at density 1.5 a step is 1 px.
        int step = (int) (app.getResources().getDisplayMetrics().density);
        launcher.findViewById(R.id.touchView).performLongClick();
        // Down, down, then up nets one step down, so the top padding grows by exactly one step.
        launcher.findViewById(R.id.editable_up_down).performClick();
        launcher.findViewById(R.id.editable_up_down).performClick();
        launcher.findViewById(R.id.editable_up_up).performClick();
        assertEquals(top + step, console.getPaddingTop());
        // The stored padding is kept here to compare after the restart.
        int padding = configs.getConsolePadding(2);

        // The type button switches the arrows from padding to margin, and its label shows the
        // change.
        launcher.findViewById(R.id.editable_setting_type).performClick();
        assertEquals(app.getString(R.string.margin),
                ((TextView) launcher.findViewById(R.id.editable_setting_type)).getText().toString());
        int margin = configs.getConsoleMargin(0);
        launcher.findViewById(R.id.editable_left_right).performClick();
        // Margin is stored in steps and applied in pixels: a stored m+1 becomes a left margin of
        // (m+1)*step on the style placeholder.
        assertEquals(margin + 1, configs.getConsoleMargin(0));
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                launcher.findViewById(R.id.console_style_place_holder).getLayoutParams();
        assertEquals((margin + 1) * step, params.leftMargin);
        driver.pressBack();
        assertEquals(View.GONE, launcher.findViewById(R.id.consoleEditable).getVisibility());

        // kept for the next start
        start();
        // A fresh start must read the saved padding back and apply the same top padding.
        assertEquals(top + step, launcher.findViewById(R.id.recyclerView).getPaddingTop());
        assertEquals(padding, configs.getConsolePadding(2));
    }

    @Test
    public void theWallpaperIsAColourAPickedImageKeptForTheNextStartOrTheSystemOne() throws IOException {
        start();
        chooseWallpaper(0);
        pickBlack();
        // A picked colour becomes a ColorDrawable on the window's decor view and is stored as the
        // background colour.
        assertEquals(Color.BLACK, ((ColorDrawable) launcher.getWindow().getDecorView().getBackground()).getColor());
        assertEquals(Color.BLACK, configs.getBackgroundColor());

        chooseWallpaper(1);
        // The image choice starts a GET_CONTENT pick for a result; the test answers it with a file
        // URI pointing to the fixture.
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        download("picked.png");
        shadowOf(launcher).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(GlobalDefs.DOWNLOAD_PATH + "picked.png"))));
        // The longer run gives the picked image time to become the system wallpaper before it is
        // checked.
        driver.run(1500);
        // the picked image is the system wallpaper, which the next start shows
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        start();
        assertTrue(configs.isWallpaperSet());
        assertTrue(!(launcher.getWindow().getDecorView().getBackground() instanceof ColorDrawable));

        // Setting a colour directly clears the wallpaper flag; a wallpaper-changed broadcast sets
        // the flag again and drops the colour background.
        launcher.setBackgroundColor(Color.RED);
        assertTrue(!configs.isWallpaperSet());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        driver.run(200);
        assertTrue(configs.isWallpaperSet());
        assertTrue(!(launcher.getWindow().getDecorView().getBackground() instanceof ColorDrawable));
    }

    /**
     * A minimal live wallpaper whose running flag shows whether start or stop was called last, so
     * each test can see which copy is active. It is public and static with a (Context,
     * AttributeSet) constructor, and the saved item names it by class name.
     */
    public static class Stars extends View implements ILiveWallpaper {
        boolean running;

        public Stars(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void start() {
            running = true;
        }

        public void stop() {
            running = false;
        }
    }

    private View displaySettings() {
        // The display settings open as a row inside the console list; the parent of the style row
        // is returned so that each control can be found by id.
        edit(R.id.textConfig);
        driver.run(500);
        RecyclerView rows = launcher.findViewById(R.id.recyclerView);
        return (View) rows.findViewById(R.id.console_style).getParent();
    }

    private void tapInDialog(int position, int id) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so only
        // positions on screen can be tapped.
        RecyclerView list = dialog().findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        driver.run(200);
    }

    @Test
    public void liveWallpapersAndConsoleStylesGoToTheirPlacesAndClear() throws IOException {
        LiveWallpaperItem stars = new LiveWallpaperItem();
        stars.sid = 5;
        stars.name = "stars";
        stars.url = "http://store/stars.lwp";
        stars.className = Stars.class.getName();
        // Both items are saved before start so the dialogs list them; the skin file is also placed
        // in downloads for its preview.
        stars.save();
        ConsoleItem skin = new ConsoleItem();
        skin.sid = 7;
        skin.url = "http://store/frame.png";
        skin.save();
        download(skin.getFileName());
        start();

        chooseWallpaper(2);
        tapInDialog(0, R.id.preview);
        // Applying the item as the wallpaper puts a running Stars view in the wallpaper
        // placeholder.
        tapInDialog(0, R.id.btn_apply_wallpaper);
        Stars wallpaper = (Stars) child(R.id.wallpaper_place_holder);
        assertTrue(wallpaper.running);
        // Applying the same item to the console moves it. The wallpaper placeholder empties and
        // its view is stopped, while a new running view sits behind the console and sid 5 is
        // stored.
        tapInDialog(0, R.id.btn_apply_console);
        assertEquals(null, child(R.id.wallpaper_place_holder));
        assertFalse(wallpaper.running);
        assertTrue(((Stars) child(R.id.console_background_place_holder)).running);
        assertEquals(5, configs.getConsoleLwId());
        // Only one live wallpaper was saved, and previewing the row at position 1 is expected to
        // open the store (fragment "2").
        tapInDialog(1, R.id.preview);
        assertEquals("2", nextStarted().getStringExtra("fragment"));

        edit(R.id.console);
        // Previewing the saved skin applies its nine-patch frame at once and stores sid 7.
        tapInDialog(0, R.id.preview);
        assertTrue(child(R.id.console_style_place_holder) instanceof NineWallpaper);
        assertEquals(7, configs.getConsoleWallpaper());
        launcher.findViewById(R.id.touchView).performLongClick();
        // The close button in the edit panel clears the style and stores -1.
        launcher.findViewById(R.id.consoleEditable).findViewById(R.id.editable_close).performClick();
        assertEquals(null, child(R.id.console_style_place_holder));
        assertEquals(-1, configs.getConsoleWallpaper());

        // the display settings' style row steps through the frames
        View settings = displaySettings();
        Class<?>[] frames = {CornerView.class, BoundaryView.class, DimView.class};
        // Each click advances to the next frame in this order, and a fourth click clears the
        // placeholder.
        for (Class<?> frame : frames) {
            settings.findViewById(R.id.console_style).performClick();
            assertSame(frame, child(R.id.console_style_place_holder).getClass());
        }
        settings.findViewById(R.id.console_style).performClick();
        assertEquals(null, child(R.id.console_style_place_holder));
        // an unknown number is a boundary
        EventBus.getDefault().post(new OnConsoleBackgroundChangeEvent(9));
        assertSame(BoundaryView.class, child(R.id.console_style_place_holder).getClass());
    }

    @Test
    public void theDisplaySettingsSetColoursFontsAndSizeAndFontsFallBack() throws IOException {
        InstalledApps.install("com.example.maps", "com.example.maps.Main", "Maps");
        InstalledApps.install("com.example.mail", "com.example.mail.Main", "Mail");
        start();
        View settings = displaySettings();
        TextView input = launcher.findViewById(R.id.inputDisplay);

        settings.findViewById(R.id.base_text_color).performClick();
        pickBlack();
        // The base text colour reaches both the input line and the connect button.
        assertEquals(Color.BLACK, input.getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) launcher.findViewById(R.id.btn_connect)).getCurrentTextColor());
        settings.findViewById(R.id.app_text_color).performClick();
        pickBlack();
        driver.typeOnly("ma");
        List<View> chips = chips();
        // The app colour is checked on the chip at index 1 of the matches for "ma".
        assertEquals(Color.BLACK, ((TextView) chips.get(1)).getCurrentTextColor());
        driver.pressBack();

        // One click moves the console font off its first choice, so the input typeface leaves the
        // default.
        settings.findViewById(R.id.console_text_font).performClick();
        Typeface future = input.getTypeface();
        assertNotSame(Typeface.DEFAULT, future);
        for (int i = 0; i < 30; i++) {
            settings.findViewById(R.id.btn_right).performClick();
        }
        // After thirty clicks the stored size is 30, and the input applies it as scaled pixels: at
        // scaledDensity 2 that is 60 px.
        assertEquals(30f, configs.getTextSize(), 0f);
        assertEquals(30f * app.getResources().getDisplayMetrics().scaledDensity, input.getTextSize(), 0.1f);

        // "default" is the font file; a missing asset falls back to the plain typeface
        File file = new File(app.getFilesDir(), "mine.ttf");
        Files.copy(app.getAssets().open("Consolas.ttf"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        configs.setFont("console", "default");
        configs.setFontPath(file.getPath());
        // Each config change is followed by ApplyFontEvent so that the input picks it up.
        EventBus.getDefault().post(new ApplyFontEvent());
        assertTrue(input.getTypeface() != Typeface.DEFAULT && input.getTypeface() != future);
        configs.setFont("console", "gone");
        EventBus.getDefault().post(new ApplyFontEvent());
        assertSame(Typeface.DEFAULT, input.getTypeface());
    }

    private List<View> chips() {
        // Collects the children of the selections row in display order, so index 0 is the first
        // chip shown.
        List<View> chips = new java.util.ArrayList<>();
        ViewGroup selections = launcher.findViewById(R.id.selections);
        for (int i = 0; i < selections.getChildCount(); i++) {
            chips.add(selections.getChildAt(i));
        }
        return chips;
    }

    @Test
    public void resultChipsTakeTheChosenLookOrTheIndicatorAndEchoByTheEffect() {
        InstalledApps.install("com.example.maps", "com.example.maps.Main", "Maps");
        ResultTextViewItem nine = new ResultTextViewItem();
        nine.sid = 3;
        nine.url = "http://store/chip.rst";
        nine.className = NineTextView.class.getName();
        nine.save();
        // Result view 3 matches the sid of the saved NineTextView item, so chips are expected to
        // use that class.
        configs.setResultView(3);
        // The effect value is written straight into the piping preferences before start, where the
        // launcher is expected to read it.
        app.getSharedPreferences("piping", 0).edit().putInt("resultDisplayEffect", 1).commit();
        start();

        driver.typeOnly("ma");
        assertTrue(chips().get(0) instanceof NineTextView);
        // With effect 1, running the match echoes "this->found = com.example.maps".
        assertTrue(driver.runUntilShown("this->found = com.example.maps", 3000));
        driver.pressBack();
        driver.typeOnly("hello->ma");
        assertTrue(chips().get(1) instanceof NineTextView);
        driver.pressBack();
        ResultTextViewItem plain = new ResultTextViewItem();
        plain.url = "http://store/plain.rst";
        plain.className = com.talsavia.piping.view.ResultTextView.class.getName();
        // Posting ResultViewApplyEvent switches the chip class without a restart.
        EventBus.getDefault().post(new ResultViewApplyEvent(plain));
        driver.typeOnly("ma");
        assertTrue(chips().get(0) instanceof com.talsavia.piping.view.ResultTextView);
        driver.pressBack();

        // With effect 2 and the ImsoCool flag, matches are expected in the indicator ("hello ->
        // Maps:") instead of as chips, and running echoes them as a results list.
        app.getSharedPreferences("piping", 0).edit().putInt("resultDisplayEffect", 2)
                .putBoolean("ImsoCool", true).commit();
        start();
        driver.typeOnly("hello->ma");
        assertEquals("hello -> Maps:", ((TextView) launcher.findViewById(R.id.indicator)).getText().toString());
        assertTrue(chips().isEmpty());
        assertTrue(driver.runUntilShown("results = [\"Maps\"]", 3000));
    }
}
