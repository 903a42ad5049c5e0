/*
 * Reads the ad unit id list once from the app's manifest metadata into a static field, then copies
 * it onto each MAX banner, interstitial or rewarded ad passed to the other overloads.
 * configure(Context) must run first, because until then the field is null and the ad overloads set
 * nothing.
 */
package com.adsdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.adsdk.android.ads.constants.OxSdkConstants;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

/**
 * Applies the ad unit ids declared under "ox.cache.disabled.ids" to each MAX ad as the
 * "disable_b2b_ad_unit_ids" extra parameter.
 */
public abstract class AdViewConfigurator {
    private static String disabledIds;

    public static void configure(Context context) {
        disabledIds = AppUtils.getMetaString(context, OxSdkConstants.META_KEY_CACHE_DISABLED_IDS);
    }

    public static void configure(MaxAdView adView, boolean debug) {
        // An empty or absent metadata value leaves the ad untouched and logs nothing; even when a
        // value is set, the log line appears only when debug is true.
        if (!TextUtils.isEmpty(disabledIds)) {
            adView.setExtraParameter(OxSdkConstants.MAX_DISABLE_CACHE_PARAM_KEY, disabledIds);
            log(debug);
        }
    }

    public static void configure(MaxInterstitialAd ad, boolean debug) {
        if (!TextUtils.isEmpty(disabledIds)) {
            ad.setExtraParameter(OxSdkConstants.MAX_DISABLE_CACHE_PARAM_KEY, disabledIds);
            log(debug);
        }
    }

    public static void configure(MaxRewardedAd ad, boolean debug) {
        if (!TextUtils.isEmpty(disabledIds)) {
            ad.setExtraParameter(OxSdkConstants.MAX_DISABLE_CACHE_PARAM_KEY, disabledIds);
            log(debug);
        }
    }

    private static void log(boolean debug) {
        if (debug) {
            AdLog.logDebug("Cache disabled for ad units: " + disabledIds);
        }
    }
}
