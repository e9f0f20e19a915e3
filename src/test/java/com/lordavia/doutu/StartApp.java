/*
 * Drives the app headlessly under Robolectric. It builds the splash activity and prints its
 * visible view tree, then advances the main looper a second at a time, with short real sleeps,
 * until the splash starts another activity. The intent it started builds the next activity, whose
 * view tree is printed the same way. If nothing has started after ten rounds, the run fails.
 */
package com.lordavia.doutu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.doutu.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's part: starts the app (MyApp, then the launcher activity SplashActivity), lets the
 * splash run its course until it opens the main screen, and prints what that screen shows.
 * Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() takes the splash through create, start and resume, so its layout exists and its
        // first timers are queued before the loop below.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("The splash screen shows:");
        print(splash.getWindow().getDecorView(), "  ");
        Intent next = null;
        // Runs at most ten rounds. Each round sleeps 200 ms of real time so background threads can
        // finish, then runs one second of queued main-thread work. The loop stops at the first
        // started activity, so at most about two real seconds pass.
        for (int second = 0; second < 10 && next == null; second++) {
            Thread.sleep(200);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new IllegalStateException("the splash screen opened nothing");
        }
        System.out.println("The splash opened " + next.getComponent().getClassName());
        // The class is loaded from the intent's component name and built with that same intent, so
        // the next screen receives the extras the splash passed.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("The main screen shows:");
        print(main.getWindow().getDecorView(), "  ");
    }

    /**
     * Walks the tree depth first, and a view that is not visible is skipped with all its children.
     * A text view prints only when its text is non-empty, an image view says whether it has a
     * drawable, and each level adds two spaces of indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            boolean shown = ((ImageView) view).getDrawable() != null;
            System.out.println(indent + view.getClass().getSimpleName() + (shown ? ": a picture" : ": empty"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
