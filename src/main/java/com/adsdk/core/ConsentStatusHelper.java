package com.adsdk.core;

import android.content.Context;

import com.adsdk.android.ads.OxAdSdkManager;

/**
 * Consent status MaxConsentManager reads: the stored mediation platform, where 0 (MAX) means the
 * AppLovin consent state applies.
 */
public final class ConsentStatusHelper {

    private ConsentStatusHelper() {
    }

    public static int getMediationPlatform(Context context) {
        return OxAdSdkManager.getInstance().getMediationPlatform(context);
    }
}
