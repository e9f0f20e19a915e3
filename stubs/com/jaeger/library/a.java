// Stand-in for the StatusBarUtil library's main class: colours the status bar with the theme's
// colorPrimaryDark (API 21+; does nothing below).
package com.jaeger.library;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class a {

    public static void a(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        int color = primaryDarkColor(activity);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** The theme's colorPrimaryDark (AppCompat's attribute first, then the platform's), or black. */
    private static int primaryDarkColor(Activity activity) {
        int appAttr = activity.getResources().getIdentifier("colorPrimaryDark", "attr", activity.getPackageName());
        if (appAttr == 0) {
            appAttr = android.R.attr.colorPrimaryDark;
        }
        // obtainStyledAttributes needs the ids in ascending order: platform (0x01...) first.
        int[] attrs = new int[]{android.R.attr.colorPrimaryDark, appAttr};
        TypedArray array = activity.obtainStyledAttributes(attrs);
        try {
            if (array.hasValue(1)) {
                return array.getColor(1, 0xff000000);
            }
            return array.getColor(0, 0xff000000);
        } finally {
            array.recycle();
        }
    }
}
