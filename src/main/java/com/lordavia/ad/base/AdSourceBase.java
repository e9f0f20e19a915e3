/*
 * Adds a retry limit, 2 by default, to the event holder.
 */
package com.lordavia.ad.base;

public abstract class AdSourceBase extends AdEventHolder {

	protected int retryLimit = 2;

}
