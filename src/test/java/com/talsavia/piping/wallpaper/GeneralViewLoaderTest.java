/*
 * Tests that the general view loader builds a view from an item's downloaded file, using no
 * network. The download helper copies the bundled nine-patch picture into the download folder
 * under the file name each item gives for itself, which is where createView looks. A live
 * wallpaper item becomes a NineWallpaper and a result text item becomes a NineTextView, each with
 * a nine-patch background.
 */
package com.talsavia.piping.wallpaper;

import android.app.Application;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import com.talsavia.piping.home.z.result.NineTextView;

import indi.shinado.piping.GlobalDefs;
import indi.shinado.piping.addons.result.ResultTextViewItem;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeneralViewLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void download(String fileName) throws IOException {
        // mkdirs creates the whole folder chain on first use, and REPLACE_EXISTING lets a later
        // copy overwrite a file left by an earlier one.
        new File(GlobalDefs.DOWNLOAD_PATH).mkdirs();
        Files.copy(getClass().getResourceAsStream("/com/talsavia/piping/console/skin.png"),
                new File(GlobalDefs.DOWNLOAD_PATH + fileName).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void ninePatchDownloadsBecomeAWallpaperViewOrAResultChip() throws IOException {
        LiveWallpaperItem wallpaper = new LiveWallpaperItem();
        // sid and url are set before getFileName is called, and the copy goes to that name.
        wallpaper.sid = 3;
        wallpaper.url = "http://store/frame.png";
        download(wallpaper.getFileName());
        View view = GeneralViewLoader.Companion.createView(app, wallpaper);
        assertTrue(view instanceof NineWallpaper);
        assertTrue(view.getBackground() instanceof NinePatchDrawable);

        ResultTextViewItem chip = new ResultTextViewItem();
        chip.sid = 3;
        chip.url = "http://store/chip.png";
        download(chip.getFileName());
        // The same picture gives a different view class for a different item type.
        View chipView = GeneralViewLoader.Companion.createView(app, chip);
        assertTrue(chipView instanceof NineTextView);
        assertTrue(chipView.getBackground() instanceof NinePatchDrawable);
    }
}
