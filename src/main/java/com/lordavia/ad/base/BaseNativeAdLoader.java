/*
 * Base for loaders that place native ads into a container: construction logs a "native" event and,
 * for a non-null activity, fetches ConnectivityManager. Here showInContainer only sets the shown
 * flag, and release is an empty hook for subclasses.
 */
package com.lordavia.ad.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

public abstract class BaseNativeAdLoader extends AdStateBase implements NativeAdLoadCallback {

    protected Context context;
    protected NativeAdCallback.NativeAdListener listener;
    protected String adUnitId;
    protected ConnectivityManager connectivityManager;
    private int timeoutSeconds = 10;

    public BaseNativeAdLoader(Activity activity, String adUnitId) {
        this.context = activity;
        this.adUnitId = adUnitId;
        logEvent("native");
        if(null != activity) 
        	connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void showInContainer(ViewGroup container, int layoutId) {
        shown = true;
    }

    /**
     * Receive ad callback
     * @param listener ad callback
     */
    public void registerListener(NativeAdCallback.NativeAdListener listener) {
        // Keeps a single listener: each call replaces the previous one, and passing null clears
        // it.
        this.listener = listener;
    }

    public void release() {
    }

 
    private String adTag;
	public void setAdTag(String tag) {
		adTag = tag;
	}
    
    
}
