// Stand-in for QuadFlask's colour picker (com.flask.colorpicker.builder.ColorPickerClickListener):
// called by the dialog's positive button with the chosen colour.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {

    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
