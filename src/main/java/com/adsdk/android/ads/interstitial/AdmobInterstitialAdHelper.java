/*
 * Loads and shows AdMob interstitials for one ad unit, and reports load, display, dismissal and
 * failure events to mInternalAdListener with the mediation adapter class as the network name. A
 * successful load stores the ad in mInterstitialAd, and isReady checks that field; dismissal and
 * display failure clear it. Failed loads retry on a main-looper handler with doubling delays. A
 * NetworkMonitor started in the constructor cancels those retries when the connection drops and
 * reloads at once when it returns. destroyAd clears the ad, cancels pending retries and stops the
 * monitor.
 */
package com.adsdk.android.ads.interstitial;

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
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.TimeUnit;

public class AdmobInterstitialAdHelper extends OxInterstitialAdHelper {

    private static final String TAG = "InterstitialAdHelper";

    /**
     * Started in the constructor and stopped in destroyAd; its callback is the only reload trigger
     * here besides the load and display-failure callbacks.
     */
    private final NetworkMonitor mConnectivityEngine;
    /**
     * Bound to the main looper so delayed retries run on the same thread as the UI-thread load
     * path; removeCallbacksAndMessages(null) cancels every pending retry at once.
     */
    private final Handler mReloadHandler = new Handler(Looper.getMainLooper());

    private com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd;

    /**
     * Consecutive failed loads since the last success or connectivity reset; the connectivity
     * callback reads a non-zero value as a sign that a reload is owed.
     */
    private int mRetryAttempt;

    public AdmobInterstitialAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);

        mConnectivityEngine = new NetworkMonitor(activity);
        mConnectivityEngine.start((connectivity) -> {
            // Losing the connection cancels queued retries but keeps mRetryAttempt, so the later
            // connected event still sees that loads had failed.
            if (!connectivity) {
                mReloadHandler.removeCallbacksAndMessages(null);
            } else if (mRetryAttempt != 0) {
                // Network is back after failed loads: drop pending retries and load right away
                mReloadHandler.removeCallbacksAndMessages(null);
                if (mReload) {
                    // Resetting first restarts the backoff at 2 seconds for any new failure; this
                    // is also the only path here that resumes loading once the retry limit has
                    // been reached.
                    mRetryAttempt = 0;
                    loadAdInternal(mLoadPlacement);
                }
            }
        });
    }

    @Override
    public void loadAdInternal(String placement) {
        // Without an activity the request is dropped silently, with no listener callback.
        if (mActivity == null) {
            return;
        }
        // The request and its callbacks run on the UI thread, so the load path and the handler
        // retries change the shared fields from the main thread.
        mActivity.runOnUiThread(() -> {
            AdRequest adRequest = new AdRequest.Builder().build();
            com.google.android.gms.ads.interstitial.InterstitialAd.load(mActivity, mAdUnitId, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                            super.onAdLoaded(interstitialAd);
                            AdLog.logDebugTagged(TAG, "The ad was loaded.");
                            mRetryAttempt = 0;
                            // Holding the ad here is what makes isReady true; the callbacks below
                            // read the local interstitialAd instead, because this field is cleared
                            // on dismissal before they need the response info.
                            mInterstitialAd = interstitialAd;
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    AdLog.logDebugTagged(TAG, "The ad was dismissed.");
                                    // Clearing makes isReady false, and nothing in this callback
                                    // reloads, so another ad needs a new load call.
                                    mInterstitialAd = null;
                                    if (mInternalAdListener != null) {
                                        ResponseInfo responseInfo = interstitialAd.getResponseInfo();
                                        String networkName = responseInfo.getMediationAdapterClassName();
                                        // The close duration is measured from mShowingTimestamp,
                                        // while the failure reports use mRequestTimestamp.
                                        mInternalAdListener.onAdClosed(mAdUnitId, mShowPlacement, null, networkName, null,
                                                0, 0L, null, 0d, getDuration(mShowingTimestamp));
                                    }
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    AdLog.logDebugTagged(TAG, "The ad failed to show.");
                                    // A failed ad can't be shown again, so isReady() reports false.
                                    mInterstitialAd = null;
                                    if (mInternalAdListener != null) {
                                        ResponseInfo responseInfo = interstitialAd.getResponseInfo();
                                        String networkName = responseInfo.getMediationAdapterClassName();
                                        mInternalAdListener.onAdDisplayFailed(mAdUnitId, adError.getMessage(),
                                                mShowPlacement, null, networkName, null, 0,
                                                null, getDuration(mRequestTimestamp));
                                    }
                                    // The reload reuses the placement captured at load time, not
                                    // mShowPlacement, and runs at once with no backoff.
                                    if (mReload) {
                                        mIsReloadingInDisplayFailed = true;
                                        loadAdInternal(placement);
                                    }
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    AdLog.logDebugTagged(TAG, "The ad was shown.");
                                    if (mInternalAdListener != null) {
                                        ResponseInfo responseInfo = interstitialAd.getResponseInfo();
                                        String networkName = responseInfo.getMediationAdapterClassName();
                                        mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement, null, networkName,
                                                null, 0, 0L, null, 0d);
                                    }
                                }
                            });
                            mInterstitialAd.setOnPaidEventListener(adValue -> {
                                // Falls back to unknown when the paid event arrives after
                                // mInterstitialAd has been cleared, for example by dismissal.
                                String adNetwork = "unknown";
                                if (mInterstitialAd != null) {
                                    adNetwork = mInterstitialAd.getResponseInfo().getMediationAdapterClassName();
                                }
                                AdRevenueTracker.trackAdMobRevenue(mAdUnitId, "interstitial",
                                        adNetwork, adValue, mShowPlacement);
                            });
                            if (mInternalAdListener != null) {
                                ResponseInfo responseInfo = interstitialAd.getResponseInfo();
                                String networkName = responseInfo.getMediationAdapterClassName();
                                mInternalAdListener.onAdLoaded(mAdUnitId, placement, getDuration(mRequestTimestamp),
                                        null, networkName, null, 0, 0L, null, 0d);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            AdLog.logInfo(loadAdError.getMessage());

                            mInterstitialAd = null;

                            if (mInternalAdListener != null) {
                                mInternalAdListener.onAdLoadFailed(mAdUnitId, loadAdError.getMessage(),
                                        placement, getDuration(mRequestTimestamp));
                            }

                            if (mReload) {
                                mIsReloadingInLoadFailed = true;
                                // The delay doubles per failure: attempt 1 waits 2 s, attempt 2
                                // waits 4 s, attempt 6 waits 64 s. The 7th failure posts nothing,
                                // so retries stop until a success or the connectivity callback
                                // resets the counter.
                                mRetryAttempt++;
                                // Exponential backoff, at most 6 retries
                                if (mRetryAttempt <= 6) {
                                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, mRetryAttempt));
                                    mReloadHandler.postDelayed(() -> loadAdInternal(placement), delayMillis);
                                }
                            }
                        }
                    });
            // Runs on every pass through this method, including handler retries, display-failure
            // reloads and connectivity reloads.
            super.loadAdInternal(placement);
        });
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String placement) {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(() -> {
            // Readiness is checked on the UI thread just before showing, so a dismissal or failure
            // already handled on that thread is taken into account.
            if (!isReady()) {
                AdLog.logDebugTagged(TAG, "The interstitial ad wasn't ready yet.");
                // The second argument carries the not-ready reason; the ready path passes null.
                clientInvokingShowAd(placement, "Ad Not Ready");
                return;
            }
            clientInvokingShowAd(placement, null);
            mInterstitialAd.show(mActivity);
            super.showAd(placement);
        });
    }

    @Override
    public void destroyAd() {
        // Clearing the ad makes isReady false; removing queued retries and stopping the monitor
        // keeps a timed retry or a connectivity change from starting another load.
        mInterstitialAd = null;
        mReloadHandler.removeCallbacksAndMessages(null);
        mConnectivityEngine.stop();
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return mInterstitialAd != null;
    }
}
