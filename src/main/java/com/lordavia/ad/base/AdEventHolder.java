/*
 * Base for ad objects that collects listeners and forwards event and source names to one
 * StatsTracker. The tracker is created lazily by whichever of setSource or logEvent runs first,
 * and both then write to that same instance.
 */
package com.lordavia.ad.base;

import com.lordavia.ad.StatsTracker;

import java.util.ArrayList;
import java.util.List;

public abstract class AdEventHolder {

    protected List<AdListener> listeners;
    protected StatsTracker statsHelper;

    /**
     *
     * @param listener custom listener
     * @Deprecated  use {@link #addListener(AdListener)}
     */
    @Deprecated
    public void registerListener(AdListener listener) {
    	addListener(listener);
    }

    /**
     * Creates the list on the first call even when listener is null; null listeners are skipped,
     * while duplicates are kept.
     */
    public void addListener(AdListener listener) {
        if(null == listeners) {
            listeners = new ArrayList<>();
        }
        if(null != listener) {
            listeners.add(listener);
        }
    }

    /**
     * 广告来源
     *
     * @param sourceName source name
     */
    public void setSource(String sourceName) {
        if(null == statsHelper) {
            statsHelper = new StatsTracker();
        }
        statsHelper.setSource(sourceName);
    }

    /**
     * 事件名 ad type
     * @param event eg: splash/native
     */
    public void logEvent(String event) {
        if(null == statsHelper) {
            statsHelper = new StatsTracker();
        }
        statsHelper.logEvent(event);
    }

}
