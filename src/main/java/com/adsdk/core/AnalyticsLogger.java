/*
 * Sends analytics events to Firebase Analytics and, through AdjustTracker, to Adjust. logEvent
 * takes the SDK manager's context and hands it to logEventToAll, which calls logEventToFirebase
 * and then sendToAdjust. logAdImpression works on its own: it copies a revenue Bundle into
 * Firebase's ad_impression parameter names and sends it only to Firebase.
 */
package com.adsdk.core;

import android.content.Context;
import android.os.Bundle;

import com.adsdk.android.ads.OxAdSdkManager;
import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class AnalyticsLogger {

    public static void logEvent(String eventName, Bundle params) {
        logEventToAll(OxAdSdkManager.getInstance().getContext(), eventName, params);
    }

    public static void logEventToAll(Context context, String eventName, Bundle params) {
        // With no context nothing is sent anywhere, not even to Adjust, which doesn't need one.
        if(context==null)
            return;

        // Passing the application context keeps FirebaseAnalytics from holding on to an Activity.
        logEventToFirebase(context.getApplicationContext(), eventName, params);
        sendToAdjust(eventName, params);

    }

    public static void logEventToFirebase(Context appContext, String eventName, Bundle params) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
            // The Adjust id property is synced before each Firebase event. Any failure here is
            // printed and swallowed, so sendToAdjust still runs.
            KeywordsManager.getInstance().syncAdjustIdProperty();
            firebaseAnalytics.logEvent(eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logAdImpression(final Bundle params){
        try{
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(OxAdSdkManager.getInstance().getContext());
            Bundle firebaseBundle = new Bundle();
            firebaseBundle.putString("ad_platform", params.getString("ad_platform"));
            // Keys are renamed, for example networkName becomes ad_source. A missing "revenue" key
            // gives a value of 0.0, and a missing string gives null.
            firebaseBundle.putString("ad_source", params.getString("networkName"));
            firebaseBundle.putString("ad_format", params.getString("adformat"));
            firebaseBundle.putString("ad_unit_name", params.getString("adUnitIdentifier"));
            firebaseBundle.putDouble("value", params.getDouble("revenue"));
            firebaseBundle.putString("currency", "USD");
            firebaseAnalytics.logEvent("ad_impression", firebaseBundle);
        }catch(Throwable e){
            AdLog.logDebugTagged("onTrackEvent error: ", e.getMessage());
        }

    }

    public static void sendToAdjust(String eventName, Bundle params) {
        AdjustTracker.trackAnalyticsEvent(eventName, params);
    }
}
