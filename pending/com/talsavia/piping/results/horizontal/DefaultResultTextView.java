/*
 * Adapts a TerminalResultTextView to the IResultTextView interface: callers set text, color,
 * typeface and style through this wrapper, and the inflated view does the drawing.
 */
package com.talsavia.piping.results.horizontal;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.R;
import com.ss.aris.open.results.IResultTextView;

public class DefaultResultTextView extends IResultTextView {

    private TerminalResultTextView textView;

    public DefaultResultTextView(Context context, ViewGroup cloud) {
        super(context, cloud);
        // Inflated without attaching to cloud. The cast needs the root of item_result_new to be a
        // TerminalResultTextView, or construction throws ClassCastException.
        textView = (TerminalResultTextView) LayoutInflater.from(context).inflate(R.layout.item_result_new, cloud, false);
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
