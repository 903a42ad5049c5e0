/*
 * Wraps an AppLovin MAX MREC view and turns its callbacks, with their waterfall details, into the
 * parent helper's SdkLifecycle events. loadAdInternal replaces the view, reapplies the stored
 * extra parameters and sizes it to 300x250 dp. When an Amazon APS MREC slot exists, it waits for
 * the APS bid or error before loadMaxAd starts the MAX request. showAd moves the view into the
 * caller's container and starts refresh when allowed, while hidAd and stopAutoRefresh stop refresh
 * through pauseAutoRefresh. The loaded flag is the readiness signal, and autoRefreshEnabled is
 * checked at both load and show time.
 */
package com.adsdk.android.ads.mrec;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.adsdk.core.AdLogger;
import com.adsdk.core.ApsAdHelper;
import com.adsdk.core.AdRevenueTracker;
import com.adsdk.core.AdViewConfigurator;
import com.adsdk.android.ads.OxAdSdkManager;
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

public class MaxMrecAd extends OxMrecAdHelper {

    public MaxAdView maxAdView;
    /**
     * volatile, so readiness reads on any thread see the latest write from the load callbacks.
     */
    public volatile boolean loaded;
    /**
     * Checked by loadMaxAd and showAd and cleared by stopAutoRefresh.
     */
    public boolean autoRefreshEnabled = true;

    public MaxMrecAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void loadAdInternal(String placementName) {
        // Runs first so that the request timestamp and the load log come before the new request.
        super.loadAdInternal(placementName);
        loaded = false;
        // The previous view is destroyed so it stops refreshing and drops its listener.
        if (maxAdView != null) {
            maxAdView.destroy();
        }
        maxAdView = new MaxAdView(mAdUnitId, MaxAdFormat.MREC, mActivity);
        // Applied before the listener is set and the load starts, so parameters set on an earlier
        // view carry over to this one.
        applyExtraParameters(maxAdView);
        maxAdView.setListener(new MaxAdViewAdListener() {
            public void onAdExpanded(MaxAd maxAd) {
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdExpanded();
                }
            }

            public void onAdCollapsed(MaxAd maxAd) {
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdCollapsed();
                }
            }

            public void onAdLoaded(MaxAd maxAd) {
                loaded = true;
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo maxAdWaterfallInfo = maxAd.getWaterfall();
                    String waterfallName = (maxAdWaterfallInfo != null) ? maxAdWaterfallInfo.getName() : null;
                    // A response count and latency of -1 mean MAX returned no waterfall
                    // info.
                    int networkResponses = (maxAdWaterfallInfo != null) ? maxAdWaterfallInfo.getNetworkResponses().size() : -1;
                    long latencyMillis = (maxAdWaterfallInfo != null) ? maxAdWaterfallInfo.getLatencyMillis() : -1;
                    // The size is sent as its toString form and the revenue is MAX's value for the
                    // loaded ad; placementName is the one passed to loadAdInternal.
                    mInternalAdListener.onAdLoaded(mAdUnitId, placementName, getDuration(mRequestTimestamp), maxAd.getSize().toString(), maxAd.getNetworkName(), waterfallName, networkResponses, latencyMillis, maxAd.getCreativeId(), maxAd.getRevenue());
                }
            }

            public void onAdDisplayed(MaxAd maxAd) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo maxAdWaterfallInfo = maxAd.getWaterfall();
                    String waterfallName = (maxAdWaterfallInfo != null) ? maxAdWaterfallInfo.getName() : null;
                    int networkResponses = (maxAdWaterfallInfo != null) ? maxAdWaterfallInfo.getNetworkResponses().size() : -1;
                    long latencyMillis = (maxAdWaterfallInfo != null) ? maxAdWaterfallInfo.getLatencyMillis() : -1;
                    // Display events use mShowPlacement from the latest showAd, not the load
                    // placement.
                    mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement, maxAd.getSize().toString(), maxAd.getNetworkName(), waterfallName, networkResponses, latencyMillis, maxAd.getCreativeId(), maxAd.getRevenue());
                }
            }

            public void onAdHidden(MaxAd maxAd) {
            }

            public void onAdClicked(MaxAd maxAd) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo maxAdWaterfallInfo = maxAd.getWaterfall();
                    String waterfallName = (maxAdWaterfallInfo != null) ? maxAdWaterfallInfo.getName() : null;
                    int networkResponses = (maxAdWaterfallInfo != null) ? maxAdWaterfallInfo.getNetworkResponses().size() : -1;
                    // Clicks carry the same fields as a display except the latency.
                    mInternalAdListener.onAdClicked(mAdUnitId, mShowPlacement, maxAd.getSize().toString(), maxAd.getNetworkName(), waterfallName, networkResponses, maxAd.getCreativeId(), maxAd.getRevenue());
                }
            }

            public void onAdLoadFailed(String unitId, MaxError maxError) {
                loaded = false;
                if (mInternalAdListener != null) {
                    // Passes the unit id that MAX reports in the callback.
                    mInternalAdListener.onAdLoadFailed(unitId, maxError.getMessage(), placementName, getDuration(mRequestTimestamp));
                }
            }

            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            }
        });

        // Track paid revenue
        maxAdView.setRevenueListener(ad -> {
            // Every paid event is tracked under the current mShowPlacement.
            AdRevenueTracker.trackMaxRevenue(ad, mShowPlacement);
        });

        // The 300x250 dp size is converted to pixels for this screen's density.
        int width = AppLovinSdkUtils.dpToPx(mActivity, 300);
        int height = AppLovinSdkUtils.dpToPx(mActivity, 250);
        maxAdView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        // The placement is set only for a non-empty name; null or "" leaves the new view as it was
        // created.
        if (!TextUtils.isEmpty(placementName)) {
            maxAdView.setPlacement(placementName);
        }

        AdViewConfigurator.configure(maxAdView, OxAdSdkManager.getInstance().isDebugEnabled());

        // Attach the Amazon bid response or error before loading the MAX ad
        if (ApsAdHelper.hasMrecSlot(mActivity)) {
            ApsAdHelper.loadMrec(OxAdSdkManager.getInstance().getContext(), new ApsAdHelper.ApsAdListener() {
                @Override
                public void onSuccess(DTBAdResponse response) {
                    // If destroyAd cleared the view before APS answered, no MAX load is started.
                    if (maxAdView != null) {
                        maxAdView.setLocalExtraParameter("amazon_ad_response", response);
                        loadMaxAd();
                    }
                }

                @Override
                public void onFailure(AdError error) {
                    if (maxAdView != null) {
                        // A null error is not attached, but the MAX load still goes ahead without
                        // an Amazon bid.
                        if (error != null) {
                            maxAdView.setLocalExtraParameter("amazon_ad_error", error);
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
        if (maxAdView != null) {
            maxAdView.destroy();
        }
        // Clearing the field also stops a pending APS callback from loading, and makes showAd and
        // hidAd return early.
        maxAdView = null;
        loaded = false;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    @Override
    public void showAd(ViewGroup adContainer) {
        showAd(adContainer, null);
    }

    @Override
    public void showAd(ViewGroup adContainer, String placementName) {
        if (this.maxAdView == null || adContainer == null) {
            clientInvokingShowAd(placementName, "AdView is null or AdContainer is null");
            return;
        }
        // Readiness only changes the logged limitation; a view that is not ready is still attached
        // below.
        String errorInfo = isReady() ? null : "Ad Not Ready";
        clientInvokingShowAd(placementName, errorInfo);

        // Check memory limit before show
        if (OxRemoteConfigHelper.isMemoryLimitReached("mrec")) {
            AdLogger.logMemoryLimitReached("mrec", mAdUnitId, placementName);
            return;
        }

        if (autoRefreshEnabled) {
            // After stopAutoRefresh, showing the view leaves refresh stopped.
            maxAdView.startAutoRefresh();
        }
        maxAdView.setVisibility(View.VISIBLE);
        ViewParent adParent = maxAdView.getParent();
        // The view is detached from any earlier parent first, because adding a View that already
        // has a parent throws IllegalStateException.
        if (adParent instanceof ViewGroup) {
            ((ViewGroup) adParent).removeView(maxAdView);
        }
        adContainer.removeAllViews();
        adContainer.addView(maxAdView);
        super.showAd(adContainer, placementName);
    }

    @Override
    public void hidAd() {
        if (maxAdView == null) {
            return;
        }
        maxAdView.setVisibility(View.GONE);
        // Refresh is stopped whatever the flag says; a later showAd restarts it only if
        // autoRefreshEnabled is true.
        pauseAutoRefresh();
    }

    @Override
    public void stopAutoRefresh() {
        autoRefreshEnabled = false;
        pauseAutoRefresh();
    }

    @Override
    public void startAutoRefresh() {
        autoRefreshEnabled = true;
        // The flag is set even without a view, so the next load and show keep refreshing.
        if (maxAdView != null) {
            maxAdView.startAutoRefresh();
        }
    }

    @Override
    public void setExtraParametersForMax(String key, String value)
    {
        if (maxAdView != null) {
            // Takes effect on the current view at once, and put replaces any earlier value stored
            // under the same key.
            maxAdView.setExtraParameter(key, value);
        }
        // Also store so the parameters are applied to the next ad view
        mMaxExtraParameterMap.put(key, value);
    }

    /**
     * Applies the stored extra parameters to the given MaxAdView.
     */
    public void applyExtraParameters(MaxAdView view) {
        // An empty map returns early; the view must be non-null because the loop dereferences it.
        if (mMaxExtraParameterMap.isEmpty()) return;
        for (Map.Entry<String, String> entry : mMaxExtraParameterMap.entrySet()) {
            view.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Precondition: maxAdView is non-null, which both call paths either check or have just
     * ensured.
     */
    public final void loadMaxAd() {
        // Stopping refresh before loadAd keeps a view with auto-refresh disabled from refreshing
        // once this ad loads.
        if (!autoRefreshEnabled) {
            pauseAutoRefresh();
        }
        maxAdView.loadAd();
    }

    public final void pauseAutoRefresh() {
        if (maxAdView != null) {
            // The extra parameter is set before every stop, and only on the current view.
            maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            maxAdView.stopAutoRefresh();
        }
    }
}
