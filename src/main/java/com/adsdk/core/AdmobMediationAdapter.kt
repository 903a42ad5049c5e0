/*
 * Answers the Google Mobile Ads mediation host for the custom event. Initialization reports
 * success at once, and both version calls derive the same numbers from the build's version string.
 * Each load request builds a fresh adapter for its format, which takes over the host's callback,
 * so nothing is kept between requests.
 */
package com.adsdk.core

import android.content.Context
import android.util.Log
import com.dalrevex.game.BuildConfig
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.mediation.VersionInfo

/**
 * Custom-event entry class that the Google Mobile Ads mediation host creates by name; each load
 * hands the configuration to the adapter of its format.
 */
class AdmobMediationAdapter : Adapter() {

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        // The mediation configurations are not read, and success is reported synchronously
        // whatever they contain.
        Log.d("AdmobMediationAdapter", "initialize")
        initializationCompleteCallback.onInitializationSucceeded()
    }

    /**
     * Both versions come from the library's version string, e.g. "OXSDK-Game-Android V1.0.1"
     * gives 1.0.1.
     */
    override fun getVersionInfo(): VersionInfo {
        // The text after the last V is split on dots, and each part that is not a plain integer
        // becomes 0: V2.5 gives 2, 5 and V1.0.1-beta gives 1, 0, 0. With no V at all, the whole
        // string is split.
        val parts = BuildConfig.VERSION_INFO.substringAfterLast("V").split(".").map { it.toIntOrNull() ?: 0 }
        // getOrElse pads missing parts with 0 and ignores any part beyond the third, so V2.5 ends
        // as 2.5.0.
        return VersionInfo(parts.getOrElse(0) { 0 }, parts.getOrElse(1) { 0 }, parts.getOrElse(2) { 0 })
    }

    /**
     * The host gets the same version for the SDK as for the adapter.
     */
    override fun getSDKVersionInfo(): VersionInfo = getVersionInfo()

    override fun loadBannerAd(
        mediationBannerAdConfiguration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        AdmobBannerAdapter(mediationBannerAdConfiguration, callback).loadAd()
    }

    override fun loadInterstitialAd(
        mediationInterstitialAdConfiguration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        AdmobInterstitialAdapter(mediationInterstitialAdConfiguration, callback).loadAd()
    }

    override fun loadNativeAd(
        mediationNativeAdConfiguration: MediationNativeAdConfiguration,
        callback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
    ) {
        AdmobNativeAdapter(mediationNativeAdConfiguration, callback).loadAd()
    }
}
