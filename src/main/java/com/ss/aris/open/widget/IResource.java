package com.ss.aris.open.widget;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Drawables and fonts of a downloaded package, by name.
 */
public interface IResource {

    /**
     * name is looked up within the package the resource came in.
     */
    Drawable getDrawable(String name);

    Typeface getTypeface(String name);
}
