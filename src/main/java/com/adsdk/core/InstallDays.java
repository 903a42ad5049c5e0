package com.adsdk.core;

import com.adsdk.android.ads.AdEventCallback;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.OxAdjustTokens;

/**
 * Host data given through AdEventCallback: Adjust tokens and days since install.
 */
public abstract class InstallDays {

    public static OxAdjustTokens getAdjustTokens() {
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        return callback == null ? null : callback.getAdjustTokens();
    }

    /**
     * -1 without a callback, so the user is not taken as new.
     */
    public static int getDaysSinceInstall() {
        AdEventCallback callback = OxAdSdkManager.getInstance().getAdEventCallback();
        return callback == null ? -1 : callback.getDayCountSinceInstall();
    }
}
