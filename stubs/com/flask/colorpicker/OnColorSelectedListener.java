// Stand-in for the ColorPicker library's "colour selected" listener: told the colour as soon as the
// user touches one on the ColorPickerView.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
