// Stand-in for the Adjust SDK, written for this project; only the members the project calls.
// Events and ad revenue are logged through android.util.Log and kept in memory.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    private static final AdjustInstance defaultInstance = new AdjustInstance();
    public static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    public static final List<AdjustAdRevenue> trackedAdRevenues = new ArrayList<>();

    public static AdjustInstance getDefaultInstance() {
        return defaultInstance;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event.eventToken + " revenue=" + event.revenue + " " + event.callbackParameters);
        trackedEvents.add(event);
    }

    public static synchronized void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i("Adjust", "trackAdRevenue " + adRevenue.source + " " + adRevenue.revenue + " " + adRevenue.currency);
        trackedAdRevenues.add(adRevenue);
    }
}
