/*
 * Extends app search so that every item placed in the map also gets a dominant color taken from
 * its app icon with the Palette library, cached by the item's executable string. getColor reads
 * that cache and falls back to gray when the icon was missing or gave no dominant swatch.
 */
package com.ss.berris.impl.color;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.util.Logger;

import indi.shinado.piping.pipes.impl.search.applications.ApplicationPipe;

import java.util.HashMap;

public class SugarApplicationPipe extends ApplicationPipe {
    private HashMap<String, Integer> colorMap = new HashMap<>();

    public SugarApplicationPipe(int pipeId) {
        super(pipeId);
    }

    private Bitmap getBitmapFromDrawable(Drawable drawable){
        // Draws the icon at its intrinsic size, which must be positive for createBitmap to
        // succeed.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    protected void putItemInMap(Pipe item) {
        super.putItemInMap(item);

        Drawable drawable;
        try {
            // The package name is the part of the executable before the first comma; an unknown
            // package leaves no color entry.
            drawable = context.getPackageManager().getApplicationIcon(item.getExecutable().split(",")[0]);
        } catch (PackageManager.NameNotFoundException e) {
            drawable = null;
        }

        if(drawable != null) {
            Bitmap bitmap = getBitmapFromDrawable(drawable);

            Palette.Swatch swatch = new Palette.Builder(bitmap).generate().getDominantSwatch();
            if (swatch != null) {
                int color = swatch.getRgb();
                Logger.d("SugarApplication", item.getExecutable() + ", " + color);
                // Keyed by the full executable, so lookups in getColor must use the same string.
                colorMap.put(item.getExecutable(), color);
            }
        }
    }

    public int getColor(Pipe pipe) {
        String exe = pipe.getExecutable();

        Logger.d("SugarApplication", "get: " + exe);

        if(colorMap.containsKey(exe)) return colorMap.get(exe);
        else return Color.GRAY;
    }


}
