/*
 * Loads and shows one AdMob rewarded ad for one ad unit, turning AdMob's load, show, click, reward
 * and paid callbacks into calls on the inherited internal listener. Loading runs on the UI thread.
 * A failed load is retried on a main-looper handler with exponential backoff. A network monitor
 * cancels pending retries while offline and restarts loading on reconnect. The loaded ad is held
 * in one field that doubles as the readiness flag, and it is cleared once the ad is dismissed or
 * fails to show, so isReady turns false after each show ends.
 */
package com.adsdk.android.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.adsdk.core.AdLog;
import com.adsdk.core.NetworkMonitor;
import com.adsdk.core.AdRevenueTracker;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.concurrent.TimeUnit;

public class AdmobRewardedAdHelper extends OxRewardedAdHelper {
    private static final String TAG = "AdmobRewardedAdHelper";
    /**
     * Cap on consecutive failed-load retries. With the 2^n-second delay below, the sixth and last
     * retry waits 64 seconds, and after that no retry is scheduled until a reconnect resets the
     * count.
     */
    private static final int MAX_RETRY_COUNT = 6;

    /**
     * Posts delayed retries on the main thread; removing all of its callbacks and messages is how
     * pending retries are cancelled.
     */
    private final Handler mReloadHandler;

    private final NetworkMonitor mConnectivityEngine;
    /**
     * Number of consecutive failed loads. It is reset to 0 on a successful load or on reconnect,
     * and a nonzero value tells the connectivity callback that loading has been failing.
     */
    private int mRetryAttempt;

    /**
     * The loaded ad waiting to be shown; null means not ready.
     */
    private RewardedAd mRewardedAd;

    public AdmobRewardedAdHelper(final Activity activity, final String adUnitId) {
        super(activity, adUnitId);
        mReloadHandler = new Handler(Looper.getMainLooper());
        mConnectivityEngine = new NetworkMonitor(activity);
        // Going offline cancels any pending retry. Coming back online after failed loads cancels
        // the remaining backoff wait and, when reloading is enabled, reloads at once from a zero
        // count using the inherited load placement. A reconnect with no failures does nothing.
        mConnectivityEngine.start(isConnected -> {
            if (!isConnected) {
                mReloadHandler.removeCallbacksAndMessages(null);
            } else if (mRetryAttempt != 0) {
                mReloadHandler.removeCallbacksAndMessages(null);
                if (mReload) {
                    mRetryAttempt = 0;
                    loadAdInternal(mLoadPlacement);
                }
            }
        });
    }

    @Override
    public void loadAdInternal(final String placement) {
        // Without an activity there is no UI thread to run on and nothing to pass to the AdMob
        // load call, so the request is dropped silently.
        if (mActivity == null) {
            return;
        }
        // The AdMob request and the inherited bookkeeping both run on the UI thread.
        // super.loadAdInternal runs after the request is issued, inside the same runnable, and it
        // runs again on every retry because retries re-enter this method.
        mActivity.runOnUiThread(() -> {
            final AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(mActivity, mAdUnitId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    AdLog.logDebugTagged(TAG, loadAdError.getMessage());
                    mRewardedAd = null;
                    if (mInternalAdListener != null) {
                        mInternalAdListener.onAdLoadFailed(mAdUnitId,
                                loadAdError.getMessage(),
                                placement,
                                getDuration(mRequestTimestamp));
                    }
                    // Retries happen only when reloading is enabled. The delay is 2^attempt
                    // seconds: attempt 1 waits 2 s, attempt 3 waits 8 s and attempt 6 waits 64 s;
                    // attempt 7 exceeds the cap and nothing is posted.
                    if (mReload) {
                        mIsReloadingInLoadFailed = true;
                        mRetryAttempt++;
                        if (mRetryAttempt <= MAX_RETRY_COUNT) {
                            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, mRetryAttempt));
                            mReloadHandler.postDelayed(() -> loadAdInternal(placement), delayMillis);
                        }
                    }
                }

                @Override
                public void onAdLoaded(@NonNull final RewardedAd rewardedAd) {
                    // Storing the ad makes isReady true. Resetting the counter means a later
                    // failure starts again at a 2-second delay.
                    mRewardedAd = rewardedAd;
                    AdLog.logDebugTagged(TAG, "Ad was loaded.");
                    mRetryAttempt = 0;
                    // These callbacks belong to this ad instance, so they read response info from
                    // the captured rewardedAd rather than the field, which may already be null.
                    mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            AdLog.logDebugTagged(TAG, "Ad was shown.");
                            if (mInternalAdListener != null) {
                                ResponseInfo responseInfo = rewardedAd.getResponseInfo();
                                String mediationClassName = responseInfo.getMediationAdapterClassName();
                                // No waterfall, creative or revenue data is available from AdMob
                                // here, so those arguments are passed as null or zero.
                                mInternalAdListener.onAdDisplayed(mAdUnitId,
                                        mShowPlacement,
                                        null,
                                        mediationClassName,
                                        null,
                                        0,
                                        0L,
                                        null,
                                        0.0D);
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            AdLog.logDebugTagged(TAG, "Ad failed to show.");
                            // A failed ad can't be shown again, so isReady() reports false.
                            mRewardedAd = null;
                            if (mInternalAdListener != null) {
                                ResponseInfo responseInfo = rewardedAd.getResponseInfo();
                                String mediationClassName = responseInfo.getMediationAdapterClassName();
                                mInternalAdListener.onAdDisplayFailed(mAdUnitId,
                                        adError.getMessage(),
                                        mShowPlacement,
                                        null,
                                        mediationClassName,
                                        null,
                                        0,
                                        null,
                                        getDuration(mRequestTimestamp));
                            }
                            // The reload starts immediately with no backoff and reuses the
                            // placement captured at load time, not the show placement.
                            if (mReload) {
                                mIsReloadingInDisplayFailed = true;
                                loadAdInternal(placement);
                            }
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            AdLog.logDebugTagged(TAG, "Ad was dismissed.");
                            // Clearing the field on dismissal makes isReady false; no reload is
                            // started here.
                            mRewardedAd = null;
                            if (mInternalAdListener != null) {
                                ResponseInfo responseInfo = rewardedAd.getResponseInfo();
                                String mediationClassName = responseInfo.getMediationAdapterClassName();
                                mInternalAdListener.onAdClosed(mAdUnitId,
                                        mShowPlacement,
                                        null,
                                        mediationClassName,
                                        null,
                                        0,
                                        0L,
                                        null,
                                        0.0D,
                                        getDuration(mShowingTimestamp));
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            if (mInternalAdListener != null) {
                                ResponseInfo responseInfo = rewardedAd.getResponseInfo();
                                String mediationClassName = responseInfo.getMediationAdapterClassName();
                                mInternalAdListener.onAdClicked(mAdUnitId,
                                        mShowPlacement,
                                        null,
                                        mediationClassName,
                                        null,
                                        0,
                                        null,
                                        0.0D);
                            }
                        }
                    });
                    // Paid events read the field, not the captured ad, so if it has already been
                    // cleared the network name is reported as unknown.
                    mRewardedAd.setOnPaidEventListener(adValue -> {
                        String networkName = "unknown";
                        if (mRewardedAd != null) {
                            networkName = mRewardedAd.getResponseInfo().getMediationAdapterClassName();
                        }
                        AdRevenueTracker.trackAdMobRevenue(mAdUnitId, "rewarded", networkName, adValue, mShowPlacement);
                    });
                    // The listener hears of the load only after the full-screen and paid callbacks
                    // are attached.
                    if (mInternalAdListener != null) {
                        ResponseInfo responseInfo = rewardedAd.getResponseInfo();
                        String mediationClassName = responseInfo.getMediationAdapterClassName();
                        mInternalAdListener.onAdLoaded(mAdUnitId,
                                placement,
                                getDuration(mRequestTimestamp),
                                null,
                                mediationClassName,
                                null,
                                0,
                                0L,
                                null,
                                0.0D);
                    }
                }
            });
            super.loadAdInternal(placement);
        });
    }

    @Override
    public void showAd() {
        // Delegates with a null placement.
        showAd(null);
    }

    @Override
    public void showAd(final String placement) {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(() -> {
            // A call made while not ready is still reported to the base class, with the reason,
            // and nothing is shown.
            if (!isReady()) {
                AdLog.logDebugTagged(TAG, "The rewarded ad wasn't ready yet.");
                clientInvokingShowAd(placement, "Ad Not Ready");
                return;
            }
            clientInvokingShowAd(placement, null);
            // The reward callback is supplied at show time and forwards to onUserRewardEarned.
            mRewardedAd.show(mActivity, this::onUserRewardEarned);
            super.showAd(placement);
        });
    }

    /**
     * Converts AdMob's reward amount and type into an AdReward. If the ad field has already been
     * cleared when the reward arrives, the network name is passed as null.
     */
    private void onUserRewardEarned(RewardItem rewardItem) {
        AdLog.logDebugTagged(TAG, "The user earned the reward.");
        if (mInternalAdListener != null) {
            AdReward adReward = new AdReward();
            adReward.setAmount(rewardItem.getAmount());
            adReward.setLabel(rewardItem.getType());

            ResponseInfo responseInfo = mRewardedAd != null ? mRewardedAd.getResponseInfo() : null;
            String mediationClassName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
            mInternalAdListener.onUserRewarded(adReward,
                    mAdUnitId,
                    mShowPlacement,
                    mediationClassName,
                    null,
                    0,
                    null,
                    0.0D);
        }
    }

    @Override
    public void destroyAd() {
        // Clears the ad, cancels pending retries and stops connectivity watching before the base
        // cleanup runs.
        mRewardedAd = null;
        mReloadHandler.removeCallbacksAndMessages(null);
        mConnectivityEngine.stop();
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        // Ready means a loaded ad is held that has not yet been dismissed or failed to show.
        return mRewardedAd != null;
    }
}
