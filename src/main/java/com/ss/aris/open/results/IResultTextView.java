package com.ss.aris.open.results;

import android.graphics.Typeface;
import android.view.View;

/**
 * One result chip.
 */
public interface IResultTextView {

    /**
     * Which sides join another chip: the one before (INPUT), the one after (OUTPUT), both, none.
     */
    enum Type {
        /**
         * A chip between two others is BOTH; a lone chip is NONE.
         */
        NONE, INPUT, OUTPUT, BOTH
    }

    /**
     * type says which sides of this chip join its neighbours.
     */
    void setup(int color, boolean filled, Type type);

    View getView();

    void setText(CharSequence text);

    void setTextColor(int color);

    void setTypeface(Typeface typeface);
}
