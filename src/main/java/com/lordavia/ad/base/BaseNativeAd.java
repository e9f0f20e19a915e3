/*
 * Base for a native ad drawn into a caller-supplied container; load, show and release are empty
 * hooks for subclasses to fill. Construction logs a "native" event and marks the ad loaded before
 * any load runs. It fetches ConnectivityManager only when the activity is non-null, and otherwise
 * leaves both that field and context null.
 */
package com.lordavia.ad.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class BaseNativeAd extends AdStateBase implements NativeAdCallback {

    protected Context context;
    protected String adUnitId;
    protected ConnectivityManager connectivityManager;
    /**
     * Held weakly so the ad does not keep the view alive; get() can return null once the view has
     * been collected.
     */
    protected WeakReference<ViewGroup> containerRef;
    protected int adSize;
    protected boolean autoShow;

    public BaseNativeAd(Activity activity, String adUnitId) {
        this.context = activity;
        this.adUnitId = adUnitId;
        logEvent("native");
        setLoaded(true);
        if(null != activity)
        	connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        
    }

    /**
     * Rejects null by throwing instead of storing it, so containerRef never wraps a null
     * container.
     */
    public void setNativeAdContainer(ViewGroup nativeAdContainer) throws Exception {
        if(null == nativeAdContainer) {
            throw new Exception("mNativeAdContainer is null, you need setNativeAdContainer");
        }
        this.containerRef = new WeakReference<>(nativeAdContainer);
    }

    public void load() {
    }

    /**
     * Width of the ad in dp, for networks that render it at a fixed size.
     */
    public void setAdSize(int adSize) {
        this.adSize = adSize;
    }

    /**
     * When set, the ad shows itself as soon as it has loaded.
     */
    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    private String adTag;
	public void setAdTag(String tag) {
		adTag = tag;
	}
    
    public void show() {
    }

    public void release() {
    }
}
