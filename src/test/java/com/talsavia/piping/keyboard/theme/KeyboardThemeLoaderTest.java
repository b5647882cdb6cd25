/*
 * Builds .akb zip archives in a temporary folder and runs KeyboardThemeLoader over them. A good
 * archive is unpacked beside itself, an entry that climbs out with ../ is not written, and the key
 * style and key drawables come from its config.cfg. A missing file, or an archive whose content
 * does not unpack into a folder of the archive's own name, makes load return false.
 */
package com.talsavia.piping.keyboard.theme;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.SparseArray;
import android.graphics.drawable.Drawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KeyboardThemeLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void aThemeFileIsUnpackedBesideItAndGivesItsStyleAndKeys() throws IOException {
        File themes = folder.newFolder("keyboards");
        File akb = new File(themes, "green.akb");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(akb));
        zip.putNextEntry(new ZipEntry("green/"));
        put(zip, "green/config.cfg", "{\"style\":{\"theme_color\":\"#00FF00\",\"bcg_color\":\"#112211\","
                + "\"shadow_layer\":[\"2\",\"1\",\"1\",\"#000000\"],\"padding_horizontal\":3},"
                + "\"keymap\":{\"-4\":\"enter.png\"}}");
        // Resolved against the keyboards folder, this name points at the temporary root, which is
        // where the check below looks for outside.txt.
        put(zip, "../outside.txt", "x");
        zip.close();

        assertTrue(new KeyboardThemeLoader(resources, akb.getPath()).load());
        assertTrue(new File(themes, "green/config.cfg").exists());
        assertFalse("entries may not leave the folder", new File(folder.getRoot(), "outside.txt").exists());

        // A second loader on the same path must also load the theme that is already unpacked.
        KeyboardThemeLoader loader = new KeyboardThemeLoader(resources, akb.getPath());
        assertTrue(loader.load());
        KeyStyle style = loader.getKeyStyle();
        // The config's theme_color #00FF00 becomes the text color and equals Color.GREEN, and
        // bcg_color becomes the pressed color.
        assertEquals(Color.GREEN, style.getTextColor());
        assertEquals(Color.parseColor("#112211"), style.getPressedColor());
        // The radius comes from the first entry of shadow_layer, "2", and padding_horizontal 3
        // gives the horizontal padding.
        assertEquals(2f, style.getShadowLayer().getRadius(), 0f);
        assertEquals(3, style.getPaddingH());
        SparseArray<Drawable> keys = loader.loadKeyDrawables();
        // The keymap names only key -4, yet 'a' also has a drawable, so keys left out of the
        // keymap still get one.
        assertNotNull(keys.get('a'));
        assertNotNull(keys.get(-4));
    }

    @Test
    public void aMissingThemeDoesNotLoad() {
        assertFalse(new KeyboardThemeLoader(resources, folder.getRoot() + "/none.akb").load());
    }

    @Test
    public void aThemeFileThatMakesNoThemeFolderDoesNotLoad() throws IOException {
        // The archive is named keyboard_1 but holds only green/, so no keyboard_1 folder appears:
        // load fails and loadKeyDrawables gives null.
        File akb = new File(folder.newFolder("k"), "keyboard_1.akb");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(akb));
        zip.putNextEntry(new ZipEntry("green/"));
        put(zip, "green/config.cfg", "{}");
        zip.close();

        KeyboardThemeLoader loader = new KeyboardThemeLoader(resources, akb.getPath());
        assertFalse(loader.load());
        assertNull(loader.loadKeyDrawables());
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }
}
