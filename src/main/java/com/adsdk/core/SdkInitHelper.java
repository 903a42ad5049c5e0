package com.adsdk.core;

import android.content.Context;

import com.adsdk.android.ads.consent.OxAdSdkConsentManager;

/**
 * Starts the library's own consent store (OxAdSdkConsentManager) for a user subject to GDPR.
 */
public final class SdkInitHelper {

    private SdkInitHelper() {
    }

    public static void initialize(Context context) {
        OxAdSdkConsentManager.getInstance(context);
    }
}
