/*
 * Robolectric tests of what MainActivity shows when it returns to the foreground. The lifecycle is
 * driven through an ActivityController, and the app on top is faked through the task list of the
 * ActivityManager shadow. Coming back from another app shows a popup at once. Coming back while
 * the app's own package was on top shows one only after waiting 1500 ms, and only once. Nothing is
 * shown after a result from a started activity, or when the app has left again before the wait
 * ends.
 */
package com.lordavia.core.lifecycle;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.lordavia.doutu.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.RunningTaskInfoBuilder;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rate dialog or popup ad when the user comes back to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseAdActivityTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Clears the latest dialog so that anything shown during setup is not counted as a popup.
        ShadowDialog.reset();
    }

    /**
     * Makes the faked task list report a single task whose top activity belongs to packageName;
     * the ".Top" class name is only a placeholder.
     */
    private void topApp(String packageName) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(RunningTaskInfoBuilder.newBuilder()
                .setTopActivity(new ComponentName(packageName, packageName + ".Top")).build()));
    }

    /**
     * The top package is set before the stop, so it is already in place when the activity is
     * stopped.
     */
    private void leaveAndComeBack(String topPackage) {
        topApp(topPackage);
        controller.pause().stop();
        controller.restart().resume();
    }

    private Dialog popup() {
        // Runs the work posted to the main looper first; a dialog counts only if it is the latest
        // one and is still showing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void returningFromAnotherAppPopsUpAtOnce() {
        leaveAndComeBack("com.other.app");
        assertTrue(popup() != null);
    }

    @Test
    public void stoppingTheLastActivityLeavesAPopupForTheNextStartAfterADelay() {
        leaveAndComeBack("com.lordavia.doutu");
        // With the app's own package on top, nothing is shown straight away.
        assertNull(popup());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(popup() != null);

        // Handed out once; going to another activity of the app and back (it stops after this one
        // has started again) leaves nothing pending.
        ShadowDialog.reset();
        ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop();
        controller.restart().resume();
        other.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(popup());
    }

    @Test
    public void returningFromAnActivityStartedForAResultPopsNothing() {
        MainActivity activity = controller.get();
        // The read-storage permission is granted before the click on the gallery entry starts the
        // next activity.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(com.lordavia.doutu.R.id.tv_gallery).performClick();
        topApp("com.android.gallery");
        controller.pause().stop();
        // The result is delivered between stop and restart, as on return from the picker; although
        // another package is on top, the resume that follows shows nothing.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(popup());
    }

    @Test
    public void aDelayedPopupIsDroppedWhenTheAppHasLeftMeanwhile() {
        leaveAndComeBack("com.lordavia.doutu");
        // The app leaves for another app and stops again before the 1500 ms are up, so the pending
        // popup is never shown.
        topApp("com.other.app");
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(popup());
    }
}
