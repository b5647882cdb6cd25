// Stand-in for QuadFlask's colour picker (com.flask.colorpicker.ColorPickerView): only the wheel
// types the project names; the dialog's view is builder.ColorPaletteView.
package com.flask.colorpicker;

public class ColorPickerView {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }
}
