/*
 * Shows a release-notes dialog for a given code, built from the asset path update/<code>. Each
 * line of that text becomes either an image or a text row, stacked in the dialog's LinearLayout.
 * No dialog appears when the asset lookup returns null.
 */
package com.talsavia.piping.dialog

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ss.aris.R
import com.ss.aris.open.util.FileUtil
import indi.shinado.piping.utils.WrapImageLoader

class UpdateDialog {

    fun showUpdateLog(context: Context, code: String) {
        // For example, code "12" reads "update/12"; a null result skips everything below.
        val log = FileUtil.getStringFromAssets(context, "update/$code")
        if (log != null) {
            val lines = log.split("\n")
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_update_log, null)
            val linearLayout = view.findViewById<LinearLayout>(R.id.linearLayout)
            for (line in lines) {
                if (line.startsWith("assets://")) {
                    // Inflating with the parent but attachToRoot false applies the LinearLayout's
                    // layout params, and the addView below then attaches the row.
                    val imageView = LayoutInflater.from(context).inflate(R.layout.layout_update_image,
                        linearLayout, false) as ImageView
                    // The whole line, prefix included, is passed as the image URI.
                    WrapImageLoader.getInstance().displayImage(line, imageView)
                    linearLayout.addView(imageView)
                } else {
                    val textView = LayoutInflater.from(context).inflate(R.layout.layout_update_text,
                        linearLayout, false) as TextView
                    textView.text = line
                    linearLayout.addView(textView)
                }
            }
            AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.update_log)
                .setView(view)
                .setPositiveButton(R.string.ok
                ) { dialogInterface, _ -> dialogInterface.dismiss() }
                .show()
        }
    }
}
