package com.lordavia.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lordavia.ad.base.BaseNativeAd;
import com.lordavia.ad.base.BaseNativeAdLoader;
import com.lordavia.ad.base.SplashAd;

/**
 * Which ads show, and on which platform. The primary config is a bit set: 1 turns ads on, 2 adds
 * ads to the picture lists, 4 allows the popup ad; the secondary config is the number of list ads.
 */
public class AdManager {

    public static final int AD_ENABLED = 1;
    public static final int LIST_ADS = 2;
    public static final int POPUP_AD = 4;

    private static AdManager instance;

    private AdProviderFactory providerFactory;
    private String platform;
    private int primaryConfig;
    private int secondaryConfig;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setProviderFactory(AdProviderFactory providerFactory) {
        this.providerFactory = providerFactory;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPrimaryConfig(int primaryConfig) {
        this.primaryConfig = primaryConfig;
    }

    public void setSecondaryConfig(int secondaryConfig) {
        this.secondaryConfig = secondaryConfig;
    }

    /**
     * The stand-in networks need no start-up, so there is nothing to hand the app id to.
     */
    public void init(Context context, String appId) {
    }

    /**
     * Ads need the flag and a factory to create them; a channel without a default platform names
     * its own (the Facebook channel).
     */
    public boolean isAdEnabled() {
        return (primaryConfig & AD_ENABLED) != 0 && providerFactory != null;
    }

    public int getListAdCount() {
        return isAdEnabled() && (primaryConfig & LIST_ADS) != 0 ? secondaryConfig : 0;
    }

    public String getDefaultAdType() {
        return platform;
    }

    public AdPlatformConfig getConfig() {
        return getDefaultConfig();
    }

    public AdPlatformConfig getDefaultConfig() {
        return getPlatformConfig(platform);
    }

    public AdPlatformConfig getPlatformConfig(String name) {
        return new AdPlatformConfig(name);
    }

    public AdPlatformConfig getProvider(String name) {
        return getPlatformConfig(name);
    }

    public SplashAd createSplashAd(String platform, String adUnitId) {
        return providerFactory.createSplashAd(platform, adUnitId);
    }

    public SplashAd createDefaultSplashAd(String platform) {
        return createSplashAd(platform, getPlatformConfig(platform).getPlacementId("splash"));
    }

    public BaseNativeAd createNativeAd(String platform, Activity activity, String adUnitId) {
        return providerFactory.createNativeAd(platform, activity, adUnitId);
    }

    public BaseNativeAdLoader createNativeListAdLoader(String platform, Activity activity, String adUnitId) {
        return providerFactory.createNativeAdLoader(platform, activity, adUnitId);
    }

    public BaseNativeAdLoader createNativeListAd(String platform, Activity activity, String adUnitId) {
        return createNativeListAdLoader(platform, activity, adUnitId);
    }

    public BaseNativeAdLoader createDefaultNativeListAd(Activity activity, String adUnitId) {
        return createNativeListAdLoader(platform, activity, adUnitId);
    }

    /**
     * Shows the popup native ad of the default platform in the container, or in a dialog of its
     * own when there is none; without a default platform it shows nothing.
     */
    public void show(Activity activity, RelativeLayout container) {
        if (!isAdEnabled() || (primaryConfig & POPUP_AD) == 0 || platform == null) {
            return;
        }
        ViewGroup adContainer = container;
        if (adContainer == null) {
            Dialog dialog = new Dialog(activity);
            adContainer = new FrameLayout(activity);
            dialog.setContentView(adContainer);
            dialog.show();
        }
        BaseNativeAd nativeAd = createNativeAd(platform, activity, getDefaultConfig().getPlacementId("native_popup"));
        nativeAd.setSource("popup");
        try {
            nativeAd.setNativeAdContainer(adContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        nativeAd.load();
        nativeAd.show();
    }
}
