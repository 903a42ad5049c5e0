/*
 * Keeps a running total: track reads the stored float, adds the new amount through
 * AppUtils.addPrecise, writes the sum back and passes it as text to KeywordsManager.
 */
package com.adsdk.core;

import android.content.Context;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.constants.OxSdkConstants;

/**
 * The lifetime ad value in USD, one stored total, also set as the Firebase user property
 * lt_ad_value.
 */
public abstract class LtvTracker {
    private static final String KEY_LT_AD_VALUE = "lt_ad_value";

    public static void track(double usd) {
        Context context = OxAdSdkManager.getInstance().getContext();
        // Without a context the amount is dropped, not queued.
        if (context == null) {
            return;
        }
        float total = AppUtils.addPrecise(getLtv(), usd);
        context.getSharedPreferences(OxSdkConstants.SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
                .edit().putFloat(KEY_LT_AD_VALUE, total).apply();
        KeywordsManager.getInstance().setLtvAnalyticsProperty(context, String.valueOf(total));
    }

    public static double getAdValue() {
        // Going through the string keeps the float's shortest decimal form, so a stored 0.1f gives
        // 0.1 instead of the widened 0.10000000149011612.
        return Double.valueOf(String.valueOf(getLtv()));
    }

    public static float getLtv() {
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return 0f;
        }
        return context.getSharedPreferences(OxSdkConstants.SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
                .getFloat(KEY_LT_AD_VALUE, 0f);
    }
}
