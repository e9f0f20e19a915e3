// Stand-in for the ColorPicker library's positive-button listener of its dialog builder: receives
// the dialog, the selected colour and the colours picked in the dialog.
package com.flask.colorpicker.a;

import android.content.DialogInterface;

public interface a {
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
