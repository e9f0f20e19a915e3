package com.lordavia.core;

import android.app.Application;

import com.lordavia.ad.AdManager;
import com.lordavia.core.util.AppUtils;

/**
 * Foreground state that BaseAdActivity reports and reads, deciding when the rate dialog or the
 * popup ad shows: every started BaseAdActivity is counted by onForeground, and its stop reports
 * either that another app came to the front (markAsBackground) or that it stopped inside the app
 * (onTopMostActivityStopped).
 */
public class CoreApplication extends Application {

    private int startedActivities;
    private boolean enteringForeground;
    private boolean interstitialPending;
    private boolean interstitialAdRequested;
    private boolean googleServicesEnabled = true;

    public void onForeground() {
        startedActivities++;
    }

    public boolean isActivityStarted() {
        return startedActivities > 0;
    }

    /**
     * Another app is on top: the next start is a return to the app.
     */
    public void markAsBackground() {
        startedActivities--;
        enteringForeground = true;
    }

    public boolean isEnteringForeground() {
        return enteringForeground;
    }

    public void onEnterForeground() {
        enteringForeground = false;
    }

    /**
     * When the app's last started activity stops with no other app on top, the next start gets a
     * popup.
     */
    public void onTopMostActivityStopped() {
        startedActivities--;
        if (startedActivities == 0) {
            interstitialPending = true;
        }
    }

    /**
     * A pending popup is handed to one start only.
     */
    public boolean isInterstitialPending() {
        boolean pending = interstitialPending;
        interstitialPending = false;
        return pending;
    }

    /**
     * Back from an activity the app started for a result: nothing pops up for that return.
     */
    public void onReturnFromActivity() {
        interstitialPending = false;
    }

    public boolean isInterstitialAdRequested() {
        return interstitialAdRequested;
    }

    public void setInterstitialAdRequested(boolean interstitialAdRequested) {
        this.interstitialAdRequested = interstitialAdRequested;
    }

    /**
     * Popups are on while there is one to show: the rate dialog before the app is rated, or an
     * ad while ads are on.
     */
    public boolean isPopupEnabled() {
        return !AppUtils.isAppRated(this) || AdManager.getInstance().isAdEnabled();
    }

    /**
     * The launch itself is no return to the app, so it shows no popup.
     */
    public void onSplashStarted() {
        enteringForeground = false;
        interstitialPending = false;
    }

    public void setGoogleServicesEnabled(boolean googleServicesEnabled) {
        this.googleServicesEnabled = googleServicesEnabled;
    }
}
