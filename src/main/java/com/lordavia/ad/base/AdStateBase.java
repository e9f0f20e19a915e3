/*
 * Adds load state to ad sources: priority, a load state code, shown and loaded flags, a 30-second
 * expiry and a last load time.
 */
package com.lordavia.ad.base;

public abstract class AdStateBase extends AdSourceBase {

    protected int priority = 2;
    private int loadState = 0;
    protected boolean shown = false;

    private boolean loaded = false;

    private long expireMillis = 30000L;
    private long lastLoadTime = 0;


    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

}
