/*
 * Declares NativeAdListener, the callback type that native ad loaders accept.
 */
package com.lordavia.ad.base;

public interface NativeAdCallback {

    interface NativeAdListener {

    }
}
