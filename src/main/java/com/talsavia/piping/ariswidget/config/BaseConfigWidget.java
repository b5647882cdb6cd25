package com.talsavia.piping.ariswidget.config;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.aris.open.widget.ArisWidget;

/**
 * A widget that shows settings; it paints all the texts of its screen in one colour and font.
 */
public abstract class BaseConfigWidget extends ArisWidget {

    /**
     * Sets the colour of every text in the view and the views inside it.
     */
    protected void setViewColor(View root, int color) {
        // A TextView is coloured but not searched further; buttons and edit texts are TextViews,
        // so they change too.
        if (root instanceof TextView) {
            ((TextView) root).setTextColor(color);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewColor(group.getChildAt(i), color);
            }
        }
    }

    /**
     * Sets the font of every text in the view and the views inside it; a null font is skipped.
     */
    protected void setViewTypeface(View root, Typeface typeface) {
        // Checked once at the top, so a null font leaves every view's font as it was.
        if (typeface == null) {
            return;
        }
        if (root instanceof TextView) {
            ((TextView) root).setTypeface(typeface);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewTypeface(group.getChildAt(i), typeface);
            }
        }
    }
}
