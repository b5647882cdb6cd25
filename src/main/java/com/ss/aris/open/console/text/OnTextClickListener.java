/*
 * Told of a tap on a typed line, with that line's text.
 */
package com.ss.aris.open.console.text;

public interface OnTextClickListener {
    void onTextClicked(String text);
}
