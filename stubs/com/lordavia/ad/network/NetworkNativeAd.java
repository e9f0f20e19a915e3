package com.lordavia.ad.network;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.ad.base.BaseNativeAd;

/**
 * Stand-in for the ad networks' native ads (AdMob, Facebook, QQ, Xiaomi, Oppo): no network is
 * reached and no real ad shows. Loading succeeds at once; showing puts a plain "Ad" label in the
 * container.
 */
public class NetworkNativeAd extends BaseNativeAd {

    private final String platform;

    public NetworkNativeAd(String platform, Activity activity, String adUnitId) {
        super(activity, adUnitId);
        this.platform = platform;
    }

    /**
     * Adds the label once; a container that already holds views is left as it is.
     */
    static void showLabel(ViewGroup container, String platform) {
        if (container != null && container.getChildCount() == 0) {
            TextView label = new TextView(container.getContext());
            label.setText("Ad · " + platform);
            container.addView(label);
        }
    }

    @Override
    public void load() {
        setLoaded(true);
        if (autoShow) {
            show();
        }
    }

    @Override
    public void show() {
        shown = true;
        showLabel(containerRef == null ? null : containerRef.get(), platform);
    }
}
