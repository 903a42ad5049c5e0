package com.adsdk.core;

import android.os.Bundle;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.constants.AdEvents;

/**
 * Sends the impression revenue to the trackers beyond AdLogger: Firebase's ad_impression when
 * enabled.
 */
public class TrackerHub {
    private static final TrackerHub instance = new TrackerHub();

    public static TrackerHub getInstance() {
        return instance;
    }

    public void track(String event, Bundle params) {
        if (AdEvents.EVENT_AD_IMPRESSION_REVENUE.equals(event)
                && OxAdSdkManager.getInstance().isLogFirebaseAdImpressionEvent()) {
            AnalyticsLogger.logAdImpression(params);
        }
    }
}
