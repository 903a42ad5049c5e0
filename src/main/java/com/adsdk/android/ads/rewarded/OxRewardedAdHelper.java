/*
 * Wraps a mediated rewarded ad so the app deals with one listener while each network event is
 * tracked. createAd picks the MAX or AdMob implementation from the mediation platform. Those
 * classes feed events into mInternalAdListener, which updates the shared status, network name,
 * creative id and timestamps, forwards each event to the app's RewardedAdListener when one is set,
 * and logs most of them under the "rewarded" type. loadAd clears both reload flags before
 * delegating to the base class. showAd logs with the network and creative recorded by the last
 * successful load, and destroyAd detaches the app listener while logging goes on.
 */
package com.adsdk.android.ads.rewarded;

import android.app.Activity;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.constants.Platform;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.base.IFullScreenAd;
import com.adsdk.core.AdLogger;
import com.adsdk.core.BaseAd;

public abstract class OxRewardedAdHelper extends BaseAd implements IFullScreenAd {

    /**
     * Whether a failed ad should be reloaded; true until setReloadAfterFailed changes it.
     */
    protected boolean mReload = true;
    /**
     * While true, onAdLoadFailed still sets the status and logs the failure but does not call the
     * app listener's onAdLoadFailed; loadAd resets it to false.
     */
    protected boolean mIsReloadingInLoadFailed = false;
    /**
     * While true, onAdDisplayFailed logs the failure but does not call the app listener's
     * onAdDisplayFailed; loadAd resets it to false.
     */
    protected boolean mIsReloadingInDisplayFailed = false;

    /**
     * App-facing listener, which may be null; every forwarding callback checks for null first, and
     * destroyAd sets it back to null.
     */
    private RewardedAdListener mAdListener;

    public OxRewardedAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * Chooses the implementation from the mediation platform reported for this activity: MAX gives
     * a MaxRewardedAdWrapper, and any other value falls back to AdmobRewardedAdHelper.
     */
    public static OxRewardedAdHelper createAd(Activity activity, String adUnitId) {
        if (OxAdSdkManager.getInstance().getMediationPlatform(activity) == Platform.MAX) {
            return new MaxRewardedAdWrapper(activity, adUnitId);
        }
        return new AdmobRewardedAdHelper(activity, adUnitId);
    }

    public void onClientShowingLimitation(@Nullable String placement, @Nullable String limitation) {
        // The limitation text is added only when no ad is ready, so the show event records the
        // status when the client blocked it.
        String limit = isReady() ? limitation : appendLimitation(limitation);
        AdLogger.logShowAdInvoked("rewarded", mAdUnitId, placement, limit);
    }

    /**
     * Overriding classes must call this, because this is where the show-invoked event is logged
     * before the base class handles the request.
     */
    @CallSuper
    @Override
    public void clientInvokingShowAd(@Nullable String placement, @Nullable String limitation) {
        AdLogger.logShowAdInvoked("rewarded", mAdUnitId, placement, limitation);
        super.clientInvokingShowAd(placement, limitation);
    }

    @Override
    public void loadAd(final String placement) {
        // Clears the reload and display flags before loading, so a new load reports failures again.
        mIsReloadingInLoadFailed = false;
        mIsReloadingInDisplayFailed = false;
        super.loadAd(placement);
    }

    /**
     * Only records the load placement, the status text and the request time in milliseconds, then
     * logs the request; this method sends no ad request itself.
     */
    @Override
    public void loadAdInternal(String placement) {
        mLoadPlacement = placement;
        mAdStatus = "Ad is loading";
        mRequestTimestamp = System.currentTimeMillis();
        AdLogger.logAdLoadRequest("rewarded", mAdUnitId, placement);
    }

    /**
     * Bridge from network callbacks to the app: each handler updates shared state where needed,
     * forwards to mAdListener if it is set, then logs. Only the load-failure and display-failure
     * handlers consult the reload flags.
     */
    protected RewardedAdInternalListener mInternalAdListener = new RewardedAdInternalListener() {
        @Override
        public void onAdLoaded(@NonNull String adUnitId, @Nullable String placement, long loadedDuration, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue) {
            // Keeps the network and creative of this load so that a later showAd can log them.
            mNetworkName = networkName;
            mCreativeId = creativeId;
            mAdStatus = "Ad load success";
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
            AdLogger.logAdLoaded("rewarded", adUnitId, placement, loadedDuration,
                    bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdLoadFailed(@NonNull String adUnitId, String error, @Nullable String placement, long failedDuration) {
            mAdStatus = "Ad load failed";
            // The status change and the log happen even during a reload; only the app notification
            // is held back.
            if (mAdListener != null && !mIsReloadingInLoadFailed) {
                mAdListener.onAdLoadFailed(adUnitId, error);
            }
            AdLogger.logAdLoadFailed("rewarded", mAdUnitId, placement, error, failedDuration);
        }

        @Override
        public void onAdDisplayed(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName,
                                  @Nullable String waterfallName, int networkResponses,
                                  long latencyMillis, @Nullable String creativeId, double revenue) {
            // Marks when showing began, in milliseconds, alongside the status change.
            mShowingTimestamp = System.currentTimeMillis();
            mAdStatus = "Ad has already shown";
            if (mAdListener != null) {
                mAdListener.onAdDisplayed();
            }
            AdLogger.logAdDisplayed("rewarded", mAdUnitId, placement, bannerSize,
                    networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdDisplayFailed(@NonNull String adUnitId, @Nullable String error, @Nullable String placement, @Nullable String bannerSize,
                                      @Nullable String networkName, @Nullable String waterfallName,
                                      int networkResponses, @Nullable String creativeId, long failedDuration) {
            // mAdStatus is left unchanged here, so it keeps the value set by the last load
            // callback.
            if (mAdListener != null && !mIsReloadingInDisplayFailed) {
                mAdListener.onAdDisplayFailed(adUnitId, error);
            }
            AdLogger.logAdDisplayFailed("rewarded", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, creativeId, error, failedDuration);
        }

        @Override
        public void onAdClicked(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName,
                                int networkResponses,
                                @Nullable String creativeId, double revenue) {
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
            AdLogger.logAdClicked("rewarded", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, creativeId, revenue);
        }

        @Override
        public void onAdOpened() {
            // Runs the base listener behaviour before forwarding; this event is not sent to
            // AdLogger here.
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
            AdLogger.logAdClosed("rewarded", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue, showingDuration);
        }

        @Override
        public void onRewardedVideoStarted() {
            // Runs the base listener behaviour first; only the app listener is told, and nothing
            // is logged here.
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
            // Reward events are logged with null in the banner size position.
            AdLogger.logAdGottenCredit("rewarded", adUnitId, placement, null, networkName,
                    waterfallName, networkResponses, creativeId, revenue);
        }
    };

    /**
     * Only stores the placement and logs the show request with the network and creative from the
     * last onAdLoaded; this method itself displays nothing.
     */
    @Override
    public void showAd(String placement) {
        mShowPlacement = placement;

        AdLogger.logAdShow("rewarded", mAdUnitId, placement, mNetworkName, mCreativeId);
    }

    public void setAdListener(RewardedAdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Stores whether a failed ad should be reloaded, in mReload.
     */
    public void setReloadAfterFailed(final boolean reload) {
        mReload = reload;
    }

    public void destroyAd() {
        // Detaches the listener and resets the status. Later callbacks still track events but no
        // longer reach the app.
        this.mAdListener = null;
        mAdStatus = "Ad is idle";
    }
}
