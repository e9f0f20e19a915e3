package com.lordavia.ad.network;

import android.app.Activity;
import android.view.ViewGroup;

import com.lordavia.ad.base.SplashAd;

/**
 * Stand-in for the ad networks' splash ads (AdMob, Facebook, QQ, Xiaomi, Oppo): no network is
 * reached and no real ad shows. It puts a plain "Ad" label in the container and never finishes,
 * so the splash screen leaves on its own timeout.
 */
public class NetworkSplashAd extends SplashAd {

    private final String platform;

    public NetworkSplashAd(String platform, String adUnitId) {
        super(adUnitId);
        this.platform = platform;
    }

    @Override
    public void show(Activity activity, ViewGroup splashContainer) {
        NetworkNativeAd.showLabel(splashContainer, platform);
    }
}
