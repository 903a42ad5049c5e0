/*
 * Wraps an AppLovin MAX rewarded ad for one ad unit and forwards its load, display, click, hide,
 * video and reward events, with waterfall details, to the inherited internal listener.
 * loadAdInternal binds a listener and a revenue listener to the SDK instance for the unit and
 * starts a load. Failed loads are retried on a main-looper handler with capped exponential
 * backoff, by calling loadAd on that instance directly. showAd resets the per-show reward state,
 * and onAdHidden uses it to grant a fallback empty reward when the SDK reported none, with a
 * playback minimum for Google networks.
 */
package com.adsdk.android.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.adsdk.core.AdRevenueTracker;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

public class MaxRewardedAdHelper extends OxRewardedAdHelper {
    /**
     * Main-thread handler for delayed retries; destroyAd removes everything posted to it.
     */
    private final Handler mReloadHandler;
    /**
     * Consecutive failed loads, reset on success. The count only caps the delay, so retries never
     * stop while reloading is enabled.
     */
    private int mRetryAttempt;

    private MaxRewardedAd mRewardedAd;

    /**
     * Records whether the SDK reported a reward during the current show. It is volatile so the
     * value written in the reward callback is visible when onAdHidden reads it.
     */
    private volatile boolean mUserRewarded = false;
    /**
     * Uptime at this show's video start, used for the 15-second rule for Google networks; 0 until a
     * video has started in the current show.
     */
    private long mOnRewardedVideoStartedTime = 0L;

    public MaxRewardedAdHelper(final Activity activity, final String adUnitId) {
        super(activity, adUnitId);
        mReloadHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void loadAdInternal(final String placement) {
        // The listener set below replaces any listener from an earlier call, so the placement
        // captured here is the one that later load callbacks report.
        mRewardedAd = MaxRewardedAd.getInstance(mAdUnitId, mActivity);
        mRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                // Starts the playback clock that onAdHidden compares against 15 seconds.
                mOnRewardedVideoStartedTime = SystemClock.uptimeMillis();
                if (mInternalAdListener != null) {
                    mInternalAdListener.onRewardedVideoStarted();
                }
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                if (mInternalAdListener != null) {
                    mInternalAdListener.onRewardedVideoCompleted();
                }
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                // Marks the show as rewarded so onAdHidden will not add a fallback reward.
                mUserRewarded = true;
                if (mInternalAdListener != null) {
                    AdReward adReward = new AdReward();
                    adReward.setLabel(reward.getLabel());
                    adReward.setAmount(reward.getAmount());
                    // A missing waterfall is reported as a null name and a count of -1; the same
                    // rule is used in every callback below.
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int networkResponsesCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    mInternalAdListener.onUserRewarded(adReward,
                            mAdUnitId,
                            mShowPlacement,
                            ad.getNetworkName(),
                            waterfallName,
                            networkResponsesCount,
                            ad.getCreativeId(),
                            ad.getRevenue());
                }
            }

            @Override
            public void onAdLoaded(final MaxAd ad) {
                // A success resets backoff so the next failure waits 2 seconds again.
                mRetryAttempt = 0;
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int networkResponsesCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long latencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1L;
                    mInternalAdListener.onAdLoaded(mAdUnitId,
                            placement,
                            getDuration(mRequestTimestamp),
                            null,
                            ad.getNetworkName(),
                            waterfallName,
                            networkResponsesCount,
                            latencyMillis,
                            ad.getCreativeId(),
                            ad.getRevenue());
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int networkResponsesCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long latencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1L;
                    mInternalAdListener.onAdDisplayed(mAdUnitId,
                            mShowPlacement,
                            null,
                            ad.getNetworkName(),
                            waterfallName,
                            networkResponsesCount,
                            latencyMillis,
                            ad.getCreativeId(),
                            ad.getRevenue());
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int networkResponsesCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long latencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1L;
                    // Without an SDK reward callback the close still yields a reward. Non-Google
                    // networks get an empty AdReward unconditionally. A Google network gets one
                    // only after enough playback: a start at uptime 40000 and a hide at 52000 give
                    // 12000 ms, so no reward is sent.
                    if (!mUserRewarded) {
                        String networkName = ad.getNetworkName();
                        if (!isGoogleAds(networkName)) {
                            mInternalAdListener.onUserRewarded(new AdReward(),
                                    mAdUnitId,
                                    mShowPlacement,
                                    ad.getNetworkName(),
                                    waterfallName,
                                    networkResponsesCount,
                                    ad.getCreativeId(),
                                    ad.getRevenue());
                        } else {
                            // Google ads only get the fallback reward after at least 15 seconds of playback.
                            long videoPlayDuration = SystemClock.uptimeMillis() - mOnRewardedVideoStartedTime;
                            // A zero start time means no video started since showAd reset it, and
                            // this check blocks the reward even though the subtraction alone would
                            // give a huge duration.
                            if (mOnRewardedVideoStartedTime != 0 && videoPlayDuration >= TimeUnit.SECONDS.toMillis(15)) {
                                mInternalAdListener.onUserRewarded(new AdReward(),
                                        mAdUnitId,
                                        mShowPlacement,
                                        ad.getNetworkName(),
                                        waterfallName,
                                        networkResponsesCount,
                                        ad.getCreativeId(),
                                        ad.getRevenue());
                            }
                        }
                    }
                    // The close is reported after any fallback reward, so listeners see the reward
                    // first.
                    mInternalAdListener.onAdClosed(mAdUnitId,
                            mShowPlacement,
                            null,
                            ad.getNetworkName(),
                            waterfallName,
                            networkResponsesCount,
                            latencyMillis,
                            ad.getCreativeId(),
                            ad.getRevenue(),
                            getDuration(mShowingTimestamp));
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int networkResponsesCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    mInternalAdListener.onAdClicked(mAdUnitId,
                            mShowPlacement,
                            null,
                            ad.getNetworkName(),
                            waterfallName,
                            networkResponsesCount,
                            ad.getCreativeId(),
                            ad.getRevenue());
                }
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                if (mInternalAdListener != null) {
                    // The unit id comes from the SDK callback, not from the field.
                    mInternalAdListener.onAdLoadFailed(adUnitId,
                            error.getMessage(),
                            placement,
                            getDuration(mRequestTimestamp));
                }
                // The delay is 2^min(6, attempt) seconds: 2, 4, 8, 16 and 32 seconds, then 64
                // seconds for every later attempt. The retry calls loadAd on the held instance, so
                // this listener and the original placement stay in use and the base loadAdInternal
                // is not called again. If destroyAd has cleared the instance, the posted retry
                // does nothing.
                if (mReload) {
                    mIsReloadingInLoadFailed = true;
                    mRetryAttempt++;
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, Math.min(6, mRetryAttempt)));
                    mReloadHandler.postDelayed(() -> {
                        if (mRewardedAd != null) {
                            mRewardedAd.loadAd();
                        }
                    }, delayMillis);
                }
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int networkResponsesCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    mInternalAdListener.onAdDisplayFailed(ad.getAdUnitId(),
                            error.getMessage(),
                            mShowPlacement,
                            null,
                            ad.getNetworkName(),
                            waterfallName,
                            networkResponsesCount,
                            ad.getCreativeId(),
                            getDuration(mRequestTimestamp));
                }
                // Reloads at once with no backoff.
                if (mReload) {
                    mIsReloadingInDisplayFailed = true;
                    mRewardedAd.loadAd();
                }
            }
        });
        // Revenue events are tagged with the current show placement.
        mRewardedAd.setRevenueListener(ad -> AdRevenueTracker.trackMaxRevenue(ad, mShowPlacement));
        mRewardedAd.loadAd();
        super.loadAdInternal(placement);
    }

    /**
     * Case-insensitive substring match on google or admob. A null or empty name counts as not
     * Google, so it takes the unconditional fallback.
     */
    private boolean isGoogleAds(final String networkName) {
        if (TextUtils.isEmpty(networkName)) {
            return false;
        }
        return networkName.toLowerCase().contains("google") || networkName.toLowerCase().contains("admob");
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(final String placement) {
        // A call made while not ready is reported to the base class with a reason, and nothing is
        // shown.
        if (!isReady()) {
            clientInvokingShowAd(placement, "Ad Not Ready");
            return;
        }
        // Cleared before showing so that a reward or video start from an earlier show cannot decide
        // this show's fallback.
        mUserRewarded = false;
        mOnRewardedVideoStartedTime = 0L;
        clientInvokingShowAd(placement, null);
        mRewardedAd.showAd(placement);
        super.showAd(placement);
    }

    @Override
    public void destroyAd() {
        // The SDK instance is destroyed before the reference is dropped and pending retries are
        // cancelled.
        if (mRewardedAd != null) {
            mRewardedAd.destroy();
        }
        mRewardedAd = null;
        mReloadHandler.removeCallbacksAndMessages(null);
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        // Ready requires both a held instance and the SDK's own readiness for it.
        return mRewardedAd != null && mRewardedAd.isReady();
    }
}
