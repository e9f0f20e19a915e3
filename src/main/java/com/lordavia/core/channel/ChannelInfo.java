package com.lordavia.core.channel;

import android.text.TextUtils;

import com.lordavia.ad.AdManager;

/**
 * The store channel the app was built for, e.g. "google_pro", and the ad config that goes with it.
 */
public class ChannelInfo {

    private static ChannelInfo instance;

    private final String channel;
    private final String adConfig;

    private ChannelInfo(String channel, String adConfig) {
        this.channel = channel;
        this.adConfig = adConfig;
    }

    /**
     * @param adConfig the ad config as a number (see AdManager); empty for all ads on
     */
    public static void init(String channel, String adConfig) {
        instance = new ChannelInfo(channel, adConfig);
    }

    public static ChannelInfo getInstance() {
        return instance;
    }

    public boolean isGoogleChannel() {
        return channel.startsWith("google");
    }

    public boolean isFacebookChannel() {
        return channel.startsWith("facebook");
    }

    public boolean isQqChannel() {
        return channel.startsWith("qq");
    }

    public boolean isXiaomiChannel() {
        return channel.startsWith("xiaomi");
    }

    public boolean isOppoChannel() {
        return channel.startsWith("oppo");
    }

    /**
     * The Chinese networks draw their list ads into the row's ad_container; the others take the
     * whole row.
     */
    public boolean useAdContainer() {
        return isQqChannel() || isXiaomiChannel() || isOppoChannel();
    }

    public int getAdConfig() {
        if (TextUtils.isEmpty(adConfig)) {
            return AdManager.AD_ENABLED | AdManager.LIST_ADS | AdManager.POPUP_AD;
        }
        return Integer.parseInt(adConfig);
    }
}
