/*
 * Tests the start-up migration that copies old ActiveAndroid rows into the current models. An old
 * live wallpaper row, an old keyboard row and an old theme row are saved first. Then the
 * first-time flag is removed, so the application's onCreate runs the migration again. Each new row
 * is read back by id or name and compared field by field.
 */
package indi.shinado.piping.addons.wallpaper;

import android.content.Context;

import com.activeandroid.query.Select;
import com.talsavia.piping.ArisApplication;
import com.talsavia.piping.store.keyboard.KeyboardItemLegacy;
import com.talsavia.piping.store.theme.ThemeItem;
import com.talsavia.piping.store.theme.ThemeLegacy;

import indi.shinado.piping.addons.keyboard.KeyboardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start-up migration of the app class: each old row is copied into its new model.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyMigrationTest {

    @Test
    public void oldWallpaperKeyboardAndThemeRowsBecomeNewItems() {
        LiveWallpaperLegacy oldWallpaper = new LiveWallpaperLegacy();
        oldWallpaper.sId = 31;
        oldWallpaper.name = "Rain";
        oldWallpaper.screenshot = "http://store/rain.jpg";
        oldWallpaper.url = "http://store/rain.dex";
        oldWallpaper.className = "wpp.Rain";
        oldWallpaper.pricing = "$0.99";
        oldWallpaper.save();

        KeyboardItemLegacy oldKeyboard = new KeyboardItemLegacy();
        oldKeyboard.sId = 8;
        oldKeyboard.name = "Retro";
        oldKeyboard.url = "http://store/retro.akb";
        oldKeyboard.save();

        ThemeLegacy oldTheme = new ThemeLegacy();
        oldTheme.sId = 5;
        oldTheme.name = "Matrix";
        oldTheme.theme = "{\"8\":\"#000000\"}";
        oldTheme.save();

        // the app starts again with the migration's first-time flag of a new version
        ArisApplication app = (ArisApplication) RuntimeEnvironment.getApplication();
        // commit writes at once, unlike apply, so the flag is already gone when onCreate reads it.
        app.getSharedPreferences("piping", Context.MODE_PRIVATE).edit().remove("firstTimev1232").commit();
        app.onCreate();

        // The migrated wallpaper is found by the old server id, 31, in the cId column.
        LiveWallpaperItem wallpaper = new Select().from(LiveWallpaperItem.class).where("cId = " + 31)
                .executeSingle();
        assertEquals("Rain", wallpaper.name);
        // The old screenshot field is carried over as preview.
        assertEquals("http://store/rain.jpg", wallpaper.preview);
        // The file name joins the wpp_ prefix, the id 31 and the .dex extension of the old url.
        assertEquals("wpp_31.dex", wallpaper.getFileName());
        assertEquals("wpp.Rain", wallpaper.getClassName());
        assertTrue(wallpaper.isLive());
        assertEquals("$0.99", wallpaper.pricing());

        KeyboardItem keyboard = new Select().from(KeyboardItem.class).where("cName = ?", "Retro")
                .executeSingle();
        assertEquals(8, keyboard.getServerId());
        // The keyboard's name follows the same pattern: the keyboard_ prefix, server id 8 and the
        // old url's .akb extension.
        assertEquals("keyboard_8.akb", keyboard.getFileName());

        ThemeItem theme = new ThemeItem().getById(5);
        // For a theme, the old theme JSON string is kept as the url, and the theme is looked up by
        // the old id 5.
        assertEquals("{\"8\":\"#000000\"}", theme.getUrl());
        assertEquals("Matrix", theme.getName());
    }
}
