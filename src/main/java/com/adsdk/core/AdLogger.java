/*
 * Builds the parameter Bundle for each ad lifecycle event and funnels those events through
 * logEvent. logEvent looks up the event's level and drops the event when that level is above the
 * remote log level. Otherwise it counts the event and hands the same Bundle to AnalyticsLogger and
 * then to the host's AdEventCallback. The only shared state is the per-level counter map, read
 * back through getFrequency. Each typed helper starts from one of the two adParams builders and
 * adds its own fields, while the memory limit helper writes only to AdLog.
 */
package com.adsdk.core;

import android.os.Bundle;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.constants.AdEvents;
import com.adsdk.android.ads.constants.EventLevel;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one event logger: Firebase and Adjust through AnalyticsLogger, then the host's
 * AdEventCallback. An event listed in AdEvents.eventLevelMap is sent only while its level is
 * within the remote log level; other events (ad value, host events) have no level and are always
 * sent.
 */
public abstract class AdLogger {

    /**
     * Events sent so far in this process, counted per EventLevel (NONE for events without one).
     */
    private static final Map<Integer, Integer> frequencies = new ConcurrentHashMap<>();

    public static void logEvent(String event, Bundle params) {
        int level = getEventLevel(event);
        // Higher numbers are more detailed: with a remote log level of 2, an event at level 3
        // returns here and one at level 2 goes on. getLogLevel is called on every event, so this
        // check never uses a level saved from an earlier call.
        if (level > OxRemoteConfigHelper.getLogLevel()) {
            return;
        }
        // Counted only after passing the filter, so getFrequency reports sent events, not
        // attempted ones; merge on the ConcurrentHashMap adds 1 atomically even when several
        // threads log at once.
        frequencies.merge(level, 1, Integer::sum);
        AnalyticsLogger.logEvent(event, params);
        // The callback is optional, and without one the event still reaches AnalyticsLogger; both
        // receivers get the same Bundle instance.
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        if (callback != null) {
            callback.onTrackEvent(event, params);
        }
    }

    /**
     * Number of events of the given EventLevel sent in this process.
     */
    public static int getFrequency(int level) {
        // A level that has never been sent has no key, so null maps to 0.
        Integer count = frequencies.get(level);
        return count == null ? 0 : count;
    }

    private static int getEventLevel(String event) {
        // Linear scan over every level's list, where the first entry whose list holds the event
        // decides the level; an event listed under two levels gets whichever entry the map yields
        // first.
        for (Map.Entry<Integer, List<String>> entry : AdEvents.eventLevelMap.entrySet()) {
            if (entry.getValue().contains(event)) {
                return entry.getKey();
            }
        }
        // Events found in no list, such as ad value or host events, get NONE, which still goes
        // through the same comparison in logEvent.
        return EventLevel.NONE;
    }

    /**
     * Fields common to every ad event; the SDK version and network state are read from
     * OxAdSdkManager on each call, so each event carries the state at the moment it is logged.
     */
    private static Bundle adParams(String format, String adUnitId, String placement) {
        Bundle params = new Bundle();
        params.putString(AdEvents.PARAM_AD_FORMAT, format);
        params.putString(AdEvents.PARAM_AD_UNIT_ID, adUnitId);
        params.putString(AdEvents.PARAM_PLACEMENT, placement);
        params.putString(AdEvents.PARAM_VERSION, OxAdSdkManager.getInstance().getSdkVersion());
        params.putInt(AdEvents.PARAM_NETWORK_STATE, AppUtils.getNetworkState(OxAdSdkManager.getInstance().getContext()));
        return params;
    }

    /**
     * Adds the loaded-ad details on top of the five common fields, ten in all, for the events that
     * have a loaded ad to describe.
     */
    private static Bundle adParams(String format, String adUnitId, String placement, String adSize, String networkName,
                                   String waterfallName, int networkResponses, String creativeId) {
        Bundle params = adParams(format, adUnitId, placement);
        params.putString(AdEvents.PARAM_SIZE, adSize);
        params.putString(AdEvents.PARAM_NETWORK_NAME, networkName);
        params.putString(AdEvents.PARAM_WATERFALL_NAME, waterfallName);
        params.putInt(AdEvents.PARAM_NETWORK_RESPONSES, networkResponses);
        params.putString(AdEvents.PARAM_CREATIVE_ID, creativeId);
        return params;
    }

    public static void logAdLoadRequest(String format, String adUnitId, String placement) {
        logEvent(AdEvents.EVENT_AD_REQUEST, adParams(format, adUnitId, placement));
    }

    public static void logAdLoaded(String format, String adUnitId, String placement, long loadedDuration, String adSize,
                                   String networkName, String waterfallName, int networkResponses, long latencyMillis,
                                   String creativeId, double revenue) {
        Bundle params = adParams(format, adUnitId, placement, adSize, networkName, waterfallName, networkResponses, creativeId);
        params.putLong(AdEvents.PARAM_LOADED_DURATION, loadedDuration);
        params.putLong(AdEvents.PARAM_LATENCY_MILLIS, latencyMillis);
        params.putDouble(AdEvents.PARAM_REVENUE, revenue);
        logEvent(AdEvents.EVENT_AD_LOADED, params);
    }

    public static void logAdLoadFailed(String format, String adUnitId, String placement, String error, long failedDuration) {
        Bundle params = adParams(format, adUnitId, placement);
        params.putString(AdEvents.PARAM_ERROR, error);
        params.putLong(AdEvents.PARAM_FAILED_DURATION, failedDuration);
        logEvent(AdEvents.EVENT_AD_FAILED, params);
    }

    public static void logAdDisplayed(String format, String adUnitId, String placement, String adSize, String networkName,
                                      String waterfallName, int networkResponses, long latencyMillis, String creativeId,
                                      double revenue) {
        Bundle params = adParams(format, adUnitId, placement, adSize, networkName, waterfallName, networkResponses, creativeId);
        params.putLong(AdEvents.PARAM_LATENCY_MILLIS, latencyMillis);
        params.putDouble(AdEvents.PARAM_REVENUE, revenue);
        logEvent(AdEvents.EVENT_AD_IMPRESSION, params);
    }

    public static void logAdDisplayFailed(String format, String adUnitId, String placement, String adSize, String networkName,
                                          String waterfallName, int networkResponses, String creativeId, String error,
                                          long failedDuration) {
        Bundle params = adParams(format, adUnitId, placement, adSize, networkName, waterfallName, networkResponses, creativeId);
        params.putString(AdEvents.PARAM_ERROR, error);
        params.putLong(AdEvents.PARAM_FAILED_DURATION, failedDuration);
        logEvent(AdEvents.EVENT_AD_SHOW_FAILED, params);
    }

    public static void logAdClicked(String format, String adUnitId, String placement, String adSize, String networkName,
                                    String waterfallName, int networkResponses, String creativeId, double revenue) {
        Bundle params = adParams(format, adUnitId, placement, adSize, networkName, waterfallName, networkResponses, creativeId);
        params.putDouble(AdEvents.PARAM_REVENUE, revenue);
        logEvent(AdEvents.EVENT_AD_CLICK, params);
    }

    public static void logAdClosed(String format, String adUnitId, String placement, String adSize, String networkName,
                                   String waterfallName, int networkResponses, long latencyMillis, String creativeId,
                                   double revenue, long showingDuration) {
        Bundle params = adParams(format, adUnitId, placement, adSize, networkName, waterfallName, networkResponses, creativeId);
        params.putLong(AdEvents.PARAM_LATENCY_MILLIS, latencyMillis);
        params.putDouble(AdEvents.PARAM_REVENUE, revenue);
        params.putLong(AdEvents.PARAM_SHOWING_DURATION, showingDuration);
        logEvent(AdEvents.EVENT_AD_CLOSE, params);
    }

    public static void logShowAdInvoked(String format, String adUnitId, String placement, String limitation) {
        Bundle params = adParams(format, adUnitId, placement);
        params.putString(AdEvents.PARAM_LIMITATION, limitation);
        logEvent(AdEvents.EVENT_AD_SHOW, params);
    }

    /**
     * Takes only the network name and creative id, so it uses the short builder and sets those two
     * itself instead of the full overload.
     */
    public static void logAdShow(String format, String adUnitId, String placement, String networkName, String creativeId) {
        Bundle params = adParams(format, adUnitId, placement);
        params.putString(AdEvents.PARAM_NETWORK_NAME, networkName);
        params.putString(AdEvents.PARAM_CREATIVE_ID, creativeId);
        logEvent(AdEvents.EVENT_AD_SHOWING, params);
    }

    public static void logAdGottenCredit(String format, String adUnitId, String placement, String adSize, String networkName,
                                         String waterfallName, int networkResponses, String creativeId, double revenue) {
        Bundle params = adParams(format, adUnitId, placement, adSize, networkName, waterfallName, networkResponses, creativeId);
        params.putDouble(AdEvents.PARAM_REVENUE, revenue);
        logEvent(AdEvents.EVENT_AD_GOTTEN_CREDIT, params);
    }

    /**
     * AdEvents names no event for this; the caller reports the refused show on its own path.
     */
    public static void logMemoryLimitReached(String format, String adUnitId, String placement) {
        // Goes to AdLog only, not through logEvent, so it is neither counted in frequencies nor
        // seen by AnalyticsLogger or the host callback.
        AdLog.logWarningTagged(format, "Memory limit reached, " + adUnitId + " not shown at " + placement);
    }
}
