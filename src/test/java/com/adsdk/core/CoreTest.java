/*
 * Robolectric tests of OxAdSdkManager start-up and platform switching, settings handed to the
 * AppLovin SDK, event tracking into Firebase Analytics, Adjust and the host callback, impression
 * revenue with lifetime value and daily milestone events, remote config overrides, targeting
 * keywords and ad unit routing. resetSingletons runs before and after every test, resetting shared
 * state through TestState and re-reading the manager. Helpers store remote values as strings, read
 * the event names recorded by FirebaseAnalytics and feed MAX or AdMob impressions to
 * AdRevenueTracker; startMax sets the callback, starts platform 0 and drains the looper.
 */
package com.adsdk.core;

import static com.adsdk.android.ads.constants.OxRemoteConfigKeys.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.adsdk.TestState;
import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxAdUnit;
import com.adsdk.android.ads.OxAdjustTokens;
import com.adsdk.android.ads.config.OxSdkConfiguration;
import com.adsdk.android.ads.constants.AdEvents;
import com.adsdk.android.ads.constants.EventLevel;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.android.ads.gdpr.GdprPreferences;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.amazon.device.ads.AdRegistration;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.StubMaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.android.gms.ads.AdValue;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** SDK start, platform, settings, events, revenue/LTV, remote config, keywords, routing. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private OxAdSdkManager m;
    private final List<String> callbackEvents = new ArrayList<>();
    private OxAdjustTokens tokens;
    /**
     * Returns whatever tokens the test set before startMax; every tracked event name is recorded
     * in callbackEvents.
     */
    private final AdEventCallback callback = new AdEventCallback() {
        @Override public OxAdjustTokens getAdjustTokens() { return tokens; }
        @Override public int getDayCountSinceInstall() { return 0; }
        @Override public void onTrackEvent(String event, Bundle params) { callbackEvents.add(event); }
    };

    /**
     * Running after each test as well leaves the shared state reset for whatever test runs next.
     */
    @Before @After
    public void resetSingletons() throws Exception {
        TestState.reset();
        m = OxAdSdkManager.getInstance();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Every value becomes its String.valueOf form, such as 2147483647 for Integer.MAX_VALUE or
     * true for a boolean.
     */
    private static void remote(String key, Object value) { FirebaseRemoteConfig.setRemoteValue(key, String.valueOf(value)); }

    private List<String> fb() { return FirebaseAnalytics.getInstance(ctx).events; }

    private int count(String event) { return Collections.frequency(fb(), event); }

    private void startMax() {
        m.setAdEventCallback(callback);
        m.initialize(activity, 0, null);
        idle();
    }

    /**
     * The next MAX ad reports the given revenue, tracked with placement home.
     */
    private static void maxImpression(double revenue) {
        StubMaxAd.nextRevenue = revenue;
        AdRevenueTracker.trackMaxRevenue(new StubMaxAd("unit", MaxAdFormat.BANNER, "p"), "home");
    }

    /**
     * Values are micros, so 250_000 is 0.25 and 4000 is 0.004.
     */
    private static void adMobImpression(long micros) {
        AdValue.valueMicros = micros;
        AdRevenueTracker.trackAdMobRevenue("unit2", "banner", "net", new AdValue(), "home");
    }

    private List<String> keywords() { return AppLovinSdk.getInstance(ctx).getTargetingData().getKeywords(); }

    @Test
    public void initializeMaxWithApsThenSwitchToAdMob() {
        Bundle meta = new Bundle();
        meta.putString("aps.appid", "app-1");
        meta.putString("ox.cache.disabled.ids", "u1");
        activity.getApplicationInfo().metaData = meta;
        int[] calls = new int[2];
        // The start callback runs once after the looper drains, with the APS and keyword managers
        // started as well.
        m.initialize(activity, 0, () -> calls[0]++);
        idle();
        assertEquals(1, calls[0]);
        assertTrue(m.isSdkInitialed() && MaxSdkProvider.getInstance().isSdkInitialed());
        assertTrue(ApsAdHelper.initialized && AdRegistration.isInitialized());
        assertTrue(KeywordsManager.getInstance().initialized);
        MaxAdView view = new MaxAdView("unit", ctx);
        AdViewConfigurator.configure(view, false);
        // The cache-disabled ids from meta-data reach each configured MaxAdView as the
        // disable_b2b_ad_unit_ids extra.
        assertEquals("u1", view.extraParameters.get("disable_b2b_ad_unit_ids"));

        m.switchMediationPlatform(ctx, 1, () -> calls[1]++);
        idle();
        assertArrayEquals(new int[]{1, 1}, calls);
        assertTrue(AdMobSdkProvider.getInstance().isSdkInitialed());
        assertEquals(1, m.getMediationPlatform(ctx));
        // Switching to the platform already started calls the callback at once, before any idle,
        // raising the count to 2.
        m.switchMediationPlatform(ctx, 1, () -> calls[1]++); // the same platform, already started
        assertArrayEquals(new int[]{1, 2}, calls);
    }

    @Test
    public void platformChoiceDefaultRemoteAndUnknown() {
        assertEquals(0, m.getMediationPlatform(ctx));
        m.setDefaultMediationPlatform(1);
        assertEquals(1, m.getMediationPlatform(ctx));
        remote(CONFIG_MEDIATION_PLATFORM, 1);
        // A remote value of 1 selects AdMob; an unknown 2 falls back to 0 and stores it, while
        // initialize rejects 2 with IllegalArgumentException.
        assertEquals(1, m.switchMediationPlatformByRemoteConfig(ctx, null));
        remote(CONFIG_MEDIATION_PLATFORM, 2);
        assertEquals(0, m.switchMediationPlatformByRemoteConfig(ctx, null));
        assertEquals(0, m.getMediationPlatform(ctx));
        assertThrows(IllegalArgumentException.class, () -> m.initialize(ctx, 2, null));
        idle();
    }

    @Test
    public void settingsKeptBeforeProviderAndPassedAfter() {
        // Settings made before start are kept: consent goes to AppLovin privacy settings at once
        // and level 12 is read after start.
        m.setMute(ctx, true);
        m.setGameLevel(ctx, 12);
        m.setHasUserConsent(true, ctx);
        assertTrue(m.getMute() && AppLovinPrivacySettings.hasUserConsent(ctx));
        assertFalse(m.shouldShowConsentDialog());
        AppLovinSdkConfiguration.dialogState = AppLovinSdkConfiguration.ConsentDialogState.APPLIES;
        remote(CONFIG_DEPTH_USER_LEVEL, 10);
        // Level 12 meets the remote depth level of 10, so the user is marked as deep; the consent
        // dialog is shown only after start reports APPLIES.
        startMax();
        assertEquals(12, LevelProvider.getInstance().getLevel());
        m.enableDebug(true);
        // After start these calls go straight into the AppLovin settings, checked next.
        m.setMute(ctx, true);
        m.setExtraParameter(ctx, "k", "v");
        m.setGameLevel(ctx, 12);
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(ctx).getSettings();
        assertTrue(settings.isVerboseLoggingEnabled() && settings.isMuted());
        assertEquals("v", settings.getExtraParameters().get("k"));
        assertTrue(KeywordsManager.getInstance().deepUser);
        assertTrue(m.shouldShowConsentDialog());
        assertEquals(OxSdkConfiguration.ConsentDialogState.APPLIES, m.getSdkConfiguration().getConsentDialogState());
        m.enableDebug(false);
    }

    @Test
    public void trackEventReachesFirebaseAdjustAndCallback() {
        tokens = new OxAdjustTokens.Builder().tokenOfTotalAdsRevenue001("tok001").build();
        startMax();
        int before = m.getFrequencyOfEvent(EventLevel.NONE);
        Bundle params = new Bundle();
        params.putDouble("value", 0.02);
        params.putString("currency", "USD");
        params.putString("k", "v");
        // Only the event with a configured token reaches Adjust, taking its revenue from value;
        // only k ends up in the callback parameters, not value or currency.
        m.trackEvent("Total_Ads_Revenue_001", params);
        m.trackEvent("host_event", null);
        assertEquals(asList("Total_Ads_Revenue_001", "host_event"), fb());
        assertEquals(fb(), callbackEvents);
        AdjustEvent event = Adjust.trackedEvents.get(0);
        assertEquals(1, Adjust.trackedEvents.size());
        assertEquals("tok001", event.eventToken);
        assertEquals(0.02, event.revenue, 1e-9);
        assertEquals(Collections.singletonMap("k", "v"), event.callbackParameters);
        // Both events count at the NONE level, adding 2.
        assertEquals(before + 2, m.getFrequencyOfEvent(EventLevel.NONE));
    }

    @Test
    public void adEventsCarryParamsAndFollowRemoteLogLevel() {
        startMax();
        AdLogger.logAdLoadRequest("banner", "unit", "home");
        // The first recorded event carries the unit id, placement and SDK version.
        Bundle params = FirebaseAnalytics.getInstance(ctx).eventParams.get(0);
        assertEquals("unit", params.getString(AdEvents.PARAM_AD_UNIT_ID));
        assertEquals("home", params.getString(AdEvents.PARAM_PLACEMENT));
        assertEquals(m.getSdkVersion(), params.getString(AdEvents.PARAM_VERSION));
        // At BASIC the click is logged but the consent privacy event is dropped; at NONE the
        // request is dropped but TOP10 still goes through.
        remote(CONFIG_ADSDK_LOG_LEVEL, EventLevel.BASIC);
        AdLogger.logAdClicked("banner", "unit", "home", null, "net", "w", 1, "c", 0.1);
        AdLogger.logEvent(AdEvents.EVENT_SHOW_SDK_CONSENT_PRIVACY, null);
        remote(CONFIG_ADSDK_LOG_LEVEL, EventLevel.NONE);
        AdLogger.logAdLoadRequest("banner", "unit", "home");
        AdLogger.logEvent(AdEvents.EVENT_TOP10, null);
        assertEquals(asList("Ad_Request", "Ad_Click", AdEvents.EVENT_TOP10), fb());
    }

    @Test
    public void impressionRevenueReachesMilestonesAndLtv() {
        startMax();
        // One 0.5 impression fires every milestone from TOP10 to TOP60 once and sets the daily
        // level to 2.
        maxImpression(0.5);
        for (String e : asList("Ad_Impression_Revenue", "ad_impression", "Total_Ads_Revenue_001", AdEvents.EVENT_TOP10,
                AdEvents.EVENT_TOP20, AdEvents.EVENT_TOP30, AdEvents.EVENT_TOP40, AdEvents.EVENT_TOP50, AdEvents.EVENT_TOP60)) {
            assertEquals(e, 1, count(e));
        }
        assertEquals("applovin_max_sdk", Adjust.trackedAdRevenues.get(0).source);
        assertEquals(0.5, Adjust.trackedAdRevenues.get(0).revenue, 1e-9);
        assertEquals(0.5, m.getLtAdValue(), 1e-9);
        assertEquals("0.5", FirebaseAnalytics.getInstance(ctx).userProperties.get("lt_ad_value"));
        assertEquals(2, KeywordsManager.getInstance().dailyLevel);
        // The AdMob 0.25 adds to lifetime value: 0.5 + 0.25 = 0.75.
        adMobImpression(250_000);
        assertEquals("admob_sdk", Adjust.trackedAdRevenues.get(1).source);
        assertEquals(0.75, m.getLtAdValue(), 1e-9);
    }

    @Test
    public void milestoneTiersOncePerDayAndDayReset() {
        startMax();
        // 0.09 passes the TOP60 and TOP50 tiers but not TOP40, giving daily level 1.
        maxImpression(0.09);
        assertEquals(asList(1, 1, 0), asList(count(AdEvents.EVENT_TOP60), count(AdEvents.EVENT_TOP50), count(AdEvents.EVENT_TOP40)));
        assertEquals(1, KeywordsManager.getInstance().dailyLevel);
        // The daily sum becomes 0.34: TOP40 to TOP20 fire, TOP60 is not fired again that day, and
        // TOP10 stays out.
        maxImpression(0.25);
        assertEquals(asList(1, 1, 1, 1, 0), asList(count(AdEvents.EVENT_TOP60), count(AdEvents.EVENT_TOP40),
                count(AdEvents.EVENT_TOP30), count(AdEvents.EVENT_TOP20), count(AdEvents.EVENT_TOP10)));
        assertEquals(2, KeywordsManager.getInstance().dailyLevel);
        // Moving the last impression time two days back starts a new day: 0.06 fires TOP60 again
        // but not TOP50, and the stored daily value restarts at 60,000, that is 0.06 in micros.
        AdRevenueTracker.putLongPref(ctx, "pref_iaa_last_time", System.currentTimeMillis() - 2 * 86_400_000L);
        maxImpression(0.06);
        assertEquals(asList(2, 1), asList(count(AdEvents.EVENT_TOP60), count(AdEvents.EVENT_TOP50)));
        assertEquals(60_000L, AdRevenueTracker.getLongPref(ctx, "pref_iaa_value", 0));
    }

    @Test
    public void troasCachesSumUntilTheirThresholds() {
        tokens = new OxAdjustTokens.Builder().tokenOfTotalAdsRevenueFB("tokFb").build();
        remote(CONFIG_ADSDK_TOTAL_ADS_REVENUE_M, 0.02);
        remote(CONFIG_ADSDK_TOTAL_ADS_REVENUE_FB, 0.01);
        startMax();
        // 0.004 + 0.004 = 0.008 fires nothing; the third impression brings 0.011, which fires
        // Total_Ads_Revenue_001 with that summed value.
        adMobImpression(4000);
        adMobImpression(4000);
        assertEquals(0, count("Total_Ads_Revenue_001"));
        adMobImpression(3000);
        int last = fb().lastIndexOf("Total_Ads_Revenue_001");
        assertEquals(0.011, FirebaseAnalytics.getInstance(ctx).eventParams.get(last).getDouble("value"), 1e-9);
        // The FB threshold of 0.01 is reached at 0.011, but it is sent only to Adjust with tokFb,
        // never to Firebase; the m sum still needs 0.02.
        assertEquals(0, count("Total_Ads_Revenue_m") + count("Total_Ads_Revenue_n") + count("total_ads_revenue_fb"));
        assertEquals(1, Adjust.trackedEvents.size());
        assertEquals("tokFb", Adjust.trackedEvents.get(0).eventToken);
        // Adding 0.01 brings the m sum to 0.021, past 0.02, so Total_Ads_Revenue_m fires once.
        adMobImpression(10_000);
        assertEquals(1, count("Total_Ads_Revenue_m"));
    }

    @Test
    public void remoteValuesChangeThresholdsGdprToolAndMemoryLimit() {
        startMax();
        remote(CONFIG_TOP10, 1.0);
        // The text abc cannot be read as a number, so the sixth tier keeps 0.05; TOP10 raised to
        // 1.0 is not reached by 0.5, while TOP20 is.
        remote(CONFIG_TOP60, "abc");
        assertEquals(0.05, OxRemoteConfigHelper.getTopValuesConfig()[5], 0);
        maxImpression(0.5);
        assertEquals(asList(0, 1), asList(count(AdEvents.EVENT_TOP10), count(AdEvents.EVENT_TOP20)));
        remote(CONFIG_ADSDK_GDPR_TOOL, GDPRTool.GOOGLE_UMP.getValue());
        // The GDPR tool from remote config is saved only when the fetch-completed hook runs.
        m.onRemoteConfigFetchCompleted();
        assertEquals(GDPRTool.GOOGLE_UMP, GdprPreferences.INSTANCE.getSavedGdprTool());
        assertFalse(OxRemoteConfigHelper.isMemoryLimitReached("banner"));
        remote(CONFIG_ADSDK_MEMORY_LIMIT, Integer.MAX_VALUE);
        assertTrue(OxRemoteConfigHelper.isMemoryLimitReached("banner"));
    }

    @Test
    public void keywordsSetOnEveryLoadAndStored() {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Face Book";
        attribution.campaign = "c-1";
        Adjust.getDefaultInstance().setAttribution(attribution);
        remote(CONFIG_DEPTH_USER_LEVEL, 5);
        startMax();
        m.setGameLevel(ctx, 5);
        // Loading any BaseAd sets the keywords; here the subclass loads nothing.
        new BaseAd(activity, "unit") {
            @Override public void loadAdInternal(String placement) { }
            @Override public boolean isReady() { return false; }
        }.loadAd();
        // Spaces and hyphens in attribution values become underscores, and game level 5 equal to
        // depth level 5 counts as a deep user.
        assertEquals(asList("channel:Face_Book", "campaign:c_1", "UserGroup:Medium", "DepthUser:true", "is_new_user:true",
                "LTV:LTV_Low"), keywords());
        // A new manager read from storage restores the raw channel and the deep user flag.
        KeywordsManager.instance = null;
        KeywordsManager.getInstance().initialize(ctx);
        assertEquals("Face Book", KeywordsManager.getInstance().channel);
        assertTrue(KeywordsManager.getInstance().deepUser);
    }

    @Test
    public void keywordMaskRemoteKeywordsAndLtvTiers() {
        // With mask 4 | 16 the list holds the remote keywords, with the empty entry after the
        // comma dropped, then user group and LTV.
        remote(CONFIG_ADSDK_KEYWORD_TYPE, 4 | 16);
        remote(CONFIG_ADSDK_UAC_CAMPAIGN, "uac1");
        remote(CONFIG_ADSDK_KEYWORDS, "vip, ");
        startMax();
        KeywordsManager.getInstance().refreshKeywords();
        assertEquals(asList("vip", "UserGroup:Medium", "LTV:LTV_Low"), keywords());
        // Each tracked 1.0 raises the LTV tier: after 1.0 it is Medium with group Low, after 2.0
        // High.
        LtvTracker.track(1.0);
        KeywordsManager.getInstance().refreshKeywords();
        assertEquals(asList("vip", "UserGroup:Low", "LTV:LTV_Medium"), keywords());
        LtvTracker.track(1.0);
        KeywordsManager.getInstance().refreshKeywords();
        assertEquals("LTV:LTV_High", keywords().get(2));
        remote(CONFIG_ADSDK_LTV_MEDIUM, 3.0);
        // With mask 1 | 16 the list holds the remote keywords and the channel, google here, and no
        // group or LTV.
        remote(CONFIG_ADSDK_KEYWORD_TYPE, 1 | 16);
        KeywordsManager.getInstance().refreshKeywords();
        assertEquals(asList("vip", "channel:google"), keywords());
    }

    @Test
    public void adUnitRoutingWithForceSwitch() {
        OxAdUnit fixed = new OxAdUnit("home", "admob-id", "max-id", 1);
        OxAdUnit free = new OxAdUnit("home", "admob-id", "max-id");
        MediationPlatformStore.setMediationPlatform(ctx, 0);
        // A unit with a fixed platform keeps it, while one without follows the stored platform.
        assertEquals(1, fixed.getTargetMediation(ctx));
        assertEquals(0, free.getTargetMediation(ctx));
        // With force switch on, the fixed unit follows the stored platform as well, 0 and then 1.
        remote(CONFIG_ADSDK_FORCE_SWITCH_MEDIATION, true);
        assertEquals(0, fixed.getTargetMediation(ctx));
        MediationPlatformStore.setMediationPlatform(ctx, 1);
        assertEquals(1, fixed.getTargetMediation(ctx));
        assertEquals(1, free.getTargetMediation(ctx));
    }
}
