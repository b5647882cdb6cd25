/*
 * Shows a dialog with an int title and message, calling the listener on click.
 */
package com.ss.aris.open.dialog;

import android.content.Context;

public interface IDialog {
    void show(Context context, int title, int message, OnClickListener callback);
    interface OnClickListener{
        void onClick();
    }
}
