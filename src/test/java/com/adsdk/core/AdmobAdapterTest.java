/*
 * Robolectric tests that create com.adsdk.core.AdmobMediationAdapter by class name through
 * reflection and call its banner, interstitial and native load methods with a configuration whose
 * server bundle holds a JSON string under parameter. Recorder stores the loaded ad or the error
 * and, on success, hands back a dynamic proxy as the host's ad callback. Every report the adapter
 * then makes on that proxy, like every success and failure, is appended by name to the shared
 * events list, so each test asserts the exact order of load result, impression, click, open and
 * close.
 */
package com.adsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Plays the Google Mobile Ads mediation host: it creates the custom-event entry class by its name. */
@RunWith(RobolectricTestRunner.class)
public class AdmobAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /**
     * A new instance per call, made through the no-argument constructor; the class is looked up by
     * name, so the test does not link to it directly.
     */
    private Adapter host() throws Exception {
        return (Adapter) Class.forName("com.adsdk.core.AdmobMediationAdapter").getDeclaredConstructor().newInstance();
    }

    /**
     * The value is stored under the key parameter; null is stored too, which the failure test
     * relies on.
     */
    private static Bundle server(String parameter) {
        Bundle bundle = new Bundle();
        bundle.putString("parameter", parameter);
        return bundle;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records what the adapter reports; onSuccess hands back a callback that records too. */
    private class Recorder<A> implements MediationAdLoadCallback<A, Object> {
        /**
         * Set by onSuccess or onFailure; a test reads them right after the load call or after
         * idle.
         */
        A ad;
        AdError error;

        @Override
        public Object onSuccess(A ad) {
            this.ad = ad;
            events.add("success");
            // One proxy implements the banner, interstitial and native callback interfaces, so the
            // same recorder serves all three loads; each method invoked adds its name to events.
            return java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[]{MediationBannerAdCallback.class, MediationInterstitialAdCallback.class, MediationNativeAdCallback.class},
                    (proxy, method, args) -> events.add(method.getName()));
        }

        @Override
        public void onFailure(AdError adError) {
            error = adError;
            events.add("failure");
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void bannerLoadsAndReportsClickAndImpression() throws Exception {
        Recorder<MediationBannerAd> callback = new Recorder<>();
        host().loadBannerAd(new MediationBannerAdConfiguration(activity, server("{\"placementId\":\"banner-unit\"}"), AdSize.BANNER),
                (MediationAdLoadCallback) callback);
        idle();
        // The loaded banner's view carries the placementId from the JSON as its ad unit id.
        AdView view = (AdView) callback.ad.getView();
        assertEquals("banner-unit", view.getAdUnitId());
        view.getAdListener().onAdClicked();
        // The impression is reported right after success without any manual trigger; only the
        // click is fired by hand.
        assertEquals(List.of("success", "reportAdImpression", "reportAdClicked"), events);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void interstitialLoadsShowsOpensAndCloses() throws Exception {
        Recorder<MediationInterstitialAd> callback = new Recorder<>();
        host().loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, server("{\"placementId\":\"inter-unit\"}")),
                (MediationAdLoadCallback) callback);
        idle();
        // After showing and draining the looper, the order is opened, impression, closed, all
        // following the load's success.
        callback.ad.showAd(activity);
        idle();
        assertEquals(List.of("success", "onAdOpened", "reportAdImpression", "onAdClosed"), events);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void nativeLoadsWrappedAdAndReportsImpression() throws Exception {
        NativeAd.headline = "Headline";
        Recorder<UnifiedNativeAdMapper> callback = new Recorder<>();
        host().loadNativeAd(new MediationNativeAdConfiguration(activity, server("{\"placementId\":\"native-unit\"}")),
                (MediationAdLoadCallback) callback);
        idle();
        // The headline is cleared after loading, yet the mapper still returns Headline, so it
        // keeps the value it read during the load.
        NativeAd.headline = null;
        assertEquals("Headline", callback.ad.getHeadline());
        assertEquals(List.of("success", "reportAdImpression"), events);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void missingOrMalformedPlacementFailsWith101WithoutRequest() throws Exception {
        Context context = activity;
        // Null, text that is not JSON, and JSON without placementId each fail.
        for (String parameter : new String[]{null, "not json", "{\"other\":\"x\"}"}) {
            Recorder<MediationInterstitialAd> callback = new Recorder<>();
            host().loadInterstitialAd(new MediationInterstitialAdConfiguration(context, server(parameter)), (MediationAdLoadCallback) callback);
            // The error is checked before idle, so the failure is reported inside the load call
            // itself.
            assertNotNull(callback.error);
            assertEquals(101, callback.error.getCode());
            assertEquals("com.adsdk.customadapters.admob.admob2admob", callback.error.getDomain());
        }
        idle();
        // Only the three failures appear after idle: no load succeeded for any bad parameter.
        assertEquals(List.of("failure", "failure", "failure"), events);
    }
}
