/*
 * Loads and shows AppLovin MAX interstitials for one ad unit. Each loadAdInternal call creates a
 * new MaxInterstitialAd whose listener reports events, with waterfall name, response count and
 * latency, to mInternalAdListener. Failed loads retry on the same instance through reloadAd, with
 * capped exponential delays posted to a main-looper handler. After each load request and each load
 * result, an Amazon APS interstitial bid is requested when a slot exists and is attached to the
 * current ad as a local extra parameter. Revenue events go to AdRevenueTracker with the current
 * show placement.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.core.AdRevenueTracker;
import com.adsdk.core.ApsAdHelper;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

public class MaxInterstitialAdHelper extends OxInterstitialAdHelper {

    private final Handler mReloadHandler = new Handler(Looper.getMainLooper());

    /**
     * Null until the first loadAdInternal and after destroyAd; the retry and APS callbacks check
     * it before use.
     */
    private MaxInterstitialAd mInterstitialAd;

    /**
     * Consecutive load failures; reset on a successful load and used only to size the retry delay,
     * never to stop retrying.
     */
    private int mRetryAttempt;

    public MaxInterstitialAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void loadAdInternal(String placement) {
        // Each call replaces the ad object; the old one is destroyed and its pending retries are
        // cancelled. Retries go through reloadAd instead, which reuses the current instance and its
        // listener.
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
        mReloadHandler.removeCallbacksAndMessages(null);
        mInterstitialAd = new MaxInterstitialAd(mAdUnitId, mActivity);
        // The listener captures this call's placement, so load reports and every retry reuse it,
        // while display, click and close reports use mShowPlacement.
        mInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                mRetryAttempt = 0;
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo maxAdWaterfallInfo = ad.getWaterfall();
                    String waterfallName = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getName() : null;
                    // A missing waterfall gives -1 for both counts and null for its name, so
                    // absent data is not confused with zero responses.
                    int responseCount = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getNetworkResponses().size() : -1;
                    long latencyMillis = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getLatencyMillis() : -1L;
                    mInternalAdListener.onAdLoaded(mAdUnitId, placement, getDuration(mRequestTimestamp), null,
                            ad.getNetworkName(), waterfallName, responseCount, latencyMillis, ad.getCreativeId(),
                            ad.getRevenue());
                }
                // A new APS bid is requested after each load result, success or failure, so the
                // instance's amazon extras are refreshed between loads.
                loadApsAd();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo maxAdWaterfallInfo = ad.getWaterfall();
                    String waterfallName = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getName() : null;
                    int responseCount = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getNetworkResponses().size() : -1;
                    long latencyMillis = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getLatencyMillis() : -1L;
                    mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement, null, ad.getNetworkName(),
                            waterfallName, responseCount, latencyMillis, ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo maxAdWaterfallInfo = ad.getWaterfall();
                    String waterfallName = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getName() : null;
                    int responseCount = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getNetworkResponses().size() : -1;
                    long latencyMillis = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getLatencyMillis() : -1L;
                    mInternalAdListener.onAdClosed(mAdUnitId, mShowPlacement, null, ad.getNetworkName(),
                            waterfallName, responseCount, latencyMillis, ad.getCreativeId(), ad.getRevenue(),
                            getDuration(mShowingTimestamp));
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo maxAdWaterfallInfo = ad.getWaterfall();
                    String waterfallName = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getName() : null;
                    int responseCount = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getNetworkResponses().size() : -1;
                    mInternalAdListener.onAdClicked(mAdUnitId, mShowPlacement, null, ad.getNetworkName(),
                            waterfallName, responseCount, ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdLoadFailed(adUnitId, error.getMessage(), placement,
                            getDuration(mRequestTimestamp));
                }

                if (mReload) {
                    mIsReloadingInLoadFailed = true;
                    mRetryAttempt++;
                    // Exponential backoff, capped at 2^6 seconds
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, mRetryAttempt)));
                    mReloadHandler.postDelayed(() -> {
                        // The check covers a retry that fires after the field has been cleared;
                        // going through reloadAd keeps this listener and the counter instead of
                        // replacing the instance.
                        if (mInterstitialAd != null) {
                            reloadAd(placement);
                        }
                    }, delayMillis);
                }
                loadApsAd();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo maxAdWaterfallInfo = ad.getWaterfall();
                    String waterfallName = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getName() : null;
                    int responseCount = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getNetworkResponses().size() : -1;
                    mInternalAdListener.onAdDisplayFailed(ad.getAdUnitId(), error.getMessage(), mShowPlacement,
                            null, ad.getNetworkName(), waterfallName, responseCount, ad.getCreativeId(),
                            getDuration(mRequestTimestamp));
                }

                if (mReload) {
                    mIsReloadingInDisplayFailed = true;
                    // Display failures reload at once on the same instance, with no delay and
                    // without changing mRetryAttempt.
                    reloadAd(placement);
                }
            }
        });
        // mShowPlacement is read when each revenue event fires, so revenue is tagged with the
        // latest show placement.
        mInterstitialAd.setRevenueListener(ad -> AdRevenueTracker.trackMaxRevenue(ad, mShowPlacement));
        mInterstitialAd.loadAd();
        loadApsAd();

        super.loadAdInternal(placement);
    }

    /**
     * Precondition: mInterstitialAd is non-null, which the delayed retry checks before calling.
     * Unlike loadAdInternal, it keeps the instance, its listener and any pending handler work.
     */
    private void reloadAd(String placement) {
        mInterstitialAd.loadAd();
        super.loadAdInternal(placement);
    }

    @Override
    public void showAd() {
        showAd(null);
    }

    @Override
    public void showAd(String placement) {
        // isReady needs both an instance and the SDK's own readiness, so this also rejects a show
        // before the first load or after destroyAd.
        if (!isReady()) {
            clientInvokingShowAd(placement, "Ad Not Ready");
            return;
        }
        clientInvokingShowAd(placement, null);
        // The same placement is passed to the MAX showAd call.
        mInterstitialAd.showAd(placement);
        super.showAd(placement);
    }

    @Override
    public void destroyAd() {
        // Dereference the ad object
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
        mInterstitialAd = null;
        // Removes queued retries so none of them fires after the instance is gone.
        mReloadHandler.removeCallbacksAndMessages(null);
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return mInterstitialAd != null && mInterstitialAd.isReady();
    }

    private void loadApsAd() {
        // With no APS slot for this activity, no bid is requested and no amazon extras are set.
        if (!ApsAdHelper.hasInterstitialSlot(mActivity)) {
            return;
        }
        // Uses the SDK manager's context rather than the activity.
        ApsAdHelper.loadInterstitial(OxAdSdkManager.getInstance().getContext(), new ApsAdHelper.ApsAdListener() {
            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                // The field is read when the bid returns, so the result goes to whichever instance
                // is current then, possibly one created by a later loadAdInternal, and is dropped
                // after destroyAd.
                if (mInterstitialAd != null) {
                    mInterstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                }
            }

            @Override
            public void onFailure(@NonNull AdError adError) {
                if (mInterstitialAd != null) {
                    mInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                }
            }
        });
    }
}
