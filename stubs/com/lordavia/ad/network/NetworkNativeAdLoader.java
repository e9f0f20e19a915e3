package com.lordavia.ad.network;

import android.app.Activity;
import android.view.ViewGroup;

import com.lordavia.ad.base.BaseNativeAdLoader;

/**
 * Stand-in for the ad networks' native list ads (AdMob, Facebook, QQ, Xiaomi, Oppo): no network is
 * reached and no real ad shows; each container it is asked to fill gets a plain "Ad" label.
 */
public class NetworkNativeAdLoader extends BaseNativeAdLoader {

    private final String platform;

    public NetworkNativeAdLoader(String platform, Activity activity, String adUnitId) {
        super(activity, adUnitId);
        this.platform = platform;
    }

    @Override
    public void showInContainer(ViewGroup container, int layoutId) {
        super.showInContainer(container, layoutId);
        NetworkNativeAd.showLabel(container, platform);
    }
}
