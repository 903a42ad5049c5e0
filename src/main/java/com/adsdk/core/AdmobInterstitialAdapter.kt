/*
 * Loads an AdMob interstitial for a mediation request and later shows it. loadAd checks the
 * placement ID, then loads the ad asynchronously. On success it keeps the InterstitialAd and the
 * callback returned by onSuccess; on failure it reports through onFailure. showAd attaches a
 * full-screen callback that forwards clicks, impressions, open, close and show failure to that
 * stored callback. It then shows the ad only when one is held and the given context is an
 * Activity. Dismissal and show failure both clear the held ad, so a new load is needed before
 * another show.
 */
package com.adsdk.core

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.adsdk.core.AdmobUtils.Companion.placementId
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration

class AdmobInterstitialAdapter(
    private val adConfiguration: MediationInterstitialAdConfiguration,
    private val adLoadCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
) : MediationInterstitialAd {

    /**
     * Set only when the load succeeds. While it is null, the forwarding calls in showAd do
     * nothing.
     */
    private var adCallback: MediationInterstitialAdCallback? = null

    /**
     * Holds the loaded ad between load and show. It is null before success, after a load failure,
     * and after dismissal or a failed show.
     */
    private var interstitialAd: InterstitialAd? = null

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

        val adRequest = AdRequest.Builder().build()
        // The result arrives later on the callback below; loadAd itself returns before either
        // branch runs.
        InterstitialAd.load(context, placementId, adRequest, object : InterstitialAdLoadCallback() {

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("AdmobMediationAdapter", adError.toString())
                interstitialAd = null
                adLoadCallback.onFailure(adError)
            }

            override fun onAdLoaded(ad: InterstitialAd) {
                Log.d("AdmobMediationAdapter", "Ad was loaded.")
                interstitialAd = ad
                adCallback = adLoadCallback.onSuccess(this@AdmobInterstitialAdapter)
            }

        })
    }

    override fun showAd(context: Context) {

        // Assigned before show so the first full-screen events are not missed. If no ad is held,
        // the safe call makes this do nothing.
        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {

            override fun onAdClicked() {
                Log.d("AdmobMediationAdapter", "Ad was clicked.")
                adCallback?.reportAdClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                Log.d("AdmobMediationAdapter", "Ad dismissed fullscreen content.")
                interstitialAd = null
                adCallback?.onAdClosed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.e("AdmobMediationAdapter", "Ad failed to show fullscreen content.")
                interstitialAd = null
                adCallback?.onAdFailedToShow(adError)
            }

            override fun onAdImpression() {
                Log.d("AdmobMediationAdapter", "Ad recorded an impression.")
                adCallback?.reportAdImpression()
            }

            override fun onAdShowedFullScreenContent() {
                Log.d("AdmobMediationAdapter", "Ad showed fullscreen content.")
                adCallback?.onAdOpened()
            }
        }

        // Showing needs an Activity. With a plain Context or no held ad, the method only logs and
        // reports nothing to adCallback.
        if (interstitialAd != null && context is Activity) {
            interstitialAd?.show(context)
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.")
        }
    }

    private val context: Context
        get() = adConfiguration.context

    private val placementId: String
        get() = adConfiguration.placementId

}
