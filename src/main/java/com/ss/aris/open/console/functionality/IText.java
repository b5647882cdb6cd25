/*
 * Contract for styling text: a color per ColorType category, set directly or chosen through a
 * picker that reports back through OnTextColorSelectListener, plus text size, typefaces and a
 * reload of the executing string.
 */
package com.ss.aris.open.console.functionality;

import android.graphics.Typeface;

public interface IText {

    enum ColorType {
        BASE,
        INIT,
        FEED,
        APP,
        CONTACT,
        PIPE
    }

    interface OnTextColorSelectListener {
        void onTextColorSelected(int color);
    }

    void setTextColor(ColorType color, int value);

    void selectTextColor(ColorType color, OnTextColorSelectListener listener);

    void setTextSize(float value);

    void setTypeface(Typeface typeface);

    void setResultTypeface(Typeface typeface);

    void reloadExecutingString();
}
