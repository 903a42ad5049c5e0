/*
 * Wraps an AdMob banner AdView as a mediation banner ad. The constructor builds the view from the
 * configuration. loadAd either fails at once on an empty placement ID or starts a request, and the
 * listener callbacks on this same object turn the view's load result into onSuccess or onFailure.
 * After success, the callback returned by onSuccess receives the click and impression reports, so
 * nothing is forwarded until a load has succeeded.
 */
package com.adsdk.core

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.adsdk.core.AdmobUtils.Companion.placementId
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration

class AdmobBannerAdapter(
    private val adConfiguration: MediationBannerAdConfiguration,
    private val adLoadCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
) : AdListener(), MediationBannerAd {

    /**
     * Null until onAdLoaded, so clicks or impressions reported before then are dropped by the safe
     * calls.
     */
    private var bannerAdCallback: MediationBannerAdCallback? = null

    /**
     * Built during construction. It can read context and placementId, declared below, because
     * those are getters over the constructor parameter, not stored fields.
     */
    private val adView = AdView(context).apply {
        adUnitId = placementId
        setAdSize(adConfiguration.adSize)
        adListener = this@AdmobBannerAdapter
    }

    fun loadAd() {

        // An empty ID ends the load here with no request sent. This includes the empty string
        // returned when the server parameter is absent or malformed.
        if (TextUtils.isEmpty(placementId)) {
            val error = AdmobUtils.createAdError(
                101,
                "Failed to load banner ad from Admob. Missing or invalid Placement ID."
            )
            Log.e("AdmobMediationAdapter", error.toString())
            adLoadCallback.onFailure(error)
            return
        }

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    override fun getView(): View = adView

    override fun onAdFailedToLoad(adError: LoadAdError) {
        Log.d("AdmobMediationAdapter", adError.toString())
        adLoadCallback.onFailure(adError)
    }

    override fun onAdLoaded() {
        Log.d("AdmobMediationAdapter", "Ad was loaded.")
        bannerAdCallback = adLoadCallback.onSuccess(this)
    }

    override fun onAdClicked() {
        Log.d("AdmobMediationAdapter", "Ad was clicked.")
        bannerAdCallback?.reportAdClicked()
    }

    override fun onAdImpression() {
        Log.d("AdmobMediationAdapter", "Ad recorded an impression.")
        bannerAdCallback?.reportAdImpression()
    }

    private val context: Context
        get() = adConfiguration.context

    private val placementId: String
        get() = adConfiguration.placementId
}
