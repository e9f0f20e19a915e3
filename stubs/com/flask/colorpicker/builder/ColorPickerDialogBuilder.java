// Stand-in for the ColorPicker library's dialog builder: builds an AlertDialog holding a
// ColorPickerView, with optional OK / cancel buttons and a listener told about every touch pick.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {

    private final Context context;
    private int initialColor = 0xffffffff;
    private ColorPickerView.WHEEL_TYPE wheelType = ColorPickerView.WHEEL_TYPE.FLOWER;
    private int density = 10;

    private int positiveText;
    private ColorPickerClickListener positiveListener;
    private int negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private OnColorSelectedListener selectedListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    /** Colour selected when the dialog opens. */
    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        return this;
    }

    /** Number of rings of the wheel. */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    /** Positive button: hands over the selected colour. */
    public ColorPickerDialogBuilder setPositiveButton(int textRes, ColorPickerClickListener listener) {
        positiveText = textRes;
        positiveListener = listener;
        return this;
    }

    /** Negative button. */
    public ColorPickerDialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        negativeText = textRes;
        negativeListener = listener;
        return this;
    }

    /** Told the colour as soon as the user touches one. */
    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListener = listener;
        return this;
    }

    /** Builds the dialog; the caller shows it. */
    public AlertDialog build() {
        // The view gets no lightness or alpha slider, unlike the library's builder, which can add
        // both.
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
            final ColorPickerClickListener listener = positiveListener;
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int color = pickerView.getSelectedColor();
                    listener.onClick(dialog, color, new Integer[]{color});
                }
            });
        }
        if (negativeListener != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }
}
