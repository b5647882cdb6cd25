/*
 * Checks that a downloaded console skin which is a nine-patch PNG becomes a NineWallpaper view
 * whose background stretches only its middle. The fixture is copied into the download directory
 * under the skin's own file name. load then runs before createView, and the background is drawn
 * into a 60x60 bitmap so that single pixels can be sampled.
 */
package com.talsavia.piping.console;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import com.talsavia.piping.wallpaper.NineWallpaper;

import indi.shinado.piping.GlobalDefs;
import indi.shinado.piping.addons.console.ConsoleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleViewLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNinePatchSkinFramesTheConsoleAndStretchesItsMiddle() throws IOException {
        ConsoleItem skin = new ConsoleItem();
        skin.sid = 7;
        skin.url = "http://store/frame.png";
        // The download directory may not exist in a fresh sandbox, so it is created before the
        // copy.
        new File(GlobalDefs.DOWNLOAD_PATH).mkdirs();
        // a 10x10 nine-patch made by aapt: blue, with a stretchable green 2x2 middle
        Files.copy(getClass().getResourceAsStream("skin.png"),
                new File(GlobalDefs.DOWNLOAD_PATH + skin.getFileName()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);

        ConsoleViewLoader loader = new ConsoleViewLoader(app, skin);
        // load must run before createView, since the view is built from what load read.
        loader.load();
        View view = loader.createView();

        assertTrue(view instanceof NineWallpaper);
        Drawable background = view.getBackground();
        assertTrue(background instanceof NinePatchDrawable);

        // Drawn at 60x60, only the 2x2 middle stretches. The centre (30,30) is therefore green,
        // while the corner (0,0), the top midpoint (30,0) and the right-edge midpoint (59,30) stay
        // in the blue border.
        Bitmap screen = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        background.setBounds(0, 0, 60, 60);
        background.draw(new Canvas(screen));
        assertEquals(Color.GREEN, screen.getPixel(30, 30));
        assertEquals(Color.BLUE, screen.getPixel(0, 0));
        assertEquals(Color.BLUE, screen.getPixel(30, 0));
        assertEquals(Color.BLUE, screen.getPixel(59, 30));
    }
}
