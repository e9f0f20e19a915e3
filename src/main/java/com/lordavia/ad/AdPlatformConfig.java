package com.lordavia.ad;

/**
 * The ad units of one platform. A unit id is the platform and the slot, e.g. "admob_native_list".
 */
public class AdPlatformConfig {

    private final String platform;

    AdPlatformConfig(String platform) {
        this.platform = platform;
    }

    public String getPlacementId(String slot) {
        return platform + "_" + slot;
    }

    public String getAdId(String slot) {
        return getPlacementId(slot);
    }

    public String getNativeListPlacementId() {
        return getPlacementId("native_list");
    }

    public String getSplashPlatform() {
        return platform;
    }
}
