// Stand-in for the Google Mobile Ads SDK (mediation API): not the real SDK, only the members this project calls.
package com.google.android.gms.ads.mediation;

import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

/** A custom-event entry point; the formats it doesn't override fail to load. */
public abstract class Adapter implements MediationExtrasReceiver {
    public abstract void initialize(Context context, InitializationCompleteCallback callback,
            List<MediationConfiguration> configurations);

    public abstract VersionInfo getVersionInfo();

    public abstract VersionInfo getSDKVersionInfo();

    public void loadBannerAd(MediationBannerAdConfiguration configuration,
            MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        unsupported(callback, "banner");
    }

    public void loadInterstitialAd(MediationInterstitialAdConfiguration configuration,
            MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        unsupported(callback, "interstitial");
    }

    public void loadNativeAd(MediationNativeAdConfiguration configuration,
            MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> callback) {
        unsupported(callback, "native");
    }

    private void unsupported(MediationAdLoadCallback<?, ?> callback, String format) {
        callback.onFailure(new AdError(7, getClass().getSimpleName() + " does not support " + format + " ads.", MobileAds.ERROR_DOMAIN));
    }
}
