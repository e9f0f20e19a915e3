// Stand-in for the ColorPicker library's positive-button listener of its dialog builder: receives
// the dialog, the selected colour and the colours picked in the dialog.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
