/*
 * Robolectric tests of the home screen's keyboards: the built-in on-screen keyboard, chosen
 * through InternalConfigs before the launcher starts, and the system soft input. Each test sets
 * its configuration first and then starts the launcher through LauncherDriver. It clicks keys
 * found by their label and lets the app run a fixed time after each press. Checks read the input
 * line, the result chips, the activities started on the application and whether keys are shown or
 * how they are drawn. Tests that restart the home screen destroy the top activity before calling
 * start again.
 */
package com.talsavia.piping.home;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ss.aris.R;

import indi.shinado.piping.GlobalDefs;
import indi.shinado.piping.InstalledApps;
import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.shinado.piping.pipes.impl.action.configuration.ConfigurationHelper;
import indi.shinado.piping.settings.InternalConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final InternalConfigs configs = new InternalConfigs(app);
    private final LauncherDriver driver = new LauncherDriver();
    private final ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Main");
    /**
     * Set by start(); key() and pressBack read it, so start must run first.
     */
    private ArisLauncher launcher;

    private ArisLauncher start() {
        // Waits for the console's version line, then 1500 ms more, so the keyboard is laid out
        // before any key is looked up.
        launcher = driver.startAndWaitForVersion(1500);
        return launcher;
    }

    /**
     * Searches only inside inputArea, so labels match keys and not console text; null when no key
     * shows the label, as with the system keyboard.
     */
    private View key(String label) {
        return find(launcher.findViewById(R.id.inputArea), label);
    }

    /**
     * Depth-first, so the first match in child order wins; the label must equal the whole text.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * 50 ms between keys and 300 ms after the last, so the input line and result chips have
     * updated before a test asserts.
     */
    private void press(int... labels) {
        for (int label : labels) {
            key(app.getString(label)).performClick();
            driver.run(50);
        }
        driver.run(300);
    }

    private void press(String keys) {
        for (char c : keys.toCharArray()) {
            // A space is pressed as the key whose label is empty.
            key(c == ' ' ? "" : String.valueOf(c)).performClick();
            driver.run(50);
        }
        driver.run(300);
    }

    private String line() {
        // Drops one trailing cursor character ("_", "|" or the full block), so "m_" reads as "m".
        return driver.inputLine().replaceAll("[_|\u2588]$", "");
    }

    @Test
    public void theBuiltInKeyboardTypesRunsChainsAndWalksTheHistory() {
        // Maps must be installed so that typing "map" finds it.
        InstalledApps.install(maps.getPackageName(), maps.getClassName(), "Maps");
        configs.setInputMethod(1);
        // With this on, the "." typed later joins two commands as "->".
        configs.setBooleanPref("dot_as_connection", true);
        start();
        assertTrue(key("q").isShown());

        // "mx" then delete leaves "m"; adding "ap" gives "map", whose first result is Maps.
        press("mx");
        press(R.string.keyboard_delete);
        assertEquals("m", line());
        press("ap");
        assertEquals("Maps", driver.results().get(0));
        press(R.string.keyboard_enter);
        assertEquals(maps, shadowOf(app).getNextStartedActivity().getComponent());

        // Up recalls the last run line; up then down steps past it back to an empty line.
        press(R.string.keyboard_history_up);
        assertEquals("map", line());
        press(R.string.keyboard_enter);
        assertEquals(maps, shadowOf(app).getNextStartedActivity().getComponent());
        press(R.string.keyboard_history_up);
        press(R.string.keyboard_history_down);
        assertEquals("", line());

        // The chain hands "h i" to Maps, which is checked as the EXTRA_TEXT of the started
        // activity.
        press("h i");
        press(R.string.keyboard_mode_symbols);
        press(".");
        press(R.string.keyboard_mode_letters);
        press("map");
        assertEquals("h i->map", line());
        press(R.string.keyboard_enter);
        // Extra time lets the chain finish before the started intent is read.
        driver.run(1000);
        assertEquals("h i", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        RecyclerView console = launcher.findViewById(R.id.recyclerView);
        // A fling with negative velocity hides the keys, a positive one shows them again, and Back
        // hides them.
        console.getOnFlingListener().onFling(0, -8000);
        driver.run(300);
        assertFalse(key("q").isShown());
        console.getOnFlingListener().onFling(0, 8000);
        driver.run(300);
        assertTrue(key("q").isShown());
        driver.pressBack();
        assertFalse(key("q").isShown());
    }

    @Test
    public void theSystemKeyboardShowsOnStartAndOnATapAndAFlingDownHidesIt() {
        start();
        ShadowInputMethodManager ime = shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE));
        assertTrue(ime.isSoftInputVisible());
        ((RecyclerView) launcher.findViewById(R.id.recyclerView)).getOnFlingListener().onFling(0, -8000);
        driver.run(300);
        assertFalse(ime.isSoftInputVisible());
        launcher.findViewById(R.id.touchView).performClick();
        driver.run(300);
        assertTrue(ime.isSoftInputVisible());
    }

    @Test
    public void aConfigThatChangesTheKeyboardRestartsTheHomeScreenWithIt() {
        start();
        // The default input method shows no built-in keys.
        assertNull(key("q"));
        // Applying the item sets the input method to 1, asks for a restart and finishes the
        // launcher; destroy removes it so the next start builds a fresh one.
        ConfigurationHelper.applyConfigItem("o", "1", launcher, configs, null);
        assertEquals(1, configs.getInputMethod());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals("com.ss.aris.start", restart.getAction());
        assertTrue(launcher.isFinishing());
        driver.destroy();

        start();
        assertTrue(key("q").isShown());
    }

    @Test
    public void theChosenThemeDrawsTheKeysAndAMissingThemeFileLeavesThemPlain() throws IOException {
        configs.setInputMethod(1);
        configs.setKeyboardTheme("green");
        // Saved so the "green" theme resolves to this item; with no file at its path, the keys
        // keep a plain colour background.
        KeyboardItem item = new KeyboardItem();
        item.sid = 7;
        item.name = "green";
        item.save();
        start();
        assertTrue(key("q").getBackground().getCurrent() instanceof ColorDrawable);

        // The theme file is a zip whose folder is named after the item's sid 7; the 4×4 image lets
        // the test recognise it by its width.
        File akb = new File(GlobalDefs.BASE_DIR + item.getFileName());
        akb.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(akb));
        zip.putNextEntry(new ZipEntry("keyboard_7/"));
        zip.putNextEntry(new ZipEntry("keyboard_7/qwerty.png"));
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip);
        zip.closeEntry();
        zip.close();
        // The theme is read at start, so the launcher is rebuilt.
        driver.destroy();
        start();
        BitmapDrawable qwerty = (BitmapDrawable) key("q").getBackground().getCurrent();
        assertEquals(4, qwerty.getBitmap().getWidth());
    }
}
