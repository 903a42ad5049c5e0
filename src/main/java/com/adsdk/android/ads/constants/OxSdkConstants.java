/*
 * Shared string keys for the preferences file, cache-disable metadata and the MAX parameter. Also
 * holds the AdShowLimitation reasons reported when a show cannot proceed, such as AD_NOT_READY
 * from MaxBannerAd.
 */
package com.adsdk.android.ads.constants;

/**
 * Ox-SDK Android Advertising SDK
 */
public interface OxSdkConstants {
    String SHARED_PREFERENCES_FILE_NAME = "oxsdk_preferences";

    String META_KEY_CACHE_DISABLED_IDS = "ox.cache.disabled.ids";
    String MAX_DISABLE_CACHE_PARAM_KEY = "disable_b2b_ad_unit_ids";

    class AdShowLimitation {
        public static final String AD_NOT_READY = "Ad Not Ready";
        public static final String AD_CONTAINER_NOT_FOUND = "Ad Container Not Found";
        public static final String REMOVE_ADS_BY_PURCHASE = "Remove ads by purchasing";
        public static final String NETWORK_UNAVAILABLE = "Network unavailable";
    }
}
