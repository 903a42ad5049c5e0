/*
 * Wraps an AppLovin MAX banner view for the OxBannerAdHelper base class. Each load builds a fresh
 * MaxAdView, copies the stored extra parameters onto it and sizes it to the adaptive banner
 * height. When an APS banner slot exists, it waits for the Amazon bid or its error before calling
 * loadMaxAd. MAX listener callbacks set adReady and forward load, display, click, expand and
 * collapse events, with waterfall details, to mInternalAdListener, while revenue goes to
 * AdRevenueTracker. showAd moves the view into the caller's container; hidAd, stopAutoRefresh and
 * destroyAd stop refreshing, and autoRefreshEnabled remembers the caller's choice across reloads.
 */
package com.adsdk.android.ads.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.adsdk.core.AdLogger;
import com.adsdk.core.AdRevenueTracker;
import com.adsdk.core.AdViewConfigurator;
import com.adsdk.core.ApsAdHelper;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.constants.OxSdkConstants;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.Map;

public class MaxBannerAd extends OxBannerAdHelper {
    /**
     * Caller's refresh preference, kept across reloads: loadMaxAd reads it to pause a new view
     * before loading, and showAd reads it to decide whether to restart refreshing.
     */
    public boolean autoRefreshEnabled = true;
    public MaxAdView adView;
    /**
     * Set true only by onAdLoaded and cleared on every new load, failed load and destroy; volatile
     * so a write from a listener callback is seen by any thread calling isReady.
     */
    public volatile boolean adReady;

    public MaxBannerAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void loadAdInternal(String placement) {
        super.loadAdInternal(placement);
        // Cleared before the new request so isReady reports false until this view's onAdLoaded
        // fires.
        adReady = false;
        // The previous view is destroyed so it stops refreshing and drops its listener.
        if (adView != null) {
            adView.destroy();
        }
        // A new view is built for each load and adView is replaced here, so the APS callbacks
        // below act on whichever view is current when they return.
        adView = new MaxAdView(mAdUnitId, mActivity);
        // Re-applies the keys saved by setExtraParametersForMax, since a new view starts without
        // them.
        applyExtraParameters(adView);  // MAX extraParams
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(final MaxAd ad) {
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdExpanded();
                }
            }

            @Override
            public void onAdCollapsed(final MaxAd ad) {
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdCollapsed();
                }
            }

            @Override
            public void onAdLoaded(final MaxAd ad) {
                adReady = true;

                if (mInternalAdListener != null) {
                    // The waterfall may be null; then the name stays null and the count and
                    // latency stay -1. For example, a waterfall with 3 network responses and 420
                    // ms latency reports 3 and 420.
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = null;
                    int latencyNetworkCnt = -1;
                    long latencyMillis = -1;
                    if (waterfallInfo != null) {
                        waterfallName = waterfallInfo.getName();
                        latencyNetworkCnt = waterfallInfo.getNetworkResponses().size();
                        latencyMillis = waterfallInfo.getLatencyMillis();
                    }
                    // Reports the placement passed to this load, captured by the listener, and the
                    // time since mRequestTimestamp.
                    mInternalAdListener.onAdLoaded(mAdUnitId
                            , placement
                            , getDuration(mRequestTimestamp)
                            , ad.getSize().toString()
                            , ad.getNetworkName()
                            , waterfallName
                            , latencyNetworkCnt
                            , latencyMillis
                            , ad.getCreativeId()
                            , ad.getRevenue());
                }
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = null;
                    int latencyNetworkCnt = -1;
                    long latencyMillis = -1;
                    if (waterfallInfo != null) {
                        waterfallName = waterfallInfo.getName();
                        latencyNetworkCnt = waterfallInfo.getNetworkResponses().size();
                        latencyMillis = waterfallInfo.getLatencyMillis();
                    }
                    // Display and click events report mShowPlacement instead of the load's
                    // placement argument.
                    mInternalAdListener.onAdDisplayed(mAdUnitId
                            , mShowPlacement
                            , ad.getSize().toString()
                            , ad.getNetworkName()
                            , waterfallName
                            , latencyNetworkCnt
                            , latencyMillis
                            , ad.getCreativeId()
                            , ad.getRevenue());
                }
            }

            // No action on hide; visibility is driven by hidAd.
            @Override
            public void onAdHidden(final MaxAd ad) {
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                if (mInternalAdListener != null) {
                    // Click events send the waterfall name and network count but no latency.
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = null;
                    int latencyNetworkCnt = -1;
                    if (waterfallInfo != null) {
                        waterfallName = waterfallInfo.getName();
                        latencyNetworkCnt = waterfallInfo.getNetworkResponses().size();
                    }
                    mInternalAdListener.onAdClicked(mAdUnitId
                            , mShowPlacement
                            , ad.getSize().toString()
                            , ad.getNetworkName()
                            , waterfallName
                            , latencyNetworkCnt
                            , ad.getCreativeId()
                            , ad.getRevenue());
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // After a failed load, showAd still proceeds but reports AD_NOT_READY.
                adReady = false;
                if (mInternalAdListener != null) {
                    // Forwards the ad unit id given by MAX rather than mAdUnitId.
                    mInternalAdListener.onAdLoadFailed(adUnitId
                            , error.getMessage()
                            , placement
                            , getDuration(mRequestTimestamp));
                }
            }

            // Display failures are not forwarded.
            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {}
        });

        // Revenue is attributed to mShowPlacement as read when the revenue event fires.
        adView.setRevenueListener(ad -> AdRevenueTracker.trackMaxRevenue(ad, mShowPlacement));

        // Height comes from MAX's adaptive banner size in dp and is converted to pixels, while the
        // width fills the parent; for example, 50 dp on a screen with density 3 gives 150 px.
        final int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(mActivity).getHeight();
        final int heightPx = AppLovinSdkUtils.dpToPx(mActivity, heightDp);
        adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));

        // Configure the adaptive banner if enabled
        adView.setExtraParameter("adaptive_banner", String.valueOf(mAdaptive));

        // AppLovin Placement
        if (!TextUtils.isEmpty(placement)) {
            // A null or empty placement is skipped, leaving the view's placement unset.
            adView.setPlacement(placement);
        }

        // Debug mode
        AdViewConfigurator.configure(adView, OxAdSdkManager.getInstance().isDebugEnabled());

        // With an APS banner slot, the MAX load waits for the Amazon response or error, which is
        // passed on as a local extra parameter; otherwise MAX loads at once.
        if (ApsAdHelper.hasBannerSlot(OxAdSdkManager.getInstance().getContext())) {
            ApsAdHelper.loadBanner(OxAdSdkManager.getInstance().getContext(), new ApsAdHelper.ApsAdListener() {
                @Override
                public void onSuccess(DTBAdResponse bannerResponse) {
                    // adView may have been set to null by destroyAd while the APS request was
                    // pending, and then no MAX load starts.
                    if (adView != null) {
                        adView.setLocalExtraParameter("amazon_ad_response", bannerResponse);
                        loadMaxAd();
                    }
                }

                @Override
                public void onFailure(AdError adError) {
                    if (adView != null) {
                        // A null error still triggers the MAX load, just without the error
                        // parameter.
                        if (adError != null) {
                            adView.setLocalExtraParameter("amazon_ad_error", adError);
                        }
                        loadMaxAd();
                    }
                }
            });
        } else {
            loadMaxAd();
        }
    }

    @Override
    public void destroyAd() {
        // Destroys the view before dropping the reference so it stops refreshing; the base cleanup
        // runs last.
        if (adView != null) {
            adView.destroy();
        }
        adView = null;
        adReady = false;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return adReady;
    }

    @Override
    public void showAd(ViewGroup adContainer) {
        showAd(adContainer, null);
    }

    @Override
    public void showAd(ViewGroup adContainer, final String placement) {
        // A missing view or container is reported through clientInvokingShowAd with a message, and
        // nothing is shown.
        if (adView == null || adContainer == null) {
            clientInvokingShowAd(placement, "AdView is null or AdContainer is null");
            return;
        }

        // The show is reported even when the ad is not ready, with AD_NOT_READY as the limitation,
        // and display continues either way.
        clientInvokingShowAd(placement, isReady() ? null : OxSdkConstants.AdShowLimitation.AD_NOT_READY);
        // Memory limit
        if (OxRemoteConfigHelper.isMemoryLimitReached("banner")) {
            // When the remote memory limit for banners is reached, the show has already been
            // reported but the view is not attached and the base showAd is not called.
            AdLogger.logMemoryLimitReached("banner", mAdUnitId, placement);
            return;
        }
        // Refresh restarts only if the caller has not stopped it, which undoes the pause applied
        // by hidAd.
        if (autoRefreshEnabled) {
            adView.startAutoRefresh();
        }

        adView.setVisibility(View.VISIBLE);

        // Detaches the view from any previous parent first, because a view can have only one
        // parent and addView throws otherwise.
        final ViewParent oldContainer = adView.getParent();
        if (oldContainer instanceof ViewGroup) {
            ((ViewGroup) oldContainer).removeView(adView);
        }
        // Clears the container so the banner is its only child.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        super.showAd(adContainer, placement);
    }

    @Override
    public void hidAd() {
        if (adView == null) {
            return;
        }
        // GONE frees the layout space, and refresh is paused without changing autoRefreshEnabled,
        // so the next showAd resumes it.
        adView.setVisibility(View.GONE);
        pauseAutoRefresh();
    }

    @Override
    public void stopAutoRefresh() {
        // The stored flag keeps later loads and shows from restarting refresh.
        autoRefreshEnabled = false;
        pauseAutoRefresh();
    }

    @Override
    public void startAutoRefresh() {
        autoRefreshEnabled = true;
        // The flag is set even when there is no view, so the next load and show honor it.
        if (adView != null) {
            adView.startAutoRefresh();
        }
    }

    @Override
    public void setExtraParametersForMax(String key, String value) {
        // Applied to the current view and stored so applyExtraParameters copies it onto views
        // built by later loads; a repeated key overwrites the earlier value.
        if (adView != null) {
            adView.setExtraParameter(key, value);
        }
        mMaxExtraParameterMap.put(key, value);
    }

    public void applyExtraParameters(MaxAdView maxAdView) {
        if (mMaxExtraParameterMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry: mMaxExtraParameterMap.entrySet()) {
            maxAdView.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }

    public final void loadMaxAd() {
        // Pausing before loadAd keeps a view built after stopAutoRefresh from refreshing.
        if (!autoRefreshEnabled) {
            pauseAutoRefresh();
        }
        adView.loadAd();
    }

    public final void pauseAutoRefresh() {
        if (adView != null) {
            // Set before stopAutoRefresh so MAX pauses at once instead of waiting for the current
            // refresh cycle.
            adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            adView.stopAutoRefresh();
        }
    }
}
