package com.lordavia.ad.base;

/**
 * Marker type of the listeners that an AdEventHolder keeps.
 */
public interface AdListener {

}
