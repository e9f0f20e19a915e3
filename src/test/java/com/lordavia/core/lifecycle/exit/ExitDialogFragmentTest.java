/*
 * Robolectric tests of the exit dialog that a back press in MainActivity opens as a DialogFragment
 * tagged "exit". pressBack checks that the dialog is showing and returns its view; click presses a
 * view by id and then runs the main looper, so any dialog or activity start it posts has taken
 * place. The tests follow both buttons before rating, and the first test goes on to cover the
 * dialog after a rating.
 */
package com.lordavia.core.lifecycle.exit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.lordavia.doutu.R;
import com.lordavia.doutu.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogFragmentTest {

    private View pressBack(MainActivity activity) {
        activity.onBackPressed();
        // The looper is run before the lookup so that posted work, such as a pending fragment
        // transaction, has been done.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment exit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("exit");
        assertTrue(exit.getDialog().isShowing());
        return exit.getView();
    }

    private void click(View dialogView, int id) {
        dialogView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notRatedTheFirstButtonRatesAndTheSecondExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = pressBack(activity);
        assertEquals(View.VISIBLE, view.findViewById(R.id.rate_prompt_layout).getVisibility());

        click(view, R.id.btn_sure);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        // Before rating, the first button opens the rate alert and leaves the activity running.
        assertFalse(activity.isFinishing());

        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Its positive button starts a view intent for the store page of this package.
        assertEquals("market://details?id=com.lordavia.doutu", store.getDataString());

        // Rated now: the prompt is gone, the second button only closes, the first one exits.
        view = pressBack(activity);
        assertEquals(View.GONE, view.findViewById(R.id.rate_prompt_layout).getVisibility());
        // The first button's text changes to the exit label once the app has been rated.
        assertEquals(activity.getString(R.string.sure_exit_app), ((Button) view.findViewById(R.id.btn_sure)).getText().toString());
        click(view, R.id.btn_cancel);
        assertFalse(activity.isFinishing());
        click(pressBack(activity), R.id.btn_sure);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notRatedTheSecondButtonExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(pressBack(activity), R.id.btn_cancel);
        assertTrue(activity.isFinishing());
    }
}
