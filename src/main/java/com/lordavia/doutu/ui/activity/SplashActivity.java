/*
 * Shows a shimmering splash screen, asks for runtime permissions on some distribution channels,
 * shows a splash ad or waits, and then opens MainActivity. onCreate picks the path: on Android M
 * and later, outside the Facebook channel, requestStartPermissions runs and
 * onRequestPermissionsResult then leads to loadSplashAd, to the app settings screen, or straight
 * to MainActivity. Timed moves go through one main-thread handler: scheduleMain posts
 * goMainRunnable after 2 s when ads are off, and startAdTimeout posts adTimeoutRunnable after 5 s
 * once an ad is shown. goToMain is guarded by the launched flag, so only the first path to reach
 * it starts MainActivity. At the same time, initData fills the sticker tag database in the
 * background on first launch.
 */
package com.lordavia.doutu.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.lordavia.ad.base.SplashAd;
import com.lordavia.ad.AdManager;
import com.lordavia.core.CoreApplication;
import com.lordavia.core.channel.ChannelInfo;
import com.lordavia.core.view.SkipCounterView;
import com.lordavia.doutu.R;
import com.lordavia.doutu.config.StickerConfig;
import com.lordavia.doutu.config.Constants;
import com.lordavia.doutu.db.PicDao;
import com.lordavia.doutu.bean.PicTag;
import com.lordavia.doutu.util.AsyncTaskUtils;
import com.lordavia.doutu.util.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SplashActivity extends AppCompatActivity {
    /**
     * Assigned only when ads are enabled and otherwise stays null, which adTimeoutRunnable checks
     * before touching it.
     */
    private SplashAd adLoader;
    private ShimmerFrameLayout shimmerLayout;
    private SkipCounterView skipCounter;
    private PicDao picTagStore;
    private SharedPreferences prefs;
    /**
     * Bound to the main looper so every delayed runnable runs on the UI thread; onDestroy clears
     * all of its pending callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed = false;
    /**
     * Set by the first goToMain call, so later calls from the timer, the timeout or the permission
     * result do nothing.
     */
    private boolean launched = false;
    private Runnable goMainRunnable = new Runnable() {
        @Override
        public void run() {
            goToMain();
        }
    };
    /**
     * Fires 5 s after an ad is shown; if the ad has not been cancelled by then, it drops any
     * pending main timer and leaves for MainActivity.
     */
    private Runnable adTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (adLoader != null && !adLoader.isCancelled()) {
                cancelMainTimer();
                goToMain();
            }
        }
    };

    /**
     * Removes any earlier goMainRunnable first, so a second call restarts the delay instead of
     * queuing two launches.
     */
    private void scheduleMain(long delayTime) {
        cancelMainTimer();
        handler.postDelayed(goMainRunnable, delayTime);
    }

    /**
     * An empty result array returns true, since no entry in it is denied.
     */
    private boolean allPermissionsGranted(@NonNull int[] grantResults) {
        for (int gr : grantResults) {
            // Fails as soon as one permission has been denied.
            if (gr == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The "hasLoadData" flag is written only in onPostExecute, after loadPicTags has returned, so
     * if the process dies mid-import the next launch runs the import again.
     */
    private void initData() {
        picTagStore = PicDao.getInstance(this);
        prefs = getSharedPreferences(Constants.DEFAULT_PREFIX, MODE_PRIVATE);
        boolean hasRecorded = prefs.getBoolean("hasLoadData", false);
        if (!hasRecorded) {
            // 第一次启动，加载数据到数据库
            AsyncTaskUtils.execute(new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    loadPicTags();
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    prefs.edit().putBoolean("hasLoadData", true).apply();
                }
            });
        }
    }

    /**
     * The "pic" object maps asset folder names to arrays of tag objects, and entry i is paired
     * with the i-th file that getAssets().list returns for "pic/<key>", so the JSON order and the
     * folder listing order must line up. Example: key "cat", i = 2 gives position 2, type 0 and
     * path "pic/cat/" + fileList[2].
     */
    private void loadPicTags() {
        String picJson = StickerConfig.stickerJson;
        JSONObject picGroups = JSON.parseObject(picJson).getJSONObject("pic");
        Iterator<String> it = picGroups.keySet().iterator();
        while (it.hasNext()) {
            List<PicTag> picTags = new ArrayList<PicTag>();
            String key = it.next();
            JSONArray resources = picGroups.getJSONArray(key);
            // 获取文件夹中的所有图片
            try {
                String[] fileList = getAssets().list("pic/" + key);
                for (int i = 0; i < resources.size(); i++) {
                    JSONObject object = resources.getJSONObject(i);
                    PicTag picTag = JSON.parseObject(object.toJSONString(), PicTag.class);
                    String path = "pic/" + key + File.separator + fileList[i];
                    picTag.setPosition(i);
                    picTag.setType(0);
                    picTag.setPath(path);
                    picTags.add(picTag);
                    picTagStore.insertTag(key, picTag);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Facebook channel shows a native splash ad from the facebook provider in a LinearLayout
     * container, while other channels use the configured splash platform in a RelativeLayout
     * container. Either way, the 5 s timeout starts right after show.
     */
    private void loadSplashAd() {
        AdManager adManager = AdManager.getInstance();
        if (adManager.isAdEnabled()) {
            ViewGroup container;
            if (ChannelInfo.getInstance().isFacebookChannel()) {
                container = (LinearLayout) findViewById(R.id.ad_container);
                adLoader = adManager.createSplashAd("facebook", adManager.getProvider("facebook").getAdId("native_splash"));
            } else {
                container = (RelativeLayout) findViewById(R.id.splash_ad_container);
                adLoader = adManager.createDefaultSplashAd(adManager.getConfig().getSplashPlatform());
            }
            adLoader.registerListener(new SplashAd.SplashListener() {
            });
            adLoader.show(this, container);
            startAdTimeout();
        } else {
            scheduleMain(2000L);
        }
    }

    /**
     * Only onDestroy removes this callback, since it clears everything on the handler.
     */
    private void startAdTimeout() {
        handler.postDelayed(adTimeoutRunnable, 5000L);
    }

    private void cancelMainTimer() {
        handler.removeCallbacks(goMainRunnable);
    }

    /**
     * finish() after startActivity takes the splash off the back stack, and the fade animation
     * replaces the default transition.
     */
    private void goToMain() {
        if (!launched) {
            launched = true;
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }


    /**
     * Only the QQ channel (phone state, storage, fine location) and the Xiaomi channel (the first
     * two) ask for anything, and each permission is asked for only if it is not yet granted. With
     * nothing to ask, the ad loads at once; otherwise the answer arrives in
     * onRequestPermissionsResult under request code 1024.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStartPermissions() {
        List<String> permissions = new ArrayList<>();
        if (ChannelInfo.getInstance().isQqChannel()) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        } else if (ChannelInfo.getInstance().isXiaomiChannel()) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        if (permissions.size() == 0) {
            loadSplashAd();
        } else {
            String[] params = new String[permissions.size()];
            permissions.toArray(params);
            requestPermissions(params, 1024);
        }
    }

    /**
     * Returns true when a permission this channel needs is still missing and
     * shouldShowRequestPermissionRationale is false, which after a denial means the user chose not
     * to be asked again, so only the settings screen can grant it. Channels other than QQ and
     * Xiaomi always get false.
     */
    private boolean needsSettingsRedirect() {
        String perms[] = null;
        if (ChannelInfo.getInstance().isQqChannel()) {
            perms = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
        } else if (ChannelInfo.getInstance().isXiaomiChannel()) {
            perms = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        if (perms != null) {
            for (String perm : perms) {
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, perm);
                if (!showRationale && !PermissionUtils.hasPermission(this, perm)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts an activity in Settings App to allow the user to edit permissions for this app.
     * <p>
     * 在应用设置中启动一个activity允许用户编辑此应用的相关权限
     */
    void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
        // This path never reaches goToMain: the splash closes and the user is left in the settings
        // screen.
        finish();
    }

    /**
     * Back key events return true before super sees them, so Back cannot close the splash; every
     * other key gets the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        skipCounter = (SkipCounterView) findViewById(R.id.skipCounter1);

        // Runtime permissions exist from API 23 (M); below that, and on the Facebook channel, the
        // ad path starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !ChannelInfo.getInstance().isFacebookChannel()) {
            requestStartPermissions();
        } else {
            loadSplashAd();
        }
        // The first-launch import runs whichever path was taken above.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // A launch still pending would otherwise start MainActivity from this dead instance.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        // The shimmer stops here and restarts in onResume, so it runs only while the screen is in
        // the foreground.
        shimmerLayout.stopShimmerAnimation();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denial, or a different request code, skips the ad: the user goes to settings or
        // straight to MainActivity, as needsSettingsRedirect decides.
        if (requestCode == 1024 && allPermissionsGranted(grantResults)) {
            loadSplashAd();
        } else {
            if (needsSettingsRedirect()) {
                openAppSettings();
            } else {
                goToMain();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        shimmerLayout.startShimmerAnimation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // CoreApplication is told only when the application object is of that type.
        if (getApplication() instanceof CoreApplication) {
            ((CoreApplication) getApplication()).onSplashStarted();
        }
    }
}
