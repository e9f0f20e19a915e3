/*
 * Robolectric tests that drive SplashActivity through its start: the first-start import of picture
 * tags into PicDao, the timed hand-off to MainActivity with and without a splash ad, a
 * channel-specific ad, and the runtime-permission flow of the qq channel. Each test begins with
 * FreshApp.reset(). Time runs on the main looper's clock. launch() waits for the import flag,
 * probeAt() posts a runnable that records what had been started just before a deadline, and
 * runTo()/advance() move the clock on. Started activities are then read from the activity's shadow
 * with next().
 */
package com.lordavia.doutu.ui.activity;

import com.lordavia.doutu.FreshApp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lordavia.ad.AdManager;
import com.lordavia.core.channel.ChannelInfo;
import com.lordavia.doutu.R;
import com.lordavia.doutu.bean.PicTag;
import com.lordavia.doutu.config.Constants;
import com.lordavia.doutu.config.StickerConfig;
import com.lordavia.doutu.db.PicDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Requested and answered in this order in the qq test, whose result arrays are indexed the
     * same way.
     */
    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String MAIN = MainActivity.class.getName();
    private long t0;
    /**
     * Begins as a non-empty marker, so assertEquals("", seen) also fails if the probe never ran.
     */
    private String seen = "probe did not run";

    @Before
    public void resetSingletons() throws Exception {
        FreshApp.reset();
    }

    /** Starts the splash and waits (at most 5 s) until the first-start import has set its flag. */
    private SplashActivity launch() throws Exception {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SharedPreferences p = a.getSharedPreferences(Constants.DEFAULT_PREFIX, Activity.MODE_PRIVATE);
        // At most 100 rounds of 50 ms, about 5 s of real time: sleeping gives the import time to
        // run, and idle() runs whatever is then due on the main looper.
        for (int i = 0; i < 100 && !p.getBoolean("hasLoadData", false); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the flag is still unset after the last round.
        assertTrue(p.getBoolean("hasLoadData", false));
        return a;
    }

    /**
     * setup() itself moves the clock about 2 s on (the shimmer animation's frames), so what the
     * app has started by `ms` after onCreate is noted by a probe posted before the launch.
     */
    private void probeAt(long ms) {
        t0 = SystemClock.uptimeMillis();
        // The probe only peeks, so it takes no intent off the started list; "" means nothing had
        // been started by t0 + ms.
        new Handler(Looper.getMainLooper()).postAtTime(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            seen = i == null ? "" : i.getComponent().getClassName();
        }, t0 + ms);
    }

    private void runTo(long ms) {
        // Advances by what is left to t0 + ms, e.g. t0 = 100, now 2400, ms = 5000 gives 2700;
        // max(0, …) keeps an overshot target from going negative.
        advance(Math.max(0, t0 + ms - SystemClock.uptimeMillis()));
    }

    private static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Takes the next started intent off the list, or gives null when none is left.
        return i == null ? null : i.getComponent().getClassName();
    }

    private static String texts(ViewGroup g) {
        // "" for an empty container; otherwise the first child must be a TextView.
        return g.getChildCount() == 0 ? "" : ((TextView) g.getChildAt(0)).getText().toString();
    }

    private static int adViews(Activity a) {
        return ((ViewGroup) a.findViewById(R.id.splash_ad_container)).getChildCount();
    }

    @Test
    public void firstLaunchImportsOneTagRowPerPictureOnlyOnce() throws Exception {
        SplashActivity a = launch();
        PicDao dao = PicDao.getInstance(a);
        JSONObject pic = JSON.parseObject(StickerConfig.stickerJson).getJSONObject("pic");
        for (String group : StickerConfig.picNames) {
            JSONArray tags = pic.getJSONArray(group);
            // The i-th JSON entry of a group is checked against the i-th file of the asset
            // listing, so this relies on the two orders matching.
            String[] files = a.getAssets().list("pic/" + group);
            // One row per JSON entry of the group.
            assertEquals(tags.size(), dao.getPaths(group).size());
            for (int i = 0; i < tags.size(); i++) {
                JSONObject e = tags.getJSONObject(i);
                PicTag t = dao.getTagByPath(group, "pic/" + group + "/" + files[i]);
                assertEquals(i, t.getPosition());
                // Imported rows get type 0, and their three tags concatenated must equal the JSON
                // entry's.
                assertEquals(0, t.getType());
                assertEquals(e.getString("tag1") + e.getString("tag2") + e.getString("tag3"),
                        t.getTag1() + t.getTag2() + t.getTag3());
            }
        }
        // The flag is already set in the preferences, so this launch returns at once; the ten
        // extra rounds, about 500 ms, give any repeated import time to add rows before the counts
        // are compared again.
        launch();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (String group : StickerConfig.picNames) {
            assertEquals(pic.getJSONArray(group).size(), dao.getPaths(group).size());
        }
    }

    @Test
    public void adsOnShowSplashAdAndOpenMainOnceAfterFiveSecondsBackSwallowed() throws Exception {
        probeAt(4999);
        SplashActivity a = launch();
        assertEquals(1, adViews(a));
        // Both halves of Back are consumed, and the splash stays open.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(a.isFinishing());
        runTo(5000);
        // Nothing by 4999 ms, MainActivity by 5000 ms: the hand-off lands on the 5 s mark.
        assertEquals("", seen);
        assertEquals(MAIN, next(a));
        assertTrue(a.isFinishing());
        advance(10000);
        // Ten more seconds bring no second start.
        assertNull(next(a));
    }

    @Test
    public void facebookChannelWithoutDefaultPlatformShowsItsSplashAdThenMain() throws Exception {
        ChannelInfo.init("facebook", "");
        AdManager.getInstance().setPlatform(null);
        probeAt(4999);
        SplashActivity a = launch();
        ViewGroup ad = a.findViewById(R.id.ad_container);
        // The message argument shows the actual text when the check fails.
        assertTrue(texts(ad), texts(ad).contains("facebook"));
        runTo(5000);
        assertEquals("", seen);
        assertEquals(MAIN, next(a));
    }

    @Test
    public void adsOffOpenMainAfterTwoSeconds() throws Exception {
        // With primary config 0 no ad view is added and the hand-off comes at 2 s, again checked
        // one millisecond early and on time.
        AdManager.getInstance().setPrimaryConfig(0);
        probeAt(1999);
        SplashActivity a = launch();
        assertEquals(0, adViews(a));
        runTo(2000);
        assertEquals("", seen);
        assertEquals(MAIN, next(a));
        advance(10000);
        assertNull(next(a));
    }

    @Test
    public void qqChannelAsksPermissionsThenSettingsMainOrAd() throws Exception {
        ChannelInfo.init("qq", "");
        SplashActivity denied = launch();
        ShadowActivity.PermissionsRequest req = shadowOf(denied).getLastRequestedPermission();
        assertEquals(1024, req.requestCode);
        assertEquals(Arrays.asList(PERMS), Arrays.asList(req.requestedPermissions));
        shadowOf(denied).clearNextStartedActivities();
        // Six seconds without an answer start nothing, longer than the 5 s ad delay of the other
        // tests.
        advance(6000);
        assertNull(shadowOf(denied).getNextStartedActivity());
        // -1 is PackageManager.PERMISSION_DENIED for each of the three permissions.
        int[] no = {-1, -1, -1};
        denied.onRequestPermissionsResult(1024, PERMS, no);
        Intent settings = shadowOf(denied).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Denied with no rationale opens this app's details page in Settings and closes the
        // splash.
        assertEquals("package:" + denied.getPackageName(), settings.getDataString());
        assertTrue(denied.isFinishing());

        SplashActivity rationale = launch();
        shadowOf(rationale).clearNextStartedActivities();
        for (String p : PERMS) {
            shadowOf(rationale.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        // The same denial with a rationale to show goes straight to MainActivity.
        rationale.onRequestPermissionsResult(1024, PERMS, no);
        assertEquals(MAIN, next(rationale));

        SplashActivity granted = launch();
        shadowOf(granted).clearNextStartedActivities();
        // new int[3] is all zeros, PERMISSION_GRANTED, after which the ad shows and MainActivity
        // follows 5 s later.
        granted.onRequestPermissionsResult(1024, PERMS, new int[3]);
        assertEquals(1, adViews(granted));
        advance(5000);
        assertEquals(MAIN, next(granted));
    }
}
