/*
 * Loads an AdMob native ad for a mediation request. loadAd rejects an empty placement ID through
 * onFailure. Otherwise it builds an AdLoader whose native-ad handler passes the ad, wrapped with
 * the context, to onSuccess and stores the returned callback. The same loader's listener reports
 * load failures to onFailure and forwards impressions and clicks to that stored callback, so those
 * reports are dropped while no ad has loaded.
 */
package com.adsdk.core

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.adsdk.core.AdmobUtils.Companion.placementId
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdmobNativeAdapter(
    private val adConfiguration: MediationNativeAdConfiguration,
    private val adLoadCallback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>,
) : UnifiedNativeAdMapper() {

    /**
     * Set in onNativeAdLoaded from the onSuccess result; null before that.
     */
    private var nativeAdCallback: MediationNativeAdCallback? = null

    /**
     * Called by the loader's forNativeAd handler. The object passed to onSuccess is the
     * NativeAdWrapper, not this mapper.
     */
    private fun onNativeAdLoaded(ad: NativeAd) {
        Log.d("AdmobMediationAdapter", "Ad was loaded.")
        val wrapper = NativeAdWrapper(ad, context)
        nativeAdCallback = adLoadCallback.onSuccess(wrapper)
    }

    fun loadAd() {

        if (TextUtils.isEmpty(placementId)) {
            val error = AdmobUtils.createAdError(
                101,
                "Failed to load interstitial ad from Admob. Missing or invalid Placement ID."
            )
            Log.e("AdmobMediationAdapter", error.toString())
            adLoadCallback.onFailure(error)
            return
        }

        // Uses default native ad options and a fresh empty AdRequest. The load is asynchronous,
        // and its outcome arrives only through the handlers chained here.
        val adLoader = AdLoader.Builder(context, placementId)
            .forNativeAd { nativeAd ->
                onNativeAdLoaded(nativeAd)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("AdmobMediationAdapter", adError.toString())
                    adLoadCallback.onFailure(adError)
                }

                override fun onAdImpression() {
                    Log.d("AdmobMediationAdapter", "Ad recorded an impression.")
                    nativeAdCallback?.reportAdImpression()
                }

                override fun onAdClicked() {
                    Log.d("AdmobMediationAdapter", "Ad was clicked")
                    nativeAdCallback?.reportAdClicked()
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    private val context: Context
        get() = adConfiguration.context

    private val placementId: String
        get() = adConfiguration.placementId
}
