/*
 * Robolectric tests of the interstitial, rewarded and app-open helpers that the factories build
 * for platform 0 (MAX) and 1 (AdMob). start initializes the SDK on one platform, then clears
 * events and formats so each test counts only its own ad. events holds tracked events as
 * name:detail, and heard holds listener callbacks as short strings. Beyond full plays, the tests
 * cover load-failure retries with a doubling delay on the shared main handler, reload on reconnect
 * and refused shows. They also cover the MAX rewarded fallback reward, the app-open helper
 * activity and its watchdog, and APS bid sizes.
 */
package com.adsdk.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.adsdk.android.ads.base.IFullScreenAd;
import com.adsdk.android.ads.constants.AdEvents;
import com.adsdk.android.ads.interstitial.AdmobInterstitialAdHelper;
import com.adsdk.android.ads.interstitial.AppLovinInterstitialHelper;
import com.adsdk.android.ads.interstitial.InterstitialAdListener;
import com.adsdk.android.ads.interstitial.MaxInterstitialAdHelper;
import com.adsdk.android.ads.interstitial.OxInterstitialAdHelper;
import com.adsdk.android.ads.openads.AdMobAppOpenAds;
import com.adsdk.android.ads.openads.MaxAppOpenAds;
import com.adsdk.android.ads.openads.OpenAdsListener;
import com.adsdk.android.ads.openads.OxOpenAdsHelper;
import com.adsdk.android.ads.rewarded.AdReward;
import com.adsdk.android.ads.rewarded.AdmobRewardedAdHelper;
import com.adsdk.android.ads.rewarded.MaxRewardedAdWrapper;
import com.adsdk.android.ads.rewarded.OxRewardedAdHelper;
import com.adsdk.android.ads.rewarded.RewardedAdListener;
import com.adsdk.core.ApsAdHelper;
import com.adsdk.core.BaseAd;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.impl.sdk.k;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.StubMaxAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;

import com.adsdk.TestState;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Interstitial, rewarded and app open through their factories on MAX (0) and AdMob (1), on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdsTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    private final List<String> heard = new ArrayList<>();
    /**
     * A set, so all events with a format collapse to one entry per distinct format; play asserts
     * it holds exactly one.
     */
    private final Set<String> formats = new HashSet<>();
    private final Calls calls = new Calls();

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        // Replaced on each test so APS keys put by apsBid start from an empty bundle.
        activity.getApplicationInfo().metaData = new Bundle();
        OxAdSdkManager.getInstance().setAdEventCallback(new AdEventCallback() {
            @Override public OxAdjustTokens getAdjustTokens() { return null; }
            @Override public int getDayCountSinceInstall() { return 1; }
            @Override public void onTrackEvent(String event, Bundle params) {
                // Ad_Show records its limitation text; other events record PARAM_PLACEMENT,
                // falling back to the plain placement key, so a request from loadAd("menu") reads
                // Ad_Request:menu.
                String detail = AdEvents.EVENT_AD_SHOW.equals(event) ? params.getString(AdEvents.PARAM_LIMITATION)
                        : params.getString(AdEvents.PARAM_PLACEMENT, params.getString("placement"));
                events.add(event + ":" + detail);
                if (params.containsKey(AdEvents.PARAM_AD_FORMAT)) formats.add(params.getString(AdEvents.PARAM_AD_FORMAT));
            }
        });
    }

    private void start(int platform) {
        // The three-argument initialize picks the platform explicitly; events logged during
        // initialization are cleared so counts start at zero for the ad under test.
        OxAdSdkManager.getInstance().initialize(activity, platform, null);
        idle();
        events.clear();
        formats.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Matching on the name plus colon keeps count("Ad_Impression") from also counting
     * Ad_Impression_Revenue.
     */
    private long count(String event) {
        return events.stream().filter(e -> e.startsWith(event + ":")).count();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object target, Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }

    /** Records every callback; the interstitial and app-open listeners forward to it. */
    private class Calls extends RewardedAdListener {
        @Override public void onAdLoaded() { heard.add("loaded"); }
        @Override public void onAdLoadFailed(String id, String error) { heard.add("failed"); }
        @Override public void onAdDisplayed() { heard.add("displayed"); }
        @Override public void onAdDisplayFailed(String id, String error) { heard.add("displayFailed:" + error); }
        @Override public void onAdClicked() { heard.add("clicked"); }
        @Override public void onAdClosed() { heard.add("closed"); }
        @Override public void onRewardedVideoStarted() { heard.add("started"); }
        @Override public void onRewardedVideoCompleted() { heard.add("completed"); }
        /**
         * Label and amount are joined without a separator, so coins and 5 give reward:coins5.
         */
        @Override public void onUserRewarded(AdReward r) { heard.add("reward:" + r.getLabel() + r.getAmount()); }
    }

    /**
     * Forwards each callback to calls so heard keeps one sequence across ad types; no onAdClicked
     * override is given here.
     */
    private InterstitialAdListener interstitialListener() {
        return new InterstitialAdListener() {
            @Override public void onAdLoaded() { calls.onAdLoaded(); }
            @Override public void onAdLoadFailed(String id, String error) { calls.onAdLoadFailed(id, error); }
            @Override public void onAdDisplayed() { calls.onAdDisplayed(); }
            @Override public void onAdDisplayFailed(String id, String error) { calls.onAdDisplayFailed(id, error); }
            @Override public void onAdClosed() { calls.onAdClosed(); }
        };
    }

    private OpenAdsListener openListener() {
        return new OpenAdsListener() {
            @Override public void onAdLoaded() { calls.onAdLoaded(); }
            @Override public void onAdDisplayed() { calls.onAdDisplayed(); }
            @Override public void onAdDisplayFailed(String id, String error) { calls.onAdDisplayFailed(id, error); }
            @Override public void onAdClosed() { calls.onAdClosed(); }
        };
    }

    /** Loads, shows at "home" and lets the stand-in play the ad to its close; every event carries the format tag. */
    private <T extends BaseAd & IFullScreenAd> void play(T ad, String format) {
        // Loads at placement menu and shows at home, so request events carry menu while impression
        // and close events carry home.
        ad.loadAd("menu");
        idle();
        assertTrue(ad.isReady());
        ad.showAd("home");
        // Advancing the main looper 200 ms lets the shown ad run through display, revenue and
        // close.
        idleFor(200);
        assertFalse(ad.isReady());
        assertTrue(events.contains("Ad_Impression_Revenue:home"));
        assertTrue(events.contains("Ad_Close:home"));
        // Every event of the run that carried a format param used the expected format string.
        assertEquals(Set.of(format), formats);
    }

    @Test
    public void maxInterstitial() {
        start(0);
        OxInterstitialAdHelper ad = OxInterstitialAdHelper.createAd(activity, "inter-unit");
        // Platform 0 makes the factory return the MAX-backed AppLovinInterstitialHelper.
        assertTrue(ad instanceof AppLovinInterstitialHelper);
        ad.setAdListener(interstitialListener());
        play(ad, "interstitial");
        assertTrue(events.contains("Ad_Request:menu"));
        assertEquals(List.of("loaded", "displayed", "closed"), heard);
        ad.destroyAd();
        // destroyAd nulls the wrapped MAX interstitial.
        assertNull(((AppLovinInterstitialHelper) ad).maxInterstitialAd);
    }

    @Test
    public void admobInterstitial() {
        start(1);
        OxInterstitialAdHelper ad = OxInterstitialAdHelper.createAd(activity, "inter-unit");
        assertTrue(ad instanceof AdmobInterstitialAdHelper);
        ad.setAdListener(interstitialListener());
        play(ad, "interstitial");
        assertEquals(List.of("loaded", "displayed", "closed"), heard);
        ad.destroyAd();
    }

    @Test
    public void maxRewarded() {
        start(0);
        MaxRewardedAd.rewardLabel = "coins";
        MaxRewardedAd.rewardAmount = 5;
        OxRewardedAdHelper ad = OxRewardedAdHelper.createAd(activity, "reward-unit");
        assertTrue(ad instanceof MaxRewardedAdWrapper);
        ad.setAdListener(calls);
        play(ad, "rewarded");
        // MAX rewarded adds started and completed around the reward, using the label and amount
        // set on MaxRewardedAd before loading; the reward also logs Ad_GottenCredit.
        assertEquals(List.of("loaded", "displayed", "started", "completed", "reward:coins5", "closed"), heard);
        assertTrue(events.contains("Ad_GottenCredit:home"));
        ad.destroyAd();
    }

    @Test
    public void admobRewarded() {
        start(1);
        OxRewardedAdHelper ad = OxRewardedAdHelper.createAd(activity, "reward-unit");
        assertTrue(ad instanceof AdmobRewardedAdHelper);
        ad.setAdListener(calls);
        play(ad, "rewarded");
        // AdMob reports no started or completed, rewards reward with amount 1 here, and logs
        // exactly one Ad_Impression.
        assertEquals(List.of("loaded", "displayed", "reward:reward1", "closed"), heard);
        assertEquals(1, count("Ad_Impression"));
        ad.destroyAd();
    }

    /** The helper activity starts under the ad and is finished by the display broadcast; the watchdog stays quiet. */
    private void appOpen(int platform, Class<?> type) {
        start(platform);
        OxOpenAdsHelper ad = OxOpenAdsHelper.createAd(activity, "open-unit");
        assertTrue(type.isInstance(ad));
        ad.setAdListener(openListener());
        ad.loadAd();
        idle();
        ad.showAd("home");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenAdHelperActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("OxOpenAdsHelper", started.getStringExtra("tag"));
        FullScreenAdHelperActivity helper = Robolectric.buildActivity(FullScreenAdHelperActivity.class, started).setup().get();
        assertFalse(helper.isFinishing());
        idleFor(200);
        assertTrue(helper.isFinishing());
        // The watchdog fires between 9 s and 10.1 s in
        // appOpenWatchdogClosesHelperWhenNoDisplayArrives, so running 11 s with no displayFailed
        // in heard shows it stayed quiet.
        idleFor(11_000);
        assertEquals(List.of("loaded", "displayed", "closed"), heard);
        assertTrue(events.contains("Ad_Impression_Revenue:home"));
        // opneAds is the format string the app-open events carry.
        assertEquals(Set.of("opneAds"), formats);
        ad.destroyAd();
    }

    @Test
    public void maxAppOpen() {
        appOpen(0, MaxAppOpenAds.class);
    }

    @Test
    public void admobAppOpen() {
        appOpen(1, AdMobAppOpenAds.class);
    }

    /** A loaded MAX app-open ad shown while the network stays silent; returns the network's listener. */
    private MaxAdListener showSilently(MaxAppOpenAds ad) throws Exception {
        ad.setAdListener(openListener());
        ad.loadAd();
        idle();
        // Takes the listener registered on the MAX ad's superclass, then detaches it so showAd
        // triggers no callbacks; the tests drive them through the returned listener.
        MaxAdListener sdk = field(ad.maxAppOpenAd, ad.maxAppOpenAd.getClass().getSuperclass(), "listener");
        ad.maxAppOpenAd.setListener(null);
        ad.showAd();
        return sdk;
    }

    @Test
    public void appOpenHelperFinishedByDisplayAndByClose() throws Exception {
        start(0);
        MaxAppOpenAds ad = (MaxAppOpenAds) OxOpenAdsHelper.createAd(activity, "open-unit");
        MaxAdListener sdk = showSilently(ad);
        Intent started = shadowOf(activity).getNextStartedActivity();
        FullScreenAdHelperActivity helper = Robolectric.buildActivity(FullScreenAdHelperActivity.class, started).setup().get();
        // Calling onAdDisplayed on the captured listener is enough to finish the helper.
        sdk.onAdDisplayed(ad.maxAd);
        idle();
        assertTrue(helper.isFinishing());
        // A second helper built from the same intent is finished by onAdHidden instead. No further
        // activity is started within 11 s, so the watchdog never fired.
        helper = Robolectric.buildActivity(FullScreenAdHelperActivity.class, started).setup().get();
        sdk.onAdHidden(ad.maxAd);
        idleFor(11_000);
        assertTrue(helper.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of("loaded", "displayed", "closed"), heard);
    }

    @Test
    public void appOpenWatchdogClosesHelperWhenNoDisplayArrives() throws Exception {
        start(0);
        MaxAppOpenAds ad = (MaxAppOpenAds) OxOpenAdsHelper.createAd(activity, "open-unit");
        showSilently(ad);
        shadowOf(activity).getNextStartedActivity();
        // At 9 s the watchdog has not fired; by 10.1 s it starts the helper again with is_finish
        // and CLEAR_TOP to close it.
        idleFor(9_000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idleFor(1_100);
        Intent finish = shadowOf(activity).getNextStartedActivity();
        assertTrue(finish.getBooleanExtra("is_finish", false));
        // Masks the flags so only the CLEAR_TOP bit is compared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, finish.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The forced close is reported as a display failure, not as a close.
        assertEquals(List.of("loaded", "displayFailed:Ads black screen or white screen, forced to close."), heard);
        k core = field(AppLovinSdk.getInstance(activity), AppLovinSdk.class, "coreSdk");
        assertFalse(core.E().enabled);
    }

    @Test
    public void loadFailureIsHeardOnceThenRetriedWithBackoffOnTheMainHandler() {
        start(0);
        // An empty unit id makes every load fail here, driving the retry path.
        OxInterstitialAdHelper ad = OxInterstitialAdHelper.createAd(activity, "");
        ad.setAdListener(interstitialListener());
        ad.loadAd();
        idle();
        assertEquals(List.of("failed"), heard);
        assertEquals(1, count("Ad_Request"));
        // Traced timing: the first retry comes 2 s after the failure and the second 4 s after
        // that, since 3999 ms shows nothing and one more ms shows it, so the delay doubles.
        idleFor(2_000);
        assertEquals(2, count("Ad_Request"));
        idleFor(3_999);
        assertEquals(2, count("Ad_Request"));
        idleFor(1);
        assertEquals(3, count("Ad_Request"));
        // Retried failures do not reach the listener: heard still has one failed while Ad_Failed
        // counts 3.
        assertEquals(List.of("failed"), heard);
        assertEquals(3, count("Ad_Failed"));
        ad.loadAd(); // a new load is heard again
        idle();
        assertEquals(List.of("failed", "failed"), heard);

        ad.destroyAd();
        // The fourth request comes from the manual loadAd, and two minutes after destroyAd the
        // count is still 4, so destroying drops the pending retry.
        idleFor(120_000);
        assertEquals(4, count("Ad_Request"));
    }

    /** Destroying other ads, or a network drop seen by one, leaves this ad's retry on the shared main handler. */
    @Test
    public void otherAdsLeaveRetriesOnTheSharedHandler() {
        start(0);
        OxInterstitialAdHelper failing = OxInterstitialAdHelper.createAd(activity, "");
        failing.loadAd();
        idle();
        // Each of these creates and destroys a separate ad, and a connectivity-lost broadcast
        // follows, yet the failing ad's first retry still fires at 2 s.
        OxInterstitialAdHelper.createAd(activity, "inter-unit").destroyAd();
        OxRewardedAdHelper.createAd(activity, "reward-unit").destroyAd();
        OxOpenAdsHelper.createAd(activity, "open-unit").destroyAd();
        new AdMobAppOpenAds(activity, "open-unit").destroyAd();
        new AdMobAppOpenAds(activity, "open-unit");
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idleFor(2_000);
        assertEquals(2, count("Ad_Request"));
    }

    @Test
    public void maxInterstitialLoadAgainDropsTheOldAdAndItsRetry() {
        start(0);
        MaxInterstitialAdHelper ad = new MaxInterstitialAdHelper(activity, "");
        ad.loadAd();
        idle();
        // A second loadAd before idling; after 2 s only the two direct requests are logged, so the
        // first load's retry was dropped.
        ad.loadAd();
        idleFor(2_000);
        assertEquals(2, count("Ad_Request"));
        ad.destroyAd();
    }

    @Test
    public void noRetryWhenReloadAfterFailedIsOff() {
        start(1);
        OxRewardedAdHelper ad = OxRewardedAdHelper.createAd(activity, "");
        ad.setAdListener(calls);
        // With reloadAfterFailed off, two minutes pass without any request beyond the first.
        ad.setReloadAfterFailed(false);
        ad.loadAd();
        idleFor(120_000);
        assertEquals(1, count("Ad_Request"));
        assertEquals(List.of("failed"), heard);
    }

    @Test
    public void admobReloadsAtOnceWhenTheNetworkReturns() {
        start(1);
        OxInterstitialAdHelper ad = OxInterstitialAdHelper.createAd(activity, "");
        ad.loadAd("lobby");
        idleFor(1_000);
        assertEquals(1, count("Ad_Request"));
        // A connectivity broadcast without EXTRA_NO_CONNECTIVITY makes the ad reload at once,
        // logging a second request and failure.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(List.of("Ad_Request:lobby", "Ad_Failed:lobby", "Ad_Request:lobby", "Ad_Failed:lobby"), events);
        idleFor(1_500); // the retry pending before the reconnect was dropped
        assertEquals(2, count("Ad_Request"));
        // The next retry lands 2 s after the reconnect's failure: none at 1.5 s and one at 2 s.
        idleFor(500);
        assertEquals(3, count("Ad_Request"));
        ad.destroyAd();
    }

    @Test
    public void showWhenNotReadyOrOffline() {
        start(0);
        OxInterstitialAdHelper ad = OxInterstitialAdHelper.createAd(activity, "inter-unit");
        ad.setAdListener(interstitialListener());
        // Showing before any load only logs Ad_Show with Ad Not Ready and calls no listener
        // method.
        ad.showAd("home");
        // The limitation event appends the ad's current state to the caller's reason, here Ad is
        // idle before any load.
        ad.onClientShowingLimitation("home", "capped");
        assertEquals(List.of("Ad_Show:Ad Not Ready", "Ad_Show:capped, Reason: Ad is idle"), events);
        assertTrue(heard.isEmpty());

        ad.loadAd();
        idle();
        // With no active network a loaded ad reports not ready, and showing fails with Network
        // unavailable instead of playing.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(ad.isReady());
        ad.showAd("home");
        assertEquals(List.of("loaded", "displayFailed:Network unavailable"), heard);
        ad.onClientShowingLimitation("home", "capped");
        // After a load, the state appended by the limitation event reads Ad load success.
        assertTrue(events.get(events.size() - 1).startsWith("Ad_Show:capped, Reason: Ad load success"));
    }

    @Test
    public void maxRewardedFallbackRewardAfterFifteenSecondsWithoutReward() throws Exception {
        start(0);
        MaxRewardedAdWrapper ad = (MaxRewardedAdWrapper) OxRewardedAdHelper.createAd(activity, "reward-unit");
        ad.setAdListener(calls);
        ad.loadAd();
        idle();
        // Callbacks are fed straight into the captured MAX listener to script a play sequence
        // without a real show.
        MaxRewardedAdListener sdk = field(ad.maxRewardedAd, ad.maxRewardedAd.getClass().getSuperclass(), "listener");
        StubMaxAd played = new StubMaxAd("reward-unit", MaxAdFormat.REWARDED, null);
        sdk.onRewardedVideoStarted(played);
        sdk.onAdClicked(played);
        // After started and 15 s with no reward, the hide yields reward:0 before closed.
        idleFor(15_000);
        sdk.onAdHidden(played);
        // This run lasts only 14 s, under the threshold, so it closes with no reward.
        sdk.onRewardedVideoStarted(played);
        idleFor(14_000);
        sdk.onAdHidden(played);
        ad.maxRewardedAd.setListener(null); // a show with no video: hidden without a start
        ad.showAd("home");
        // A show that never sends started gets no fallback reward even after 16 s; only closed is
        // heard.
        idleFor(16_000);
        sdk.onAdHidden(played);
        assertEquals(List.of("loaded", "started", "clicked", "reward:0", "closed", "started", "closed", "closed"), heard);
        ad.destroyAd();
    }

    /** A declared APS slot: style 1 asks a display interstitial, style 2 a 320x480 video; rewarded asks a video. */
    private DTBAdSize apsBid(int style, boolean rewarded) throws Exception {
        // Every call writes into the same metaData, so a later call overwrites the style and keeps
        // the earlier slot ids.
        ApplicationInfo info = activity.getApplicationInfo();
        info.metaData.putString("aps.appid", "aps-app");
        info.metaData.putString("aps.interstitial.slotid", "inter-slot");
        info.metaData.putInt("aps.interstitial.style", style);
        info.metaData.putString("aps.rewarded.slotid", "reward-slot");
        ApsAdHelper.initializeAps(activity);
        start(0);
        BaseAd ad = rewarded ? OxRewardedAdHelper.createAd(activity, "unit") : OxInterstitialAdHelper.createAd(activity, "unit");
        ad.loadAd();
        idle();
        assertTrue(ad.isReady());
        Object max = rewarded ? ((MaxRewardedAdWrapper) ad).maxRewardedAd : ((AppLovinInterstitialHelper) ad).maxInterstitialAd;
        // The MAX ad's localExtraParameters hold the APS bid under amazon_ad_response, and the
        // first size of that response is returned.
        java.util.Map<String, Object> local = field(max, max.getClass().getSuperclass(), "localExtraParameters");
        return ((DTBAdResponse) local.get("amazon_ad_response")).getDTBAds().get(0);
    }

    @Test
    public void apsBidStyles() throws Exception {
        DTBAdSize display = apsBid(1, false);
        assertTrue(display instanceof DTBAdSize.DTBInterstitialAdSize);
        assertEquals("inter-slot", display.getSlotUUID());
        DTBAdSize video = apsBid(2, false);
        assertTrue(video instanceof DTBAdSize.DTBVideo);
        assertEquals(480, video.getHeight());
        // Rewarded uses its own slot id, reward-slot, whatever the interstitial style.
        assertEquals("reward-slot", apsBid(2, true).getSlotUUID());
    }
}
