/*
 * Builds and shows platform alert dialogs in a light dialog theme, each with a single OK button.
 * The three entry points differ only in where their text comes from: resource ids, ready strings,
 * or resource strings parsed as HTML and placed in an inflated layout beside an image. In every
 * case the OK handler runs the optional listener first and then dismisses the dialog, so the
 * listener sees the dialog still open.
 */
package com.talsavia.piping.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.aris.R;
import com.ss.aris.open.dialog.IDialog;

public class DialogAris implements IDialog {
    @Override
    public void show(Context context, int title, int content, OnClickListener onClickListener) {
        new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener may be null; OK then only closes the dialog.
                        if (onClickListener != null){
                            onClickListener.onClick();
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Works like show but takes ready strings, so callers can pass text built at run time, such as
     * formatted text with arguments.
     */
    public void showDialog(Context context, String title, String content, OnClickListener onClickListener) {
        new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onClickListener != null){
                            onClickListener.onClick();
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    public void showDialogWithImage(Context context, int title, int content, int screenShotId, OnClickListener onClickListener) {
        // Inflating with a null root means no parent layout params are applied; the dialog hosts
        // the view through setView, so no title or message is set on the builder except the title.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_with_image, null);
        ImageView imageView = view.findViewById(R.id.screenshot);
        // The screenshot id must be a drawable resource; it is set directly on the layout's image
        // view.
        imageView.setImageResource(screenShotId);

        TextView textView = view.findViewById(R.id.content);
        // The content resource is parsed as HTML, so markup in the string shows as styled text;
        // the title on the builder below is parsed the same way.
        textView.setText(Html.fromHtml(context.getString(content)));

        new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(Html.fromHtml(context.getString(title)))
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onClickListener != null){
                            onClickListener.onClick();
                        }
                        dialog.dismiss();
                    }
                }).show();
    }
}
