/*
 * Persists the chosen mediation platform as an int in the SDK's private preferences file. Reads
 * fall back to the manager's default while nothing is stored.
 */
package com.adsdk.core;

import android.content.Context;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.constants.OxSdkConstants;

/**
 * Stores the chosen mediation platform (0 MAX, 1 AdMob); unset reads the default platform.
 */
public abstract class MediationPlatformStore {
    private static final String KEY_MEDIATION_PLATFORM = "mediation_platform";

    public static int getMediationPlatform(Context context) {
        return context.getSharedPreferences(OxSdkConstants.SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_MEDIATION_PLATFORM, OxAdSdkManager.getInstance().getDefaultMediationPlatform());
    }

    /**
     * apply() changes the in-memory preferences at once and writes to disk in the background, so a
     * following read already sees the value.
     */
    public static void setMediationPlatform(Context context, int mediationPlatform) {
        context.getSharedPreferences(OxSdkConstants.SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
                .edit().putInt(KEY_MEDIATION_PLATFORM, mediationPlatform).apply();
    }
}
