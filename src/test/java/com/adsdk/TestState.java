/*
 * Resets static state between Robolectric tests. It first nulls the static instance field of each
 * listed singleton by reflection. It then clears the recorded remote config values, Adjust events,
 * revenues and attribution, the APS flag, the MobileAds status, the GDPR preferences and the
 * AppLovin consent dialog state. Test classes call reset at the start of setUp, so every test
 * builds its singletons afresh.
 */
package com.adsdk;

import com.adjust.sdk.Adjust;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.consent.OxAdSdkConsentManager;
import com.adsdk.android.ads.gdpr.GdprPreferences;
import com.adsdk.core.AdMobSdkProvider;
import com.adsdk.core.AdViewConfigurator;
import com.adsdk.core.ApsAdHelper;
import com.adsdk.core.ConsentDialogHelper;
import com.adsdk.core.KeywordsManager;
import com.adsdk.core.LevelProvider;
import com.adsdk.core.MaxSdkProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Robolectric keeps static state between test classes: every test starts from a fresh library and stand-ins. */
public final class TestState {
    private TestState() {
    }

    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{OxAdSdkManager.class, MaxSdkProvider.class, AdMobSdkProvider.class,
                KeywordsManager.class, LevelProvider.class, AppLovinSdk.class, FirebaseAnalytics.class,
                OxAdSdkConsentManager.class, ConsentDialogHelper.class}) {
            // Each listed class must declare a static field named exactly instance; a missing one
            // throws NoSuchFieldException and fails setUp.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        FirebaseRemoteConfig.clearRemoteValues();
        Adjust.trackedEvents.clear();
        Adjust.trackedAdRevenues.clear();
        Adjust.getDefaultInstance().setAttribution(null);
        ApsAdHelper.initialized = false;
        AdViewConfigurator.configure(RuntimeEnvironment.getApplication());
        MobileAds.initializationStatus = null;
        GdprPreferences.preferences = null;
        // UNKNOWN is the baseline, and tests that need GDPR to apply set APPLIES themselves after
        // reset.
        AppLovinSdkConfiguration.dialogState = AppLovinSdkConfiguration.ConsentDialogState.UNKNOWN;
    }
}
