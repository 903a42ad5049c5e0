/*
 * Holds one ad placement's name and its AdMob and MAX unit IDs, and picks the mediation platform
 * that should serve it by weighing the unit's own preference against the platform reported by
 * OxAdSdkManager and a remote-config force-switch flag.
 */
package com.adsdk.android.ads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.adsdk.android.ads.constants.Platform;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;

public class OxAdUnit {

    public final String adUnitName;
    public final String admobAdUnitId;
    public final String maxAdUnitId;
    public final int mediationType;

    /**
     * Stores -1 as the mediation type; unless a Platform constant equals -1, the platform's choice
     * then decides.
     */
    public OxAdUnit(@NonNull String adUnitName, @NonNull String admobAdUnitId, @NonNull String maxAdUnitId) {
        this(adUnitName, admobAdUnitId, maxAdUnitId, -1);
    }

    public OxAdUnit(@NonNull String adUnitName, @NonNull String admobAdUnitId, @NonNull String maxAdUnitId, int mediationType) {
        this.adUnitName = adUnitName;
        this.admobAdUnitId = admobAdUnitId;
        this.maxAdUnitId = maxAdUnitId;
        this.mediationType = mediationType;
    }

    public int getTargetMediation(Context context) {
        int platformType = OxAdSdkManager.getInstance().getMediationPlatform(context);
        // Only an explicit mediation type (0 or 1) can override the platform's choice
        if (mediationType == Platform.ADMOB || mediationType == Platform.MAX) {
            if (mediationType == platformType) {
                return mediationType;
            }

            // Preference and platform differ here: if the unit prefers MAX and the platform says
            // ADMOB, a forced switch returns ADMOB, otherwise MAX.
            return OxRemoteConfigHelper.isForceSwitchMediation() ? platformType : mediationType;
        }

        return platformType;
    }

    public String getAdmobAdUnitId() {
        return admobAdUnitId;
    }

    public String getMaxAdUnitId() {
        return maxAdUnitId;
    }

    public String getAdUnitName() {
        return adUnitName;
    }
}
