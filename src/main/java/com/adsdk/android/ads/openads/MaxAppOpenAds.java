/*
 * Loads and shows one AppLovin MAX app-open ad for one ad unit, and passes its events, with
 * waterfall details, to the inherited internal listener. The first loadAdInternal call creates the
 * MaxAppOpenAd, applies the stored extra parameters, attaches one event listener and one revenue
 * listener, and loads. Later calls only reload the same instance, until destroyAd releases it and
 * sets firstLoad back to true. onAdLoaded stores the result in maxAd, which reportShowFailure
 * reads for network and creative details. Load failures schedule capped backoff retries on the
 * shared main handler, tagged with this object so destroyAd can cancel them.
 */
package com.adsdk.android.ads.openads;

import android.app.Activity;
import android.os.Handler;

import androidx.core.os.HandlerCompat;

import com.adsdk.core.AdLogger;
import com.adsdk.core.AdRevenueTracker;
import com.adsdk.core.AppUtils;
import com.adsdk.core.ThreadHandlers;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MaxAppOpenAds extends OxOpenAdsHelper {
    /**
     * The MAX instance, created on the first load and released by destroyAd. Readiness checks,
     * showing and extra parameters all go through it.
     */
    public MaxAppOpenAd maxAppOpenAd;
    /**
     * The last loaded ad. It is cleared at the start of each load and by destroyAd, so show
     * failures reported in between carry no network details.
     */
    public MaxAd maxAd;
    /**
     * True until the first load sets up the instance and listeners. destroyAd sets it again, so
     * the next load rebuilds them.
     */
    public boolean firstLoad = true;
    /**
     * Number of load failures since the last successful load; it sets the retry delay.
     */
    public int reloadAttempts;

    public MaxAppOpenAds(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public final void reportShowFailure(String placement, String error) {
        if (mInternalAdListener != null) {
            // With no loaded ad, the network, waterfall and creative fields are null and the
            // response count is -1.
            if (maxAd == null) {
                mInternalAdListener.onAdDisplayFailed(mAdUnitId,
                        error,
                        placement,
                        null,
                        null,
                        null,
                        -1,
                        null,
                        getDuration(mRequestTimestamp));
            } else {
                MaxAdWaterfallInfo waterfallInfo = maxAd.getWaterfall();
                String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                // The value -1 marks a missing waterfall, which keeps it apart from a waterfall
                // that returned zero responses.
                int networkResponses = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                mInternalAdListener.onAdDisplayFailed(mAdUnitId,
                        error,
                        placement,
                        null,
                        maxAd.getNetworkName(),
                        waterfallName,
                        networkResponses,
                        maxAd.getCreativeId(),
                        getDuration(mRequestTimestamp));
            }
        }
    }

    @Override
    public void loadAdInternal(String placement) {
        super.loadAdInternal(placement);
        // Cleared before loading, so details from an earlier ad are not attached to failures
        // reported while this load runs.
        maxAd = null;
        if (firstLoad) {
            firstLoad = false;
            // The null check keeps an instance that already exists. applyExtraParameters replays
            // parameters that were set before the instance was created.
            if (maxAppOpenAd == null) {
                maxAppOpenAd = new MaxAppOpenAd(mAdUnitId, mActivity);
                applyExtraParameters(maxAppOpenAd);
            }
            // The listener is attached once; its load callbacks and retries read mLoadPlacement,
            // so they report the placement of the latest load.
            maxAppOpenAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    // Resets the counter, so the next failure restarts the backoff at 2 seconds.
                    maxAd = ad;
                    reloadAttempts = 0;
                    if (mInternalAdListener != null) {
                        // The waterfall fields fall back to null and -1 when MAX returns no
                        // waterfall info.
                        MaxAdWaterfallInfo waterfallInfo = maxAd.getWaterfall();
                        String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                        int networkResponses = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                        long latencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
                        mInternalAdListener.onAdLoaded(mAdUnitId,
                                mLoadPlacement,
                                getDuration(mRequestTimestamp),
                                null,
                                ad.getNetworkName(),
                                waterfallName,
                                networkResponses,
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
                        int networkResponses = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                        long latencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
                        mInternalAdListener.onAdDisplayed(mAdUnitId,
                                mShowPlacement,
                                null,
                                ad.getNetworkName(),
                                waterfallName,
                                networkResponses,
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
                        int networkResponses = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                        long latencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
                        mInternalAdListener.onAdClosed(mAdUnitId,
                                mShowPlacement,
                                null,
                                ad.getNetworkName(),
                                waterfallName,
                                networkResponses,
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
                        int networkResponses = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                        mInternalAdListener.onAdClicked(mAdUnitId,
                                mShowPlacement,
                                null,
                                ad.getNetworkName(),
                                waterfallName,
                                networkResponses,
                                ad.getCreativeId(),
                                ad.getRevenue());
                    }
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    if (mInternalAdListener != null) {
                        mInternalAdListener.onAdLoadFailed(adUnitId, error.getMessage(), mLoadPlacement, getDuration(mRequestTimestamp));
                    }
                    if (mReload) {
                        mIsReloadingInLoadFailed = true;
                        reloadAttempts++;
                        // Retry with exponential backoff, capped at 2^6 seconds
                        long delayMillis = TimeUnit.SECONDS.toMillis((long) (Math.pow(2, Math.min(6, reloadAttempts))));
                        // Retries go through loadMaxAd, which reuses the instance and does not
                        // clear maxAd. The this token lets destroyAd remove the pending retry.
                        HandlerCompat.postDelayed(ThreadHandlers.getInstance().getMainHandler(), () -> loadMaxAd(mLoadPlacement),
                                MaxAppOpenAds.this, delayMillis);
                    }
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    if (mInternalAdListener != null) {
                        MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                        String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                        int networkResponses = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                        mInternalAdListener.onAdDisplayFailed(ad.getAdUnitId(),
                                error.getMessage(),
                                mShowPlacement,
                                null,
                                ad.getNetworkName(),
                                waterfallName,
                                networkResponses,
                                ad.getCreativeId(),
                                getDuration(mRequestTimestamp));
                    }
                    // A display failure reloads at once, without backoff and without changing
                    // reloadAttempts.
                    if (mReload) {
                        mIsReloadingInDisplayFailed = true;
                        loadMaxAd(mLoadPlacement);
                    }
                }
            });
            // Revenue is credited to mShowPlacement, the placement of the most recent show.
            maxAppOpenAd.setRevenueListener(ad -> AdRevenueTracker.trackMaxRevenue(ad, mShowPlacement));
            maxAppOpenAd.loadAd();
        } else {
            // Later loads reuse the instance and the listener attached on the first load.
            if (maxAppOpenAd != null) {
                maxAppOpenAd.loadAd();
            }
        }
    }

    public final void loadMaxAd(String placement) {
        // Does nothing once destroyAd has released the instance, so a late retry loads nothing.
        if (maxAppOpenAd != null) {
            maxAppOpenAd.loadAd();
            super.loadAdInternal(placement);
        }
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String placement) {
        // Being offline is reported to both the client and the listener, a not-ready ad only to
        // the client, and the memory limit to the listener along with a log line. Each of these
        // ends the show attempt.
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

        // new Handler() uses the calling thread's looper, so this method must be called from a
        // thread that has one, such as the main thread. After 100 ms the ad is shown with its
        // placement, but only if it was not destroyed in the meantime.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (maxAppOpenAd != null) {
                maxAppOpenAd.showAd(placement);
            }
        }, 100);

    }

    @Override
    public void destroyAd() {
        // Resetting firstLoad along with nulling the instance makes the next loadAdInternal build
        // a fresh instance with its listeners and extra parameters.
        if (maxAppOpenAd != null) {
            maxAppOpenAd.destroy();
        }
        firstLoad = true;
        maxAppOpenAd = null;
        // Drops this ad's scheduled backoff retry from the shared handler.
        ThreadHandlers.getInstance().getMainHandler().removeCallbacksAndMessages(this);
        maxAd = null;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        // Needs the instance, MAX's own readiness and a live connection.
        return maxAppOpenAd != null && maxAppOpenAd.isReady() && AppUtils.isNetworkConnected(mActivity);
    }


    @Override
    public void setExtraParametersForMax(String key, String value) {
        if (maxAppOpenAd != null) {
            maxAppOpenAd.setExtraParameter(key, value);
        }
        mMaxExtraParameterMap.put(key, value);
    }

    public void applyExtraParameters(MaxAppOpenAd maxAppOpenAd) {
        // Returns early on an empty map; otherwise every stored pair is set on the given instance.
        if (mMaxExtraParameterMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : mMaxExtraParameterMap.entrySet()) {
            maxAppOpenAd.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }

}
