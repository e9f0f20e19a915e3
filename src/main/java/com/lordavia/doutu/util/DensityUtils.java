package com.lordavia.doutu.util;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {

    /**
     * Rounds to the nearest pixel: 10 dp on a density of 1.5 gives 15 px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Text size in scaled pixels (sp) to pixels, as the text sticker draws it.
     */
    public static float toPixels(Context context, int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
