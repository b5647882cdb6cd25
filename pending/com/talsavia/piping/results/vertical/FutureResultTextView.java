/*
 * Adapts a FutureTextView to the IResultTextView interface. setup forwards color, fill and type to
 * FutureTextView.applyStyle, which picks the frame and connector drawn around the text.
 */
package com.talsavia.piping.results.vertical;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.open.results.IResultTextView;

/**
 * Wraps one FutureTextView made in the constructor; every call goes to that same view.
 */
public class FutureResultTextView extends IResultTextView {

    private FutureTextView textView;

    public FutureResultTextView(Context context, ViewGroup cloud) {
        super(context, cloud);
        // Built in code with no XML attributes, so until setup runs it draws with the
        // constructor's fill color and type NONE.
        textView = new FutureTextView(context, null);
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
