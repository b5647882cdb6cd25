/*
 * Tests the nine-patch factory under native graphics, so the pictures are really decoded. A
 * bundled picture that carries a nine-patch chunk becomes a NinePatchDrawable whose padding comes
 * from the chunk. A plain generated PNG becomes a BitmapDrawable, and bytes that are not a picture
 * give null instead of an exception.
 */
package com.talsavia.piping.view.nine;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NinePatchChunkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theChunkGivesThePaddingMarkedInTheNinePatch() {
        // The bundled skin.png is the nine-patch source; the last argument is the name the
        // drawable is made under.
        Drawable drawable = NinePatchChunk.createNinePatchDrawable(app,
                getClass().getResourceAsStream("/com/talsavia/piping/console/skin.png"),
                DisplayMetrics.DENSITY_DEFAULT, "skin");

        assertTrue(drawable instanceof NinePatchDrawable);
        Rect padding = new Rect();
        assertTrue(drawable.getPadding(padding));
        // Rect takes left, top, right, bottom, so the marked padding is 2, 1, 3 and 5 pixels.
        assertEquals(new Rect(2, 1, 3, 5), padding);
    }

    @Test
    public void aPictureWithoutAChunkIsAPlainBitmap() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 4 by 3 bitmap compressed to PNG has no nine-patch chunk, so it comes back as a
        // plain bitmap.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        Drawable drawable = NinePatchChunk.createDrawable(app,
                new ByteArrayInputStream(png.toByteArray()), "plain");
        assertTrue(drawable instanceof BitmapDrawable);

        // Text bytes cannot be decoded, and createDrawable returns null for them.
        assertNull(NinePatchChunk.createDrawable(app,
                new ByteArrayInputStream("not a picture".getBytes()), "text"));
    }
}
