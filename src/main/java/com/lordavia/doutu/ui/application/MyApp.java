/*
 * Sets up the distribution channel and the ad framework when the process starts, and passes memory
 * callbacks to the Sketch image library on old Android versions. onCreate keeps a static reference
 * to itself, initialises ChannelInfo, turns Google services off outside the Google channel, and
 * installs the ad provider factory before initAdProviders runs. initAdProviders then picks an ad
 * platform from the channel, sets the configs and initialises AdManager.
 */
package com.lordavia.doutu.ui.application;

import android.app.Application;
import android.os.Build;

import com.lordavia.ad.AdProviderFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.core.CoreApplication;
import com.lordavia.core.channel.ChannelInfo;

import me.xiaopan.sketch.Sketch;

public class MyApp extends CoreApplication {

    private static Application app;

    /**
     * The Google, QQ, Oppo and Xiaomi channels each map to one platform name, and any other
     * channel leaves the platform unset. Every config setter runs before init, so init sees the
     * final values.
     */
    private void initAdProviders() {
        if (ChannelInfo.getInstance().isGoogleChannel()) {
            AdManager.getInstance().setPlatform("admob");
        } else if (ChannelInfo.getInstance().isQqChannel()) {
            AdManager.getInstance().setPlatform("qq");
        } else if (ChannelInfo.getInstance().isOppoChannel()) {
            AdManager.getInstance().setPlatform("oppo");
        } else if (ChannelInfo.getInstance().isXiaomiChannel()) {
            AdManager.getInstance().setPlatform("xiaomi");
        }

        AdManager adManager = AdManager.getInstance();
        adManager.setPrimaryConfig(7);
        adManager.setPrimaryConfig(ChannelInfo.getInstance().getAdConfig());
        adManager.setSecondaryConfig(15);
        adManager.init(getApplicationContext(), "");
    }

    @Override
    public void onCreate() {
        app = this;
        super.onCreate();

        ChannelInfo.init("google_pro", "");
        if (!ChannelInfo.getInstance().isGoogleChannel()) {
            setGoogleServicesEnabled(false);
        }

        AdManager.getInstance().setProviderFactory(new AdProviderFactory());
        initAdProviders();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Sketch.with(getBaseContext()).onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Sketch.with(getBaseContext()).onTrimMemory(level);
        }
    }
}
