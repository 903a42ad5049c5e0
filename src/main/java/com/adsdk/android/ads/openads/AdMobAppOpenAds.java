/*
 * Loads and shows one AdMob app-open ad for one ad unit, and passes each load, show, click, close
 * and paid event to the inherited internal listener. loadAdInternal records the placement and
 * starts a load on the UI thread. loadCallback stores the returned ad in appOpenAd, which isReady
 * and showAd read. A load failure, dismissal or show failure sets appOpenAd back to null. Load
 * failures schedule backoff retries on the shared main handler, tagged with this object, so the
 * network monitor and destroyAd can cancel them by that tag.
 */
package com.adsdk.android.ads.openads;

import android.app.Activity;
import android.os.Handler;

import androidx.core.os.HandlerCompat;

import com.adsdk.core.AdLogger;
import com.adsdk.core.AdRevenueTracker;
import com.adsdk.core.AppUtils;
import com.adsdk.core.NetworkMonitor;
import com.adsdk.core.ThreadHandlers;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.concurrent.TimeUnit;

public class AdMobAppOpenAds extends OxOpenAdsHelper {
    /**
     * The ad ready to show. It is null before the first load, after destroyAd, and after any load
     * failure, dismissal or show failure, and isReady needs it to be non-null.
     */
    public AppOpenAd appOpenAd;
    /**
     * Placement of the latest loadAdInternal call; load callbacks, retries and click reports pass
     * it on.
     */
    public String loadPlacement;
    /**
     * Watches connectivity from construction until destroyAd stops it.
     */
    public final NetworkMonitor networkMonitor;
    /**
     * Number of load failures since the last successful load or reconnect reset. It sets the
     * backoff delay, and retries stop once it passes 6.
     */
    public int reloadAttempts;
    public final AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
        @Override
        public void onAdLoaded(AppOpenAd ad) {
            super.onAdLoaded(ad);
            // Resetting the counter here means the next failure starts the backoff again at 2
            // seconds.
            reloadAttempts = 0;
            appOpenAd = ad;
            // The paid listener can fire after appOpenAd has been cleared, for example by a
            // dismissal, so the adapter name falls back to "unknown" in that case.
            appOpenAd.setOnPaidEventListener(adValue -> {
                String mediationAdapterClassName = "unknown";
                if (appOpenAd != null) {
                    mediationAdapterClassName = appOpenAd.getResponseInfo().getMediationAdapterClassName();
                }
                AdRevenueTracker.trackAdMobRevenue(mAdUnitId,
                        "openAds",
                        mediationAdapterClassName,
                        adValue,
                        mShowPlacement);
            });

            if (mInternalAdListener != null) {
                String mediationAdapterClassName = appOpenAd.getResponseInfo().getMediationAdapterClassName();
                mInternalAdListener.onAdLoaded(mAdUnitId,
                        loadPlacement,
                        getDuration(mRequestTimestamp),
                        null,
                        mediationAdapterClassName,
                        null,
                        0,
                        0,
                        null,
                        0);
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (mInternalAdListener != null) {
                mInternalAdListener.onAdLoadFailed(mAdUnitId,
                        loadAdError.getMessage(),
                        loadPlacement,
                        getDuration(mRequestTimestamp));
            }
            if (mReload) {
                mIsReloadingInLoadFailed = true;
                reloadAttempts++;
                // Retry with exponential backoff, at most 6 times
                if (reloadAttempts <= 6) {
                    // The delay is 2^reloadAttempts seconds, so the first failure waits 2 s and
                    // the sixth waits 64 s. A seventh failure schedules nothing, and loading stays
                    // stopped until the reconnect handler or another load call starts it.
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, reloadAttempts));
                    // The token AdMobAppOpenAds.this lets removeCallbacksAndMessages(this) cancel
                    // this pending retry without touching other callbacks on the shared handler.
                    HandlerCompat.postDelayed(ThreadHandlers.getInstance().getMainHandler(), () -> loadAdInternal(loadPlacement),
                            AdMobAppOpenAds.this, delayMillis);
                }
            }
            // The ad is cleared after the failure is reported, so isReady stays false while
            // retries are pending.
            appOpenAd = null;
        }
    };
    public final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // If appOpenAd is already null, no close event is sent, because the adapter name can't
            // be read.
            if (mInternalAdListener != null && appOpenAd != null) {
                String mediationAdapterClassName = appOpenAd.getResponseInfo().getMediationAdapterClassName();
                mInternalAdListener.onAdClosed(mAdUnitId,
                        mShowPlacement,
                        null,
                        mediationAdapterClassName,
                        null,
                        0,
                        0,
                        null,
                        0,
                        getDuration(mShowingTimestamp));
            }
            // No reload starts here, so isReady returns false until a later load succeeds.
            appOpenAd = null;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // The failed ad is cleared after it is reported, and the reload below runs at once,
            // without backoff and without touching reloadAttempts.
            if (mInternalAdListener != null && appOpenAd != null) {
                String mediationAdapterClassName = appOpenAd.getResponseInfo().getMediationAdapterClassName();
                mInternalAdListener.onAdDisplayFailed(mAdUnitId,
                        adError.getMessage(),
                        mShowPlacement,
                        null,
                        mediationAdapterClassName,
                        null,
                        0,
                        null,
                        getDuration(mRequestTimestamp));
            }
            appOpenAd = null;
            if (mReload) {
                mIsReloadingInDisplayFailed = true;
                loadAdInternal(loadPlacement);
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            if (mInternalAdListener != null && appOpenAd != null) {
                String mediationAdapterClassName = appOpenAd.getResponseInfo().getMediationAdapterClassName();
                mInternalAdListener.onAdDisplayed(mAdUnitId,
                        mShowPlacement,
                        null,
                        mediationAdapterClassName,
                        null,
                        0,
                        0,
                        null,
                        0);
            }

        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (mInternalAdListener != null) {
                // Both lookups tolerate nulls, so a click is still reported when no ad is held,
                // with a null adapter name.
                ResponseInfo responseInfo = appOpenAd != null ? appOpenAd.getResponseInfo() : null;
                String mediationAdapterClassName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
                mInternalAdListener.onAdClicked(mAdUnitId,
                        loadPlacement,
                        null,
                        mediationAdapterClassName,
                        null,
                        0,
                        null,
                        0);
            }
        }
    };

    public AdMobAppOpenAds(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        networkMonitor = new NetworkMonitor(activity);
        // On disconnect, any pending retry is cancelled. On reconnect after at least one failure,
        // the retry is cancelled, and if reloading is on, the counter is reset and a load starts
        // at once with mLoadPlacement instead of waiting out the backoff.
        networkMonitor.start(isConnected -> {
            if (!isConnected) {
                // Only this ad's pending retry is dropped from the shared handler.
                ThreadHandlers.getInstance().getMainHandler().removeCallbacksAndMessages(this);
            } else if (reloadAttempts != 0) {
                ThreadHandlers.getInstance().getMainHandler().removeCallbacksAndMessages(this);
                if (mReload) {
                    reloadAttempts = 0;
                    loadAdInternal(mLoadPlacement);
                }
            }
        });
    }

    public final void reportShowFailure(String placement, String error) {
        if (mInternalAdListener != null) {
            ResponseInfo responseInfo = appOpenAd == null ? null : appOpenAd.getResponseInfo();
            String networkName = responseInfo == null ? null : responseInfo.getMediationAdapterClassName();
            mInternalAdListener.onAdDisplayFailed(mAdUnitId,
                    error,
                    placement,
                    null,
                    networkName,
                    null,
                    0,
                    null,
                    getDuration(mRequestTimestamp));
        }
    }

    @Override
    public void loadAdInternal(String placement) {
        // Without an activity there is no UI thread to post to, so the call is dropped silently.
        if (mActivity == null) {
            return;
        }
        // This is set before posting, so callbacks for this load report its placement.
        loadPlacement = placement;
        // The AdMob load runs on the UI thread, so calls from handler retries or the network
        // monitor are moved there first.
        mActivity.runOnUiThread(() -> {
            super.loadAdInternal(placement);
            AdRequest adRequest = new AdRequest.Builder().build();
            AppOpenAd.load(mActivity,
                    mAdUnitId,
                    adRequest,
                    loadCallback);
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
            // The checks run in order. Being offline is reported to both the client and the
            // listener, a not-ready ad only to the client, and the memory limit only to the
            // listener along with a log line.
            if (!AppUtils.isNetworkConnected(mActivity)) {
                clientInvokingShowAd(placement, "Network unavailable");
                reportShowFailure(placement, "Network unavailable");
                return;
            }
            if (!isReady()) {
                clientInvokingShowAd(placement, "Ad Not Ready");
                return;
            }
            if (OxRemoteConfigHelper.isMemoryLimitReached("opneAds")) {
                AdLogger.logMemoryLimitReached("opneAds", mAdUnitId, placement);
                reportShowFailure(placement, "Memory limit reached");
                return;
            }
            clientInvokingShowAd(placement, null);
            super.showAd(placement);

            // new Handler() binds to the main looper here because this code runs inside
            // runOnUiThread. After 100 ms the callback is attached and the ad is shown, but only
            // if it was not cleared in the meantime.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                if (appOpenAd != null) {
                    appOpenAd.setFullScreenContentCallback(fullScreenCallback);
                    appOpenAd.show(mActivity);
                }
            }, 100);

        });

    }

    @Override
    public void destroyAd() {
        appOpenAd = null;
        // Clears this ad's backoff retry from the shared handler before the monitor is detached.
        ThreadHandlers.getInstance().getMainHandler().removeCallbacksAndMessages(this);
        networkMonitor.stop();
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        // Needs both a loaded ad and a live connection, so an ad loaded earlier is not reported as
        // ready while offline.
        return appOpenAd != null && AppUtils.isNetworkConnected(mActivity);
    }
}
