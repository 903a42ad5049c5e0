/*
 * Wraps an AppLovin MAX interstitial for the parent helper. The first loadAdInternal builds the
 * MAX ad, registers one listener and a revenue hook, and starts the load, after an Amazon APS bid
 * request when an interstitial slot exists; later loads only call loadAd. The listener forwards
 * load, display, hide, click and failure events with waterfall details to mInternalAdListener, and
 * can reload after failures, with backoff for load failures. showAd checks network, readiness and
 * a memory limit before showing after a short delay. destroyAd releases the MAX ad, cancels
 * pending retries and resets pendingInitialLoad so the next load rebuilds everything.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;
import android.os.Handler;

import androidx.core.os.HandlerCompat;

import com.adsdk.core.AppUtils;
import com.adsdk.core.ApsAdHelper;
import com.adsdk.core.AdRevenueTracker;
import com.adsdk.core.ThreadHandlers;
import com.adsdk.core.AdViewConfigurator;
import com.adsdk.core.AdLogger;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AppLovinInterstitialHelper extends OxInterstitialAdHelper {

    /**
     * Created on the first load and set to null by destroyAd, so each use below checks it for null
     * first.
     */
    public MaxInterstitialAd maxInterstitialAd;
    /**
     * Consecutive load failures since the last success; it is the exponent of the retry delay and
     * is reset to zero in onAdLoaded.
     */
    public int retryCount;
    /**
     * Stays true until the ad, listener and revenue hook are set up; destroyAd sets it back so the
     * next load sets them up again.
     */
    public boolean pendingInitialLoad = true;
    /**
     * Ad from the latest successful load, cleared at the start of each load and on destroy;
     * reportShowFailure reads it for network and waterfall details.
     */
    public MaxAd loadedAd;

    public AppLovinInterstitialHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * Runs the parent first, then clears loadedAd so a show failure during this load reports no
     * details from the previous ad. On the first call the APS path waits for the Amazon result,
     * success or failure, before the MAX load, and hands that result over as a local extra
     * parameter.
     */
    @Override
    public void loadAdInternal(final String adPlacement) {
        super.loadAdInternal(adPlacement);
        loadedAd = null;
        if (pendingInitialLoad) {
            pendingInitialLoad = false;
            if (maxInterstitialAd == null) {
                maxInterstitialAd = new MaxInterstitialAd(mAdUnitId, mActivity);
                // Parameters stored through setExtraParametersForMax before the ad existed are
                // copied onto the new ad here.
                applyExtraParameters(maxInterstitialAd);
            }
            // Later loads reuse this listener; its load callbacks and retries read mLoadPlacement,
            // so they report the placement of the latest load.
            maxInterstitialAd.setListener(new MaxAdListener() {

                @Override
                public void onAdLoaded(final MaxAd maxAd) {
                    // Storing the ad and resetting retryCount happen even without a listener, so
                    // after any success the next failure waits 2 seconds again.
                    loadedAd = maxAd;
                    retryCount = 0;
                    if (mInternalAdListener != null) {
                        // Without waterfall info the name is null and the response count and
                        // latency become -1.
                        final MaxAdWaterfallInfo waterfallInfo = maxAd.getWaterfall();
                        String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                        int responseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                        long latency = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
                        mInternalAdListener.onAdLoaded(mAdUnitId, mLoadPlacement,
                                getDuration(mRequestTimestamp),
                                null,
                                maxAd.getNetworkName(),
                                waterfallName,
                                responseCount,
                                latency,
                                maxAd.getCreativeId(),
                                maxAd.getRevenue());
                    }
                }

                @Override
                public void onAdDisplayed(final MaxAd maxAd) {
                    if (mInternalAdListener != null) {
                        final MaxAdWaterfallInfo waterfallInfo = maxAd.getWaterfall();
                        String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                        int responseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                        long latency = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
                        // Display, hide and click events report mShowPlacement, while load events
                        // report mLoadPlacement.
                        mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement,
                                null,
                                maxAd.getNetworkName(),
                                waterfallName,
                                responseCount,
                                latency,
                                maxAd.getCreativeId(),
                                maxAd.getRevenue());
                    }
                }

                @Override
                public void onAdHidden(final MaxAd maxAd) {
                    if (mInternalAdListener != null) {
                        final MaxAdWaterfallInfo waterfallInfo = maxAd.getWaterfall();
                        String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                        int responseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                        long latency = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
                        // The last argument is the time since mShowingTimestamp.
                        mInternalAdListener.onAdClosed(mAdUnitId, mShowPlacement,
                                null,
                                maxAd.getNetworkName(),
                                waterfallName,
                                responseCount,
                                latency,
                                maxAd.getCreativeId(),
                                maxAd.getRevenue(),
                                getDuration(mShowingTimestamp));
                    }
                }

                @Override
                public void onAdClicked(final MaxAd maxAd) {
                    if (mInternalAdListener != null) {
                        final MaxAdWaterfallInfo waterfallInfo = maxAd.getWaterfall();
                        String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                        int responseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                        mInternalAdListener.onAdClicked(mAdUnitId, mShowPlacement,
                                null,
                                maxAd.getNetworkName(),
                                waterfallName,
                                responseCount,
                                maxAd.getCreativeId(),
                                maxAd.getRevenue());
                    }
                }

                @Override
                public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
                    if (mInternalAdListener != null) {
                        mInternalAdListener.onAdLoadFailed(adUnitId, maxError.getMessage(), mLoadPlacement, getDuration(mRequestTimestamp));
                    }
                    // Retries happen only when mReload is set.
                    if (mReload) {
                        mIsReloadingInLoadFailed = true;
                        retryCount++;
                        // Exponential backoff: 2^retryCount seconds, capped at 64 seconds
                        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
                        // Example: the third failure in a row waits 2^3 = 8 s, and from the sixth
                        // failure on the wait stays at 64 s. The runnable is posted with this
                        // helper as its token so destroyAd can remove it.
                        HandlerCompat.postDelayed(ThreadHandlers.getInstance().getMainHandler(), () -> reloadAd(mLoadPlacement),
                                AppLovinInterstitialHelper.this, delayMillis);
                    }
                }

                @Override
                public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) {
                    if (mInternalAdListener != null) {
                        final MaxAdWaterfallInfo waterfallInfo = maxAd.getWaterfall();
                        String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                        int responseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                        // Reports the ad's own unit id and the time since the load request; the
                        // reload below runs at once, with no backoff and no change to retryCount.
                        mInternalAdListener.onAdDisplayFailed(maxAd.getAdUnitId(), maxError.getMessage(), mShowPlacement,
                                null,
                                maxAd.getNetworkName(),
                                waterfallName,
                                responseCount,
                                maxAd.getCreativeId(),
                                getDuration(mRequestTimestamp));
                    }
                    if (mReload) {
                        mIsReloadingInDisplayFailed = true;
                        reloadAd(mLoadPlacement);
                    }
                }
            });

            // Revenue is attributed to the placement of the latest showAd call.
            maxInterstitialAd.setRevenueListener(maxAd -> AdRevenueTracker.trackMaxRevenue(maxAd, mShowPlacement));
            AdViewConfigurator.configure(maxInterstitialAd, OxAdSdkManager.getInstance().isDebugEnabled());

            if (ApsAdHelper.hasInterstitialSlot(mActivity)) {
                ApsAdHelper.loadInterstitial(OxAdSdkManager.getInstance().getContext(), new ApsAdHelper.ApsAdListener() {
                    @Override
                    public void onSuccess(com.amazon.device.ads.DTBAdResponse dtbAdResponse) {
                        // The ad may have been destroyed while the APS request was in flight; then
                        // the result is dropped and no load starts.
                        if (maxInterstitialAd != null) {
                            maxInterstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                            maxInterstitialAd.loadAd();
                        }
                    }
                    @Override
                    public void onFailure(com.amazon.device.ads.AdError adError) {
                        if (maxInterstitialAd != null) {
                            // A null Amazon error still leads to a plain MAX load with no error
                            // parameter.
                            if (adError != null)
                                maxInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                            maxInterstitialAd.loadAd();
                        }
                    }
                });
            } else {
                maxInterstitialAd.loadAd();
            }
        } else {
            if (maxInterstitialAd != null) {
                maxInterstitialAd.loadAd();
            }
        }
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(final String adPlacement) {
        // With no network both the client and the listener hear of the failure, while a not-ready
        // ad reaches only clientInvokingShowAd and sends no display-failure event.
        if (!AppUtils.isNetworkConnected(mActivity)) {
            clientInvokingShowAd(adPlacement, "Network unavailable");
            reportShowFailure(adPlacement, "Network unavailable");
            return;
        }
        if (!isReady()) {
            clientInvokingShowAd(adPlacement, "Ad Not Ready");
            return;
        }

        // A memory limit reached reaches the log and the listener, and clientInvokingShowAd is not
        // called for it.
        if (OxRemoteConfigHelper.isMemoryLimitReached("interstitial")) {
            AdLogger.logMemoryLimitReached("interstitial", mAdUnitId, adPlacement);
            reportShowFailure(adPlacement, "Memory limit reached");
            return;
        }

        // Reached only after every check passes, so the client and the parent are told of a show
        // only when one is attempted.
        clientInvokingShowAd(adPlacement, null);
        super.showAd(adPlacement);

        // A Handler built without a Looper binds to the calling thread's Looper, so showAd has to
        // run on a thread that has one. The null check inside covers a destroyAd that runs during
        // the 100 ms delay.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (null != maxInterstitialAd) {
                maxInterstitialAd.showAd(adPlacement, mActivity);
            }
        }, 100);
    }

    @Override
    public void destroyAd() {
        if (maxInterstitialAd != null) {
            maxInterstitialAd.destroy();
        }
        // With pendingInitialLoad reset, the next loadAdInternal creates a new ad and listener.
        pendingInitialLoad = true;
        maxInterstitialAd = null;
        // Only this helper's backoff retries are cleared from the shared handler, so a destroyed
        // helper never reloads later and other ads keep theirs.
        ThreadHandlers.getInstance().getMainHandler().removeCallbacksAndMessages(this);
        loadedAd = null;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        // Requires network too, but showAd checks network first, so a missing connection is
        // reported as "Network unavailable" and not as not ready.
        return maxInterstitialAd != null && maxInterstitialAd.isReady() && AppUtils.isNetworkConnected(mActivity);
    }

    /**
     * Calls only the parent's loadAdInternal, not this class's override, so the listener is not
     * registered again and loadedAd is kept. After destroyAd it does nothing.
     */
    public final void reloadAd(final String adPlacement) {
        if (maxInterstitialAd != null) {
            maxInterstitialAd.loadAd();
            super.loadAdInternal(adPlacement);
        }
    }

    /**
     * Also stored in the map so an ad rebuilt after destroyAd gets the value through
     * applyExtraParameters; a repeated key replaces the earlier value.
     */
    @Override
    public void setExtraParametersForMax(final String key, final String value) {
        if (maxInterstitialAd != null) {
            maxInterstitialAd.setExtraParameter(key, value);
        }
        mMaxExtraParameterMap.put(key, value);
    }

    public void applyExtraParameters(final MaxInterstitialAd maxInterstitialAd) {
        // With an empty map, no parameter is set on the ad.
        if (mMaxExtraParameterMap.isEmpty()) return;
        for (Map.Entry<String, String> entry : mMaxExtraParameterMap.entrySet()) {
            maxInterstitialAd.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }
    /**
     * Without a loaded ad the event carries null network and creative, a null waterfall name and a
     * response count of -1; otherwise it carries the details of loadedAd.
     */
    public final void reportShowFailure(final String adPlacement, final String errorMessage) {
        if (mInternalAdListener != null) {
            if (loadedAd == null) {
                mInternalAdListener.onAdDisplayFailed(mAdUnitId, errorMessage, adPlacement, null, null, null, -1, null, getDuration(mRequestTimestamp));
            } else {
                final MaxAdWaterfallInfo waterfallInfo = loadedAd.getWaterfall();
                String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                int responseCount = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                mInternalAdListener.onAdDisplayFailed(mAdUnitId, errorMessage, adPlacement, null,
                        loadedAd.getNetworkName(), waterfallName, responseCount, loadedAd.getCreativeId(), getDuration(mRequestTimestamp));
            }
        }
    }
}
