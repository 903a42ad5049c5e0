package com.adsdk.core

import android.content.Context
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Hands the assets of a loaded AdMob native ad to mediation.
 */
class NativeAdWrapper(val nativeAd: NativeAd, val context: Context) : UnifiedNativeAdMapper() {

    init {
        headline = nativeAd.headline
        body = nativeAd.body
        callToAction = nativeAd.callToAction
        advertiser = nativeAd.advertiser
        icon = nativeAd.icon
    }
}
