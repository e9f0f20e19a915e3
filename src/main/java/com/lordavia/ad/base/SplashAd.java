package com.lordavia.ad.base;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Splash ad
 */

public abstract class SplashAd extends AdSourceBase {

    protected String adUnitId;
    protected boolean cancelled = false;
    /**
     * In milliseconds: 15000 is fifteen seconds.
     */
    protected long timeoutMillis = 15000;
    protected SplashListener listener;

    /**
     * Constructor for splash ad
     *
     * @param adUnitId ad unit id
     */
    public SplashAd(String adUnitId) {
        // The constructor logs the splash event, which also creates the stats tracker.
        this.adUnitId = adUnitId;
        logEvent("splash");
    }

    /**
     * Show splash ad in the given container
     *
     * @param activity
     */
    public abstract void show(Activity activity, ViewGroup splashContainer);

    /**
     * @param listener
     */
    public void registerListener(SplashListener listener) {
        this.listener = listener;
    }

    /**
     * Ad Callback
     */
    public interface SplashListener {

    }


    public boolean isCancelled() {
        return cancelled;
    }

    private String tag;

    public void setTag(String tag) {
        this.tag = tag;
    }

}
