/*
 * Base listener for rewarded-ad events whose rewarded-only callbacks are empty, so subclasses
 * override just the ones they need.
 */
package com.adsdk.android.ads.rewarded;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.base.AdInternalListener;

public abstract class RewardedAdInternalListener implements AdInternalListener {
    public void onRewardedVideoStarted() {
        // Do nothing.
    }

    public void onRewardedVideoCompleted() {
        // Do nothing.
    }

    /**
     * The count is -1 when a MAX waterfall is missing, and AdMob passes 0.
     */
    public void onUserRewarded(final AdReward reward, @NonNull final String adUnitId, @Nullable final String placement, @Nullable String networkName, @Nullable String waterfallName, int networkResponsesCount, @Nullable String creativeId, double revenue) {
        // Do nothing.
    }
}
