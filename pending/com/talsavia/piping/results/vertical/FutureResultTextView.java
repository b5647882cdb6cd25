package com.talsavia.piping.results.vertical;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.open.results.IResultTextView;

/**
 * Holds a FutureTextView but never creates one here; textView stays null unless set elsewhere, so
 * each call needs it assigned first.
 */
public class FutureResultTextView extends IResultTextView {

    private FutureTextView textView;

    protected FutureResultTextView() {
        // Passes no context or parent up, since no view is inflated in this constructor.
        super(null, null);
    }

    @Override
    public View getView(ViewGroup cloud, String cmd) {
        return textView;
    }

    @Override
    public void setText(CharSequence text) {
        textView.setText(text);
    }

    @Override
    public void setTextColor(int textColor) {
        textView.setTextColor(textColor);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    @Override
    public void setup(int color, boolean fill, Type type) {
        textView.applyStyle(color, fill, type);
    }
}
