/*
 * Static helpers that build AlertDialogs with only an OK button. One shows a seek bar and one
 * shows a text input. A listener is called only when OK is pressed; dismissing the dialog any
 * other way reports nothing. The simpler edit methods pass defaults down to showEditDialogFull:
 * hint "", multi-line and input type 0.
 */
package com.talsavia.piping.config;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.ss.aris.R;

public class EditableDialogHelper {
    public static void showProgressDialog(final Context context, int title, final int progress, final OnProgressListener listener) {
        // The layout's root view must be a SeekBar, because the inflated root is cast directly.
        final SeekBar seekBar = (SeekBar) LayoutInflater.from(context).inflate(R.layout.layout_progress, null);
        seekBar.setProgress(progress);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(seekBar)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is read when OK is pressed, not tracked as it moves, so
                        // dragging alone changes nothing.
                        if (listener != null)
                            listener.onProgressChanged(seekBar.getProgress());
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void showEditDialog(Context context, int title, String text, final OnEditListener listener) {
        showEditDialogWithHint(context, title, text, "", listener);
    }

    public static void showEditDialogWithHint(Context context, int title, String text, String hint, final OnEditListener listener) {
        showEditDialogFull(context, title, text, hint, false, 0, listener);
    }

    public static void showEditDialogFull(Context context, int title, String text, String hint, boolean singleLine, int inputType, final OnEditListener listener) {
        View content = LayoutInflater.from(context).inflate(R.layout.layout_input, null);
        final EditText input = content.findViewById(R.id.input);
        if (singleLine) {
            input.setMaxLines(1);
        }
        // 0 keeps the layout's own input type. Any other flags are OR-ed with TYPE_CLASS_TEXT, so
        // the field always keeps the text class.
        if (inputType != 0) {
            input.setInputType(inputType | InputType.TYPE_CLASS_TEXT);
        }
        input.setHint(hint);
        input.setText(text);

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onTextEntered(input.getText().toString());
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void showSingleLineEditDialog(Context context, int title, String text, boolean singleLine, OnEditListener listener) {
        showEditDialogFull(context, title, text, "", singleLine, 0, listener);
    }

    public interface OnEditListener {
        void onTextEntered(String text);
    }

    public interface OnProgressListener {
        void onProgressChanged(int progress);
    }
}
