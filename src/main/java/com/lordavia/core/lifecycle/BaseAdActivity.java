/*
 * Base activity that, on coming to the foreground, shows either the rate dialog or a native ad,
 * picked at random. onStop records the top task's package and calls markAsBackground when another
 * app is on top. onStart then takes exactly one path: after onActivityResult nothing is shown, on
 * entering the foreground the popup shows at once unless a camera app was on top, and otherwise a
 * pending interstitial schedules a delayed popup. None of this runs unless the application is a
 * CoreApplication.
 */
package com.lordavia.core.lifecycle;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import com.lordavia.ad.AdManager;
import com.lordavia.core.CoreApplication;
import com.lordavia.core.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * 基类Activity 增加评分对话框
 * 1.当应用在前台打开或首次启动时调用showPopupAd 显示评分对话框或广告
 * 2.处理和系统相机的交互 出现系统拍摄界面不回应评分对话框 当重新回到应用时再进行弹窗逻辑
 *
 */

public abstract class BaseAdActivity extends AppCompatActivity {

    private static final int DELAY_MILLIS = 1500;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pending deferred popup, kept so that onStart and onStop can cancel it; onStart removes the
     * old one before posting, so at most one is queued per activity.
     */
    private DelayedPopupRunnable delayedPopup;
    private boolean returnedFromActivity = false;
    /**
     * Package of the top task as last read by isOtherAppOnTop during onStop; it stays null until
     * then.
     */
    private String topPackage;
    private Set<String> imageCaptureApps = null;

    private void log(String log) {
    }

    /**
     * Rechecks that an activity is started, because this can run after a delay. nextInt(2) yields
     * 0 or 1, so an unrated app shows the rate dialog about half the time; on 1, or once the app
     * is rated, it shows the native ad only if popups are enabled.
     */
    private void showPopupAd() {
        if(!((CoreApplication)this.getApplication()).isActivityStarted()) {
            log("show RateDialog or show interstitial Ad canceled because activity stopped ");
        } else {
            log("show RateDialog or show interstitial Ad");
            Random random = new Random();
            int randomNumber = random.nextInt(2);
            if (randomNumber == 0 && !AppUtils.isAppRated(this)) {
                this.showRateDialog();
            } else if (((CoreApplication)this.getApplication()).isPopupEnabled()) {
                this.showNativeAd();
            }
        }
    }

    private final class DelayedPopupRunnable implements Runnable {
        @Override
        public void run() {
            // showPopupAd casts the application to CoreApplication, so the type is checked first.
            if (BaseAdActivity.this.getApplication() != null && BaseAdActivity.this.getApplication() instanceof CoreApplication)
                BaseAdActivity.this.showPopupAd();
        }
    }

    /**
     * Answers only for the package that isOtherAppOnTop last recorded; before any onStop,
     * topPackage is null and this returns false. A package is collected only when its resolved
     * filter declares the image capture action, and the set is built once per activity instance.
     */
    private boolean isCameraAppOnTop() {
        if (null == imageCaptureApps) {
            imageCaptureApps = new HashSet<>();
            PackageManager pm = getPackageManager();
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            List<ResolveInfo> resolvedIntentActivities = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
            ActivityInfo info;
            for (ResolveInfo resolveInfo : resolvedIntentActivities) {
                info = resolveInfo.activityInfo;
                IntentFilter filter = resolveInfo.filter;
                if (filter != null && filter.hasAction("android.media.action.IMAGE_CAPTURE")) {
                    String packageName = info.packageName;
                    imageCaptureApps.add(packageName);
                }
            }
        }
        return topPackage != null && imageCaptureApps.contains(topPackage);
    }

    /**
     * Show the rate dialog.
     */
    protected void showRateDialog() {
        AppUtils.showRateDialog(new WeakReference<Context>(this));
    }

    /**
     * Container for the native ad, null by default
     *
     * @return
     */
    protected RelativeLayout getAdContainer() {
        return null;
    }

    protected void showNativeAd() {
        AdManager.getInstance().show(this, getAdContainer());
    }

    /**
     * Try to detect if other app is staying in the foreground.
     *
     * @return true if other app is on top.
     */
    protected boolean isOtherAppOnTop() {
        // Also stores the top package for isCameraAppOnTop. If getRunningTasks throws
        // SecurityException or returns nothing, this returns false and leaves topPackage
        // unchanged.
        boolean isOtherAppOnTop = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> info = null;
        try {
            info = am.getRunningTasks(1);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (info != null && !info.isEmpty()) {
            topPackage = info.get(0).topActivity.getPackageName();
            isOtherAppOnTop = !topPackage.equals(getPackageName());
        }
        return isOtherAppOnTop;
    }

    /**
     * 不论resultCode如何 都标记为从其他界面返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result, even a cancel, counts as a return, so the next onStart skips the popup.
        returnedFromActivity = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!(this.getApplication() instanceof CoreApplication))
            return;
        CoreApplication application = (CoreApplication) getApplication();
        boolean needPopup = false;
        application.onForeground();

        if (application.isInterstitialPending()) {
            needPopup = true;
        }
        boolean enteringForeground = application.isEnteringForeground();
        if (enteringForeground) {
            application.onEnterForeground();
        }

        // The branches are exclusive and checked in priority order: a return from another activity
        // first, then entering the foreground, then a pending interstitial. For example, coming
        // back from the camera with a result shows no popup even when the app is entering the
        // foreground.
        if (returnedFromActivity) {
            application.onReturnFromActivity();
        } else if (enteringForeground) {
            log("planA entry foreground");
            if (!isCameraAppOnTop()) {
                showPopupAd();
            }
        } else if (needPopup) { // 需要评分 尝试延时
            // An interstitial that was already requested uses up this start: the flag is cleared
            // and no popup is scheduled.
            if (application.isInterstitialAdRequested()) {
                log("planB isInterstitialAdRequested : true ");
                application.setInterstitialAdRequested(false);
            } else {
                // 尝试延时
                log("planB try to delay popup rate or ad ");
                // Removing the earlier runnable first keeps a single deferred popup queued; it
                // fires after 1500 ms on the main looper.
                if (null != delayedPopup)
                    handler.removeCallbacks(delayedPopup);
                delayedPopup = new DelayedPopupRunnable();
                handler.postDelayed(delayedPopup, DELAY_MILLIS);
            }
        }
        returnedFromActivity = false;

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!(this.getApplication() instanceof CoreApplication))
            return;
        CoreApplication application = (CoreApplication) getApplication();
        if (application.isPopupEnabled()) {
            if (isOtherAppOnTop()) {
                log("canMarkAsBackground and entry background ");
                application.markAsBackground();
            } else { // 仍运行于前台中 停掉延时
                // The app is still in front: if isActivityStarted holds, the application is told
                // the top activity stopped, and any deferred popup is cancelled and dropped.
                if (application.isActivityStarted()) { // 当前是最后一个
                    log("planB last topMostActivityStopped try to reset delay runnable");
                    application.onTopMostActivityStopped();
                    if (null != delayedPopup) {
                        handler.removeCallbacks(delayedPopup);
                        delayedPopup = null;
                    }
                }
            }
        }
    }
}
