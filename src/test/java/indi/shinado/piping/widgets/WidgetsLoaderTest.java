/*
 * Checks WidgetsLoader against widget packages written as zip files under GlobalDefs.APP_ROOT.
 * load unpacks a package into a folder named after the widget id; the loader then finds the dex
 * file and decodes pictures from the unpacked files. createWidget gives null when the dex holds no
 * usable code. A second test makes sure a zip entry whose path climbs out of the package folder is
 * not written outside it.
 */
package indi.shinado.piping.widgets;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;

import indi.shinado.piping.GlobalDefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WidgetsLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void makeDownloadFolder() {
        // The package zips are written directly into APP_ROOT, so the folder must exist before
        // FileOutputStream opens them.
        new File(GlobalDefs.APP_ROOT).mkdirs();
    }

    /**
     * names and contents are parallel arrays; a name ending in a slash with empty content makes a
     * directory entry.
     */
    private static void writePackage(String path, String[] names, byte[][] contents) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path));
        for (int i = 0; i < names.length; i++) {
            zip.putNextEntry(new ZipEntry(names[i]));
            zip.write(contents[i]);
            zip.closeEntry();
        }
        zip.close();
    }

    private byte[] picture() throws IOException {
        // A small PNG test resource; once decoded it must be 10 pixels wide, as asserted below.
        InputStream in = getClass().getResourceAsStream("/com/talsavia/piping/console/skin.png");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void aDownloadedWidgetPackageIsUnpackedAndServesItsPictures() throws IOException {
        WidgetItem clock = new WidgetItem(5, "Clock", "com.clock");
        clock.className = "clock.ClockWidget";
        // The zip is written where the loader reads the download, under the name that getFileName
        // gives.
        writePackage(GlobalDefs.APP_ROOT + clock.getFileName(),
                new String[]{"clock/", "clock/config.cfg", "clock/classes.dex", "clock/face.png"},
                new byte[][]{{}, "{}".getBytes(), "not code".getBytes(), picture()});

        WidgetsLoader loader = new WidgetsLoader(app, clock);
        loader.load();

        // The clock/ folder inside the zip ends up as widget_5, named from the widget id 5.
        assertTrue(new File(GlobalDefs.APP_ROOT + "widget_5/config.cfg").isFile());
        assertEquals(GlobalDefs.APP_ROOT + "widget_5/classes.dex", loader.findDexFile());
        BitmapDrawable face = (BitmapDrawable) loader.getDrawable("face.png");
        assertEquals(10, face.getBitmap().getWidth());
        // the package's code is not a widget that can be loaded
        assertNull(loader.createWidget());
    }

    @Test
    public void anEntryLeadingOutOfThePackageFolderIsNotWritten() throws IOException {
        WidgetItem evil = new WidgetItem(6, "Evil", "com.evil");
        writePackage(GlobalDefs.APP_ROOT + evil.getFileName(),
                new String[]{"evil/../../outside.txt"}, new byte[][]{"x".getBytes()});

        new WidgetsLoader(app, evil).load();

        // If the top folder maps to widget_6 as in the first test, the entry would land in
        // APP_ROOT's parent, which is where this checks that nothing appeared.
        assertFalse(new File(new File(GlobalDefs.APP_ROOT).getParentFile(), "outside.txt").exists());
    }
}
