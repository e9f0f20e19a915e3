/*
 * Keeps a rated flag in the private "core_rate" preferences and shows the rate dialog that sets
 * it. isAppRated reads false until the dialog's Rate button is pressed, and
 * CoreApplication.isPopupEnabled uses that flag. The WeakReference overload lets a caller that
 * runs later skip the dialog once its context has been collected.
 */
package com.lordavia.core.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lordavia.core.R;

import java.lang.ref.WeakReference;

public class AppUtils {

    private static final String PREFS = "core_rate";
    private static final String KEY_RATED = "app_rated";

    /**
     * Nothing here clears the flag, so once set it stays true.
     */
    public static boolean isAppRated(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_RATED, false);
    }

    /**
     * Does nothing once the context is gone.
     */
    public static void showRateDialog(WeakReference<Context> contextRef) {
        Context context = contextRef.get();
        if (context != null) {
            showRateDialog(context);
        }
    }

    /**
     * Rate opens the app's store page and remembers that the app was rated; Later just closes.
     */
    public static void showRateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before the store is opened, so it stays set even
                        // when no app can open the market link.
                        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                                .putBoolean(KEY_RATED, true).apply();
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName()));
                        try {
                            // With no app for market: links this throws ActivityNotFoundException,
                            // which is only logged.
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.rate_later, null)
                .show();
    }
}
