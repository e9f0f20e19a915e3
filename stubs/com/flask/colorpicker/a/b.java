// Stand-in for the ColorPicker library's dialog builder: builds an AlertDialog holding a
// ColorPickerView, with optional OK / cancel buttons and a listener told about every touch pick.
package com.flask.colorpicker.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.d;

public class b {

    private final Context context;
    private int initialColor = 0xffffffff;
    private ColorPickerView.WHEEL_TYPE wheelType = ColorPickerView.WHEEL_TYPE.FLOWER;
    private int density = 10;

    private int positiveText;
    private a positiveListener;
    private int negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private d selectedListener;

    private b(Context context) {
        this.context = context;
    }

    public static b a(Context context) {
        return new b(context);
    }

    /** Colour selected when the dialog opens. */
    public b a(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    public b a(ColorPickerView.WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        return this;
    }

    /** Number of rings of the wheel. */
    public b b(int density) {
        this.density = density;
        return this;
    }

    /** Positive button: hands over the selected colour. */
    public b a(int textRes, a listener) {
        positiveText = textRes;
        positiveListener = listener;
        return this;
    }

    /** Negative button. */
    public b a(int textRes, DialogInterface.OnClickListener listener) {
        negativeText = textRes;
        negativeListener = listener;
        return this;
    }

    /** Told the colour as soon as the user touches one. */
    public b a(d listener) {
        selectedListener = listener;
        return this;
    }

    /** Builds the dialog; the caller shows it. */
    public AlertDialog a() {
        final ColorPickerView pickerView = new ColorPickerView(context);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        pickerView.setPadding(padding, padding, padding, padding);
        pickerView.setDensity(density);
        pickerView.setWheelType(wheelType);
        pickerView.setInitialColor(initialColor);
        pickerView.setOnColorSelectedListener(selectedListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(pickerView);
        if (positiveListener != null) {
            final a listener = positiveListener;
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int color = pickerView.getSelectedColor();
                    listener.a(dialog, color, new Integer[]{color});
                }
            });
        }
        if (negativeListener != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }
}
