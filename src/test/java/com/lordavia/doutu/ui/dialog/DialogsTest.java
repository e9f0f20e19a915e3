/*
 * Robolectric tests for ConfirmDialog and SingleButtonDialog shown over a MainActivity. Each test
 * sets the title, the message and the buttons, then clickAndCheck() shows the dialog, compares its
 * text views and clicks one button. The shared listener `record` must then have received that
 * dialog and the expected `which` value, and the dialog must be closed.
 */
package com.lordavia.doutu.ui.dialog;

import com.lordavia.doutu.FreshApp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lordavia.doutu.R;
import com.lordavia.doutu.db.PicDao;
import com.lordavia.doutu.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;
    private DialogInterface gotDialog;
    /**
     * -1 means no click has been recorded.
     */
    private int gotWhich = -1;
    private final DialogInterface.OnClickListener record = (d, w) -> {
        gotDialog = d;
        gotWhich = w;
    };

    @Before
    public void startActivity() throws Exception {
        FreshApp.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Shows the dialog, checks its texts, clicks the button and checks the answer and the dismissal. */
    private void clickAndCheck(Dialog d, int button, int which) {
        d.show();
        assertSame(d, ShadowDialog.getLatestDialog());
        // One test sets the title by resource id and the other by string, and both must show the
        // same text.
        assertEquals(activity.getString(android.R.string.dialog_alert_title), text(d, R.id.tv_title));
        assertEquals("Message", text(d, R.id.tv_message));
        assertEquals(activity.getString(R.string.msg_get_it), text(d, R.id.btn_positive));
        // Reset before each click so that a value left by an earlier loop pass cannot satisfy the
        // check.
        gotWhich = -1;
        d.findViewById(button).performClick();
        assertSame(d, gotDialog);
        assertEquals(which, gotWhich);
        assertFalse(d.isShowing());
    }

    @Test
    public void confirmDialogShowsTextsAndEachButtonAnswersAndCloses() {
        // A new dialog for each button, since a click dismisses the dialog.
        for (int button : new int[]{R.id.btn_positive, R.id.btn_negative}) {
            ConfirmDialog d = new ConfirmDialog(activity);
            d.setTitle(android.R.string.dialog_alert_title);
            d.setMessage("Message");
            d.setPositiveButton(R.string.msg_get_it, record);
            d.setNegativeButton(R.string.msg_no_reminder, record);
            assertEquals(activity.getString(R.string.msg_no_reminder), text(d, R.id.btn_negative));
            // These dialogs pass 0 for the positive button and 1 for the negative one.
            clickAndCheck(d, button, button == R.id.btn_positive ? 0 : 1);
        }
    }

    @Test
    public void singleButtonDialogShowsTextsAndButtonAnswersAndCloses() {
        SingleButtonDialog d = new SingleButtonDialog(activity);
        d.setTitle(activity.getString(android.R.string.dialog_alert_title));
        d.setMessage("Message");
        d.setPositiveButton(R.string.msg_get_it, record);
        clickAndCheck(d, R.id.btn_positive, 0);
    }
}
