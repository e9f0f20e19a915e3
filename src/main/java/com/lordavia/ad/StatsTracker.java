package com.lordavia.ad;

import android.util.Log;

/**
 * Counts the ad events of one ad object and logs each with the source it was shown from.
 */
public class StatsTracker {

    private String source;
    private int eventCount;

    public void setSource(String source) {
        this.source = source;
    }

    public void logEvent(String event) {
        eventCount++;
        Log.d("StatsTracker", event + " #" + eventCount + " from " + source);
    }
}
