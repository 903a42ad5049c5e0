/*
 * Robolectric tests that drive banner, MREC and native ads through their createAd factories after
 * starting the SDK on platform 0 (MAX) or 1 (AdMob). Each test checks which concrete class the
 * factory picked, the listener callbacks recorded in heard and the analytics events that reached
 * the AdEventCallback. start must come first: it initializes OxAdSdkManager, drains the main
 * looper and clears the events its own start-up tracked. SDK callbacks are fired by hand, through
 * a listener read from a private field by reflection or through the AdView's AdListener, and each
 * load is followed by idle so queued main-looper work has run before the asserts.
 */
package com.adsdk.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adsdk.android.ads.banner.AdmobBannerAdHelper;
import com.adsdk.android.ads.banner.BannerAdListener;
import com.adsdk.android.ads.banner.MaxBannerAd;
import com.adsdk.android.ads.banner.MaxBannerAdHelper;
import com.adsdk.android.ads.banner.OxBannerAdHelper;
import com.adsdk.android.ads.constants.AdEvents;
import com.adsdk.android.ads.mrec.AdMobMrecAd;
import com.adsdk.android.ads.mrec.MaxMrecAd;
import com.adsdk.android.ads.mrec.MrecAdListener;
import com.adsdk.android.ads.mrec.OxMrecAdHelper;
import com.adsdk.android.ads.nativead.AdmobNativeAdHelper;
import com.adsdk.android.ads.nativead.MaxNativeAdHelper;
import com.adsdk.android.ads.nativead.NativeAdListener;
import com.adsdk.android.ads.nativead.OxNativeAdHelper;
import com.adsdk.android.ads.nativead.ViewBinder;
import com.adsdk.core.ApsAdHelper;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.StubMaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.adsdk.TestState;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Banner, MREC and native through their factories on MAX (0) and AdMob (1), on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ViewAdsTest {
    /**
     * Built fresh for each test instance; container is the parent every showAd call attaches to,
     * and tests look at its child 0.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout container = new FrameLayout(activity);
    /**
     * Keeps only the last params bundle per event name, so a repeated event overwrites the earlier
     * one and assertions see the most recent occurrence.
     */
    private final Map<String, Bundle> events = new HashMap<>();
    /**
     * Ordered names of listener callbacks across every listener a test creates; it is never
     * cleared inside a test, so counts add up across ads and loop runs.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Binds the native title to text1 and the body to text2 of simple_list_item_2, which the
     * native tests look up after showing.
     */
    private final ViewBinder binder = new ViewBinder.Builder(android.R.layout.simple_list_item_2)
            .setTitleId(android.R.id.text1).setBodyId(android.R.id.text2).build();

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        FirebaseRemoteConfig.clearRemoteValues();
        // Empty manifest meta-data, so no APS app id or slot id is set unless a test puts one in,
        // as the APS test does.
        activity.getApplicationInfo().metaData = new Bundle();
        // MAX ads report 0.002 and AdMob values 3000 micros, that is 3000 / 1,000,000 = 0.003;
        // maxBanner and admobMrec assert these two revenues.
        StubMaxAd.nextRevenue = 0.002;
        AdValue.valueMicros = 3000;
        // Records each tracked event by name into events; no Adjust tokens are supplied and the
        // day count since install is 1.
        OxAdSdkManager.getInstance().setAdEventCallback(new AdEventCallback() {
            @Override public OxAdjustTokens getAdjustTokens() { return null; }
            @Override public int getDayCountSinceInstall() { return 1; }
            @Override public void onTrackEvent(String event, Bundle params) { events.put(event, params); }
        });
    }

    /**
     * Initialization events are cleared after the looper drains, so later asserts only match
     * events caused by the ad under test.
     */
    private void start(int platform) {
        OxAdSdkManager.getInstance().initialize(activity, platform, null);
        idle();
        events.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, so the name
     * must be declared there, such as listener on MaxAdView.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }

    /**
     * Throws a NullPointerException, failing the test, if the event was never tracked.
     */
    private String format(String event) {
        return events.get(event).getString(AdEvents.PARAM_AD_FORMAT);
    }

    private BannerAdListener bannerListener() {
        return new BannerAdListener() {
            @Override public void onAdLoaded() { heard.add("loaded"); }
            @Override public void onAdLoadFailed(String id, String error) { heard.add("failed"); }
            @Override public void onAdDisplayed() { heard.add("displayed"); }
            @Override public void onAdClicked() { heard.add("clicked"); }
            @Override public void onAdOpened() { heard.add("opened"); }
            @Override public void onAdExpanded() { heard.add("expanded"); }
            @Override public void onAdCollapsed() { heard.add("collapsed"); }
        };
    }

    private MrecAdListener mrecListener() {
        return new MrecAdListener() {
            @Override public void onAdLoaded() { heard.add("loaded"); }
            @Override public void onAdLoadFailed(String id, String error) { heard.add("failed"); }
            @Override public void onAdDisplayed() { heard.add("displayed"); }
            @Override public void onAdClicked() { heard.add("clicked"); }
            @Override public void onAdOpened() { heard.add("opened"); }
            @Override public void onAdExpanded() { heard.add("expanded"); }
            @Override public void onAdCollapsed() { heard.add("collapsed"); }
        };
    }

    private NativeAdListener nativeListener() {
        return new NativeAdListener() {
            @Override public void onAdLoaded() { heard.add("loaded"); }
            @Override public void onAdLoadFailed(String id, String error) { heard.add("failed"); }
            @Override public void onAdDisplayed() { heard.add("displayed"); }
            @Override public void onAdClicked() { heard.add("clicked"); }
        };
    }

    @Test
    public void maxBanner() throws Exception {
        start(0);
        OxBannerAdHelper banner = OxBannerAdHelper.createAd(activity, "banner-unit");
        assertTrue(banner instanceof MaxBannerAd);
        banner.setAdListener(bannerListener());
        banner.loadAd("home");
        idle();
        // Revenue is already tracked after load and idle, before showAd, with the 0.002 set in
        // setUp.
        assertTrue(banner.isReady());
        assertEquals("banner", format(AdEvents.EVENT_AD_REQUEST));
        assertEquals("banner", format(AdEvents.EVENT_AD_LOADED));
        assertEquals(0.002, events.get(AdEvents.EVENT_AD_IMPRESSION_REVENUE).getDouble("revenue"), 1e-9);

        // For MAX, showing adds the placement to the showing event but adds nothing to heard;
        // displayed comes only from the SDK callback below.
        banner.showAd(container, "home");
        MaxBannerAd max = (MaxBannerAd) banner;
        assertSame(max.adView, container.getChildAt(0));
        assertEquals("home", events.get(AdEvents.EVENT_AD_SHOWING).getString(AdEvents.PARAM_PLACEMENT));
        // The listener held by the MaxAdView is fired directly; with the loaded callback that
        // gives the five names asserted next.
        MaxAdViewAdListener sdk = field(max.adView, "listener");
        StubMaxAd ad = new StubMaxAd("banner-unit", MaxAdFormat.BANNER, "home");
        sdk.onAdDisplayed(ad);
        sdk.onAdClicked(ad);
        sdk.onAdExpanded(ad);
        sdk.onAdCollapsed(ad);
        assertEquals(List.of("loaded", "displayed", "clicked", "expanded", "collapsed"), heard);
        assertEquals("banner", format(AdEvents.EVENT_AD_CLICK));

        // After hiding and destroying, the listener kept in sdk is still called, but heard stays
        // at 5, so a destroyed banner no longer forwards callbacks.
        banner.hidAd();
        assertEquals(View.GONE, max.adView.getVisibility());
        banner.destroyAd();
        assertNull(max.adView);
        sdk.onAdClicked(ad);
        assertEquals(5, heard.size());
    }

    @Test
    public void admobBanner() {
        start(1);
        OxBannerAdHelper banner = OxBannerAdHelper.createAd(activity, "banner-unit");
        assertTrue(banner instanceof AdmobBannerAdHelper);
        banner.setAdListener(bannerListener());
        // Loaded with placement menu but shown with home; the revenue event carries home, so the
        // placement given to showAd is the one reported for revenue.
        banner.loadAd("menu");
        banner.showAd(container, "home");
        // On AdMob, loaded and displayed arrive without manual calls once the looper drains; only
        // click and open are fired by hand.
        idle();
        AdView view = (AdView) container.getChildAt(0);
        view.getAdListener().onAdClicked();
        view.getAdListener().onAdOpened();
        assertEquals(List.of("loaded", "displayed", "clicked", "opened"), heard);
        assertEquals("banner", format(AdEvents.EVENT_AD_IMPRESSION));
        assertEquals("home", events.get(AdEvents.EVENT_AD_IMPRESSION_REVENUE).getString("placement"));
        banner.hidAd();
        assertEquals(View.GONE, view.getVisibility());
        // A click through the destroyed view's AdListener adds nothing, keeping heard at 4.
        banner.destroyAd();
        view.getAdListener().onAdClicked();
        assertEquals(4, heard.size());
    }

    @Test
    public void maxMrec() throws Exception {
        start(0);
        OxMrecAdHelper mrec = OxMrecAdHelper.createAd(activity, "mrec-unit");
        assertTrue(mrec instanceof MaxMrecAd);
        mrec.setAdListener(mrecListener());
        mrec.loadAd();
        idle();
        mrec.showAd(container);
        MaxMrecAd max = (MaxMrecAd) mrec;
        assertSame(max.maxAdView, container.getChildAt(0));
        float density = activity.getResources().getDisplayMetrics().density;
        // The MREC height is 250 dp converted by the screen density, allowing 1 px for rounding;
        // at density 2.0 it would be 500 px.
        assertEquals(Math.round(250 * density), max.maxAdView.getLayoutParams().height, 1);
        MaxAdViewAdListener sdk = field(max.maxAdView, "listener");
        sdk.onAdClicked(new StubMaxAd("mrec-unit", MaxAdFormat.MREC, null));
        // A null ad is accepted and still forwarded as expanded; no displayed is heard because
        // onAdDisplayed is never fired here.
        sdk.onAdExpanded(null);
        assertEquals(List.of("loaded", "clicked", "expanded"), heard);
        assertEquals("mrec", format(AdEvents.EVENT_AD_LOADED));
        assertEquals("mrec", format(AdEvents.EVENT_AD_CLICK));
        mrec.destroyAd();
        assertNull(max.maxAdView);
    }

    @Test
    public void admobMrec() {
        start(1);
        OxMrecAdHelper mrec = OxMrecAdHelper.createAd(activity, "mrec-unit");
        assertTrue(mrec instanceof AdMobMrecAd);
        mrec.setAdListener(mrecListener());
        mrec.loadAd();
        idle();
        mrec.showAd(container, "shop");
        assertSame(((AdMobMrecAd) mrec).adView, container.getChildAt(0));
        // AdMob MREC reports displayed on show by itself, and its 3000-micros value gives the
        // 0.003 revenue below.
        assertEquals(List.of("loaded", "displayed"), heard);
        assertEquals("mrec", format(AdEvents.EVENT_AD_SHOWING));
        assertEquals(0.003, events.get(AdEvents.EVENT_AD_IMPRESSION_REVENUE).getDouble("revenue"), 1e-9);
        mrec.destroyAd();
    }

    @Test
    public void maxNativeInflatesTheHostLayout() throws Exception {
        start(0);
        OxNativeAdHelper ad = OxNativeAdHelper.createAd(activity, "native-unit");
        assertTrue(ad instanceof MaxNativeAdHelper);
        ad.setViewBinder(binder);
        ad.setAdListener(nativeListener());
        // Showing before any load attaches nothing and tracks a show event whose limitation is Ad
        // Not Ready.
        ad.showAd(container);
        assertEquals("Ad Not Ready", events.get(AdEvents.EVENT_AD_SHOW).getString(AdEvents.PARAM_LIMITATION));
        ad.loadAd();
        idle();
        ad.showAd(container);
        // After loading, showing inflates the binder's layout as the container's first child,
        // which holds the text2 TextView.
        assertTrue(container.getChildAt(0).findViewById(android.R.id.text2) instanceof TextView);
        // The click is fired through the loader's listener with the ad the helper loaded, giving
        // loaded then clicked.
        MaxNativeAdListener sdk = field(((MaxNativeAdHelper) ad).nativeAdLoader, "listener");
        sdk.onNativeAdClicked(((MaxNativeAdHelper) ad).loadedAd);
        assertEquals(List.of("loaded", "clicked"), heard);
        assertEquals("native", format(AdEvents.EVENT_AD_CLICK));
        ad.hidAd();
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());
        ad.destroyAd();
        assertFalse(ad.isReady());
    }

    @Test
    public void admobNativeBindsTheAssetsIntoTheHostLayout() {
        start(1);
        // Static headline and body set before loading are the texts bound into text1 and text2
        // when the ad is shown.
        NativeAd.headline = "Headline";
        NativeAd.body = "Body";
        OxNativeAdHelper ad = OxNativeAdHelper.createAd(activity, "native-unit");
        assertTrue(ad instanceof AdmobNativeAdHelper);
        ad.setViewBinder(binder);
        ad.setAdListener(nativeListener());
        ad.loadAd("feed");
        idle();
        ad.showAd(container, "feed");
        assertEquals("Headline", ((TextView) container.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Body", ((TextView) container.findViewById(android.R.id.text2)).getText().toString());
        assertEquals(List.of("loaded", "displayed"), heard);
        // The revenue event uses literal keys such as adformat, revenue and placement instead of
        // the AdEvents parameter constants.
        assertEquals("native", events.get(AdEvents.EVENT_AD_IMPRESSION_REVENUE).getString("adformat"));
        ad.destroyAd();
        assertFalse(ad.isReady());
    }

    /** A new load destroys the earlier view, so what its own refresh loads is no longer heard. */
    @Test
    public void loadAgainDestroysTheEarlierView() throws Exception {
        start(0);
        MaxMrecAd mrec = (MaxMrecAd) OxMrecAdHelper.createAd(activity, "mrec-unit");
        MaxBannerAd banner = (MaxBannerAd) OxBannerAdHelper.createAd(activity, "banner-unit");
        // Built directly rather than through the factory; it keeps its view in the private field
        // mAdView.
        MaxBannerAdHelper oldBanner = new MaxBannerAdHelper(activity, "banner-unit");
        mrec.setAdListener(mrecListener());
        banner.setAdListener(bannerListener());
        oldBanner.setAdListener(bannerListener());
        mrec.loadAd();
        banner.loadAd();
        oldBanner.loadAd();
        idle();
        MaxAdView oldBannerView = field(oldBanner, "mAdView");
        List<MaxAdView> first = List.of(mrec.maxAdView, banner.adView, oldBannerView);
        mrec.loadAd();
        banner.loadAd();
        oldBanner.loadAd();
        idle();
        // The views from the first round are loaded again after their owners reloaded; heard stays
        // at 6, one loaded per load call on the three ads.
        first.forEach(MaxAdView::loadAd);
        idle();
        assertEquals(6, heard.size());
    }

    @Test
    public void emptyUnitIdFailsOnBothPlatforms() {
        // start runs again for each platform and clears events, but heard keeps growing: two ads
        // on two platforms give four failures.
        for (int platform = 0; platform <= 1; platform++) {
            start(platform);
            OxBannerAdHelper banner = OxBannerAdHelper.createAd(activity, "");
            banner.setAdListener(bannerListener());
            banner.loadAd();
            OxNativeAdHelper ad = OxNativeAdHelper.createAd(activity, "");
            ad.setAdListener(nativeListener());
            ad.loadAd();
            idle();
            // Native loads after the banner, so the last failure event recorded is the native one.
            assertEquals("native", format(AdEvents.EVENT_AD_FAILED));
        }
        assertEquals(List.of("failed", "failed", "failed", "failed"), heard);
    }

    @Test
    public void maxBannerAndMrecWaitForTheApsBidOnlyWhenASlotIsDeclared() {
        Bundle meta = activity.getApplicationInfo().metaData;
        meta.putString("aps.appid", "app");
        // The APS app id is present before APS starts; slot ids are added later, after it has
        // started.
        ApsAdHelper.initializeAps(activity);
        start(0);
        MaxBannerAd noSlot = (MaxBannerAd) OxBannerAdHelper.createAd(activity, "banner-unit");
        noSlot.loadAd();
        idle();
        assertTrue(noSlot.isReady());
        // Without a slot id the banner loads without waiting and its view gets no local extra
        // parameters.
        assertTrue(noSlot.adView.localExtraParameters.isEmpty());

        // Slot ids put after APS start still take effect, so they are read when ads are created or
        // loaded; both views then carry amazon_ad_response.
        meta.putString("aps.banner.slotid", "banner-slot");
        meta.putString("aps.mrec.slotid", "mrec-slot");
        MaxBannerAd banner = (MaxBannerAd) OxBannerAdHelper.createAd(activity, "banner-unit");
        MaxMrecAd mrec = (MaxMrecAd) OxMrecAdHelper.createAd(activity, "mrec-unit");
        banner.loadAd();
        mrec.loadAd();
        idle();
        assertTrue(banner.isReady() && mrec.isReady());
        assertTrue(banner.adView.localExtraParameters.containsKey("amazon_ad_response"));
        assertTrue(mrec.maxAdView.localExtraParameters.containsKey("amazon_ad_response"));
    }

    @Test
    public void memoryLimitHidesTheAd() {
        // The largest int as memory limit counts as reached, as CoreTest also asserts.
        FirebaseRemoteConfig.setRemoteValue("adsdk_memory_limit", String.valueOf(Integer.MAX_VALUE));
        start(0);
        MaxMrecAd mrec = (MaxMrecAd) OxMrecAdHelper.createAd(activity, "mrec-unit");
        mrec.setAdListener(mrecListener());
        mrec.loadAd();
        idle();
        // The MREC still loads and reports loaded, but its view is set to GONE, and neither MREC
        // nor banner attaches anything on show.
        assertEquals(List.of("loaded"), heard);
        assertEquals(View.GONE, mrec.maxAdView.getVisibility());
        mrec.showAd(container);
        OxBannerAdHelper banner = OxBannerAdHelper.createAd(activity, "banner-unit");
        banner.loadAd();
        idle();
        banner.showAd(container);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void refreshTogglesAreKeptAcrossLoads() {
        start(0);
        MaxBannerAd banner = (MaxBannerAd) OxBannerAdHelper.createAd(activity, "banner-unit");
        // Stopping refresh before the first load carries onto the view that load creates; starting
        // it again before the next load turns it back on.
        banner.stopAutoRefresh();
        banner.loadAd();
        idle();
        banner.showAd(container);
        assertFalse(banner.adView.isAutoRefreshEnabled());
        banner.hidAd();
        banner.startAutoRefresh();
        banner.loadAd();
        idle();
        banner.showAd(container);
        assertTrue(banner.adView.isAutoRefreshEnabled());

        MaxMrecAd mrec = (MaxMrecAd) OxMrecAdHelper.createAd(activity, "mrec-unit");
        mrec.stopAutoRefresh();
        mrec.loadAd();
        idle();
        mrec.showAd(container);
        assertFalse(mrec.maxAdView.isAutoRefreshEnabled());
    }

    @Test
    public void limitationTextCarriesTheStateWhileNotReady() {
        start(1);
        OxBannerAdHelper banner = OxBannerAdHelper.createAd(activity, "banner-unit");
        // Before any load the text adds the idle state; the one-argument call, with no placement,
        // also ends with a failed interval part.
        banner.onClientShowingLimitation("home", "capped");
        assertEquals("capped, Reason: Ad is idle", events.get(AdEvents.EVENT_AD_SHOW).getString(AdEvents.PARAM_LIMITATION));
        banner.onClientShowingLimitation("capped");
        assertTrue(events.get(AdEvents.EVENT_AD_SHOW).getString(AdEvents.PARAM_LIMITATION)
                .startsWith("capped, Reason: Ad is idle, Failed interval: "));
        banner.loadAd();
        idle();
        // Once loaded and ready the limitation text is the reason alone.
        banner.onClientShowingLimitation("capped");
        assertEquals("capped", events.get(AdEvents.EVENT_AD_SHOW).getString(AdEvents.PARAM_LIMITATION));

        OxMrecAdHelper mrec = OxMrecAdHelper.createAd(activity, "mrec-unit");
        mrec.loadAd();
        // Showing straight after loadAd, without idle, reports the loading state.
        mrec.showAd(container);
        assertEquals("Ad Not Ready, Reason: Ad is loading", events.get(AdEvents.EVENT_AD_SHOW).getString(AdEvents.PARAM_LIMITATION));
        OxNativeAdHelper ad = OxNativeAdHelper.createAd(activity, "native-unit");
        // A native helper reports the same format of text, tracked under the native format.
        ad.onClientShowingLimitation("feed", "no slot");
        assertEquals("native", format(AdEvents.EVENT_AD_SHOW));
        assertEquals("no slot, Reason: Ad is idle", events.get(AdEvents.EVENT_AD_SHOW).getString(AdEvents.PARAM_LIMITATION));
    }
}
