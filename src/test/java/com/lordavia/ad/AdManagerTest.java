/*
 * Robolectric tests of the AdManager singleton, whose state comes from application setup and
 * carries over between calls. They check the active channel, whether ads are enabled, the default
 * ad type and the list ad count, and then build a MainActivity to confirm that loading a native ad
 * or showing the popup ad adds one child to a fresh container.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lordavia.ad.base.BaseNativeAd;
import com.lordavia.core.channel.ChannelInfo;
import com.lordavia.doutu.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The channel and configs that MyApp sets decide the ads.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * Runs before any setter is called, so these asserts read the defaults the application set up.
     */
    @Test
    public void theGoogleChannelShowsAdMobAdsMadeByTheFactory() throws Exception {
        AdManager adManager = AdManager.getInstance();
        assertTrue(ChannelInfo.getInstance().isGoogleChannel());
        assertTrue(adManager.isAdEnabled());
        assertEquals("admob", adManager.getDefaultAdType());
        assertEquals(15, adManager.getListAdCount());

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The placement id is looked up under "native_exit" in the default config; the container
        // is set and auto-show is turned on before load, and the assertion right after load
        // expects the ad view to be in the container already.
        BaseNativeAd ad = adManager.createNativeAd("admob", activity, adManager.getDefaultConfig().getPlacementId("native_exit"));
        ad.setNativeAdContainer(container);
        ad.setAutoShow(true);
        ad.load();
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void withoutADefaultPlatformAdsStayOnButThePopupAdShowsNone() {
        AdManager adManager = AdManager.getInstance();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        // Clearing the platform leaves ads enabled, but show adds nothing; setting it back makes
        // the same show call add one child.
        adManager.setPlatform(null);
        assertTrue(adManager.isAdEnabled());
        adManager.show(activity, container);
        assertEquals(0, container.getChildCount());
        adManager.setPlatform("admob");
        adManager.show(activity, container);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void theAdConfigBitsTurnAdsAndListAdsOnAndOff() {
        AdManager adManager = AdManager.getInstance();
        // The second argument to init is the ad config string, and setPrimaryConfig must be called
        // after each init to pass the new config to the manager: "1" enables ads but gives no list
        // ads, and "0" disables them.
        ChannelInfo.init("google_pro", "1");
        adManager.setPrimaryConfig(ChannelInfo.getInstance().getAdConfig());
        assertTrue(adManager.isAdEnabled());
        assertEquals(0, adManager.getListAdCount());

        ChannelInfo.init("google_pro", "0");
        adManager.setPrimaryConfig(ChannelInfo.getInstance().getAdConfig());
        assertFalse(adManager.isAdEnabled());
        assertEquals(0, adManager.getListAdCount());

        // Here only the channel checks are tested, so the config string is empty and
        // setPrimaryConfig is not called; the loader is created even with a null second argument.
        ChannelInfo.init("xiaomi_cn", "");
        assertTrue(ChannelInfo.getInstance().isXiaomiChannel());
        assertTrue(ChannelInfo.getInstance().useAdContainer());
        assertNotNull(adManager.createNativeListAdLoader("xiaomi", null, "unit"));
    }
}
