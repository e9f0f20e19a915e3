package com.lordavia.ad.base;

/**
 * Marker type that every native ad loader implements.
 */
public interface NativeAdLoadCallback {

}
