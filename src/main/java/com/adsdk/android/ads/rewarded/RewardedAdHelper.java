package com.adsdk.android.ads.rewarded;

import android.app.Activity;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.base.AdHelper;
import com.adsdk.android.ads.base.IFullScreenAd;
import com.adsdk.android.ads.util.AdEventUtil;

public abstract class RewardedAdHelper extends AdHelper implements IFullScreenAd {

    private RewardedAdListener mAdListener;

    public RewardedAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * Always builds the MAX-backed implementation; this factory returns no other subclass.
     */
    public static RewardedAdHelper createAd(Activity activity, String adUnitId) {
        return new MaxRewardedAdHelper(activity, adUnitId);
    }

    @Override
    public void onClientShowingLimitation(@Nullable String placement, @Nullable String limitation) {
        // The limitation is decorated with the current readiness before tracking, so the show
        // event records whether an ad was loaded when the client blocked it.
        String limit = AdEventUtil.decorateLimitation(limitation, isReady());
        AdEventUtil.trackAdShowEvent("rewarded", mAdUnitId, placement, limit);
    }

    @CallSuper
    @Override
    protected void clientInvokingShowAd(@Nullable String placement, @Nullable String limitation) {
        AdEventUtil.trackAdShowEvent("rewarded", mAdUnitId, placement, limitation);
    }

    @Override
    protected void loadAdInternal(String placement) {
        // Marks when the request started, before the request event is tracked.
        mRequestTimestamp = System.currentTimeMillis();
        AdEventUtil.trackAdRequestEvent("rewarded", mAdUnitId, placement);
    }

    /**
     * Bridge from the mediation callbacks. Each callback first notifies the app listener, when one
     * is set, then tracks the matching analytics event. The null checks are needed because
     * setAdListener accepts null and destroyAd clears it; tracking still runs after that.
     */
    protected RewardedAdInternalListener mInternalAdListener = new RewardedAdInternalListener() {
        @Override
        public void onAdLoaded(@NonNull String adUnitId, @Nullable String placement, long loadedDuration, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue) {
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
            AdEventUtil.trackAdLoadedEvent("rewarded", adUnitId, placement, loadedDuration,
                    bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdLoadFailed(@NonNull String adUnitId, String error, @Nullable String placement, long failedDuration) {
            if (mAdListener != null) {
                mAdListener.onAdLoadFailed(adUnitId, error);
            }
            AdEventUtil.trackAdLoadFailedEvent("rewarded", mAdUnitId, placement, error, failedDuration);
        }

        @Override
        public void onAdDisplayed(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName,
                                  @Nullable String waterfallName, int networkResponses,
                                  long latencyMillis, @Nullable String creativeId, double revenue) {
            // The display time is stamped first, so it is already set when the listener runs.
            mShowingTimestamp = System.currentTimeMillis();
            if (mAdListener != null) {
                mAdListener.onAdDisplayed();
            }
            AdEventUtil.trackAdImpressionEvent("rewarded", mAdUnitId, placement, bannerSize,
                    networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdDisplayFailed(@NonNull String adUnitId, @Nullable String error, @Nullable String placement, @Nullable String bannerSize,
                                      @Nullable String networkName, @Nullable String waterfallName,
                                      int networkResponses, @Nullable String creativeId, long failedDuration) {
            if (mAdListener != null) {
                mAdListener.onAdDisplayFailed(adUnitId, error);
            }
            AdEventUtil.trackAdShowFailedEvent("rewarded", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, creativeId, error, failedDuration);
        }

        @Override
        public void onAdClicked(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName,
                                int networkResponses,
                                @Nullable String creativeId, double revenue) {
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
            AdEventUtil.trackAdClickEvent("rewarded", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, creativeId, revenue);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }
        }

        @Override
        public void onAdClosed(@NonNull String adUnitId, @Nullable String placement,
                               @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName,
                               int networkResponses, long latencyMillis, @Nullable String creativeId,
                               double revenue, long showingDuration) {
            if (mAdListener != null) {
                mAdListener.onAdClosed();
            }
            AdEventUtil.trackAdCloseEvent("rewarded", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue, showingDuration);
        }

        @Override
        public void onRewardedVideoStarted() {
            super.onRewardedVideoStarted();
            if (mAdListener != null) {
                mAdListener.onRewardedVideoStarted();
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            super.onRewardedVideoCompleted();
            if (mAdListener != null) {
                mAdListener.onRewardedVideoCompleted();
            }
        }

        @Override
        public void onUserRewarded(AdReward reward, @NonNull String adUnitId, @Nullable String placement, @Nullable String networkName,
                                   @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, double revenue) {
            if (mAdListener != null) {
                mAdListener.onUserRewarded(reward);
            }
            // Rewarded ads have no banner size, so null is passed in that slot.
            AdEventUtil.trackAdGottenCredit("rewarded", adUnitId, placement, null, networkName,
                    waterfallName, networkResponses, creativeId, revenue);
        }
    };

    @Override
    public void showAd(String placement) {
        // This base version only stores the placement and tracks the showing event.
        mShowPlacement = placement;

        AdEventUtil.trackAdShowingEvent("rewarded", mAdUnitId, placement);
    }

    /**
     * Pass null to stop receiving callbacks.
     */
    public void setAdListener(RewardedAdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public void destroyAd() {
        // Only detaches the listener. Later callbacks still track events but no longer reach the
        // app.
        this.mAdListener = null;
    }
}
