/*
 * Base for list entries that flags whether an entry is an ad, plus its name and view. The
 * adapters' getLayoutType reads isAd to choose the ad row type.
 */
package com.lordavia.doutu.bean;

import android.view.View;

import java.lang.ref.WeakReference;

public class NativeAdItem {
    private boolean isAd;
    private String adName;
    /**
     * Held weakly so this item does not keep the view alive; get() can return null once the view
     * has been collected.
     */
    private WeakReference<View> adView;

    public String getAdName() {
        return adName;
    }

    public WeakReference<View> getAdView() {
        return adView;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public void setAdView(WeakReference<View> adView) {
        this.adView = adView;
    }
}
