/*
 * Builds the splash, native and native-list ads that AdManager asks for; each method returns a new
 * Network ad object holding the platform name and ad unit id it was given, with no check of either
 * value.
 */
package com.lordavia.ad;

import android.app.Activity;

import com.lordavia.ad.base.BaseNativeAd;
import com.lordavia.ad.base.BaseNativeAdLoader;
import com.lordavia.ad.base.SplashAd;
import com.lordavia.ad.network.NetworkNativeAd;
import com.lordavia.ad.network.NetworkNativeAdLoader;
import com.lordavia.ad.network.NetworkSplashAd;

/**
 * Creates the ads of an ad platform ("admob", "facebook", "qq", "xiaomi", "oppo") for AdManager.
 */
public class AdProviderFactory {

    public SplashAd createSplashAd(String platform, String adUnitId) {
        return new NetworkSplashAd(platform, adUnitId);
    }

    public BaseNativeAd createNativeAd(String platform, Activity activity, String adUnitId) {
        return new NetworkNativeAd(platform, activity, adUnitId);
    }

    /**
     * The loader also holds the activity, like the native ad; every list-ad method of AdManager
     * ends here.
     */
    public BaseNativeAdLoader createNativeAdLoader(String platform, Activity activity, String adUnitId) {
        return new NetworkNativeAdLoader(platform, activity, adUnitId);
    }
}
