/*
 * Shows an AppLovin MAX MREC through a MaxAdView and adds Amazon APS bids to its requests. Each
 * load replaces the previous view and sizes it to 300 by 250 dp. It forwards load, display, click,
 * expand and collapse callbacks, with waterfall details, to the internal listener, sends revenue
 * to the tracker and starts loading. loadApsAd runs at the start of each load and after every load
 * success or failure, storing the APS response or error on the current view. mAutoRefresh keeps
 * the caller's refresh choice across reloads and is reapplied when a new view loads or is shown.
 */
package com.adsdk.android.ads.mrec;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.core.AdRevenueTracker;
import com.adsdk.core.ApsAdHelper;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxMrecAdHelper extends OxMrecAdHelper {
    private MaxAdView mAdView;
    private volatile boolean mIsReady;
    /**
     * The caller's refresh preference; unlike the view's own refresh state, it survives the view
     * being replaced on each load.
     */
    private boolean mAutoRefresh = true;

    public MaxMrecAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void loadAdInternal(String placement) {
        mIsReady = false;
        // The previous view is destroyed so it stops refreshing and drops its listener.
        if (mAdView != null) {
            mAdView.destroy();
        }
        mAdView = new MaxAdView(mAdUnitId, MaxAdFormat.MREC, mActivity);
        mAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd maxAd) {
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdExpanded();
                }
            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdCollapsed();
                }
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // A new view is created on each load, so a stop requested earlier is applied again
                // here once the view has loaded.
                if (mAdView != null && !mAutoRefresh) mAdView.stopAutoRefresh();
                mIsReady = true;
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo maxAdWaterfallInfo = ad.getWaterfall();
                    String waterfallName = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getName() : null;
                    // A value of -1 for networkResponses and loadTime marks a missing waterfall,
                    // distinct from a real count or latency of zero.
                    int networkResponses = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getNetworkResponses().size() : -1;
                    long loadTime = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getLatencyMillis() : -1;
                    mInternalAdListener.onAdLoaded(mAdUnitId, placement, getDuration(mRequestTimestamp), ad.getSize().toString(), ad.getNetworkName(), waterfallName, networkResponses, loadTime, ad.getCreativeId(), ad.getRevenue());
                }
                // Fetching APS again after each load result keeps a fresh bid or error attached
                // for the view's next request, such as the next auto refresh.
                loadApsAd();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo maxAdWaterfallInfo = ad.getWaterfall();
                    String waterfallName = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getName() : null;
                    int networkResponses = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getNetworkResponses().size() : -1;
                    long loadTime = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getLatencyMillis() : -1;
                    mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement, ad.getSize().toString(), ad.getNetworkName(), waterfallName, networkResponses, loadTime, ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo maxAdWaterfallInfo = ad.getWaterfall();
                    String waterfallName = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getName() : null;
                    int networkResponses = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getNetworkResponses().size() : -1;
                    mInternalAdListener.onAdClicked(mAdUnitId, mShowPlacement, ad.getSize().toString(), ad.getNetworkName(), waterfallName, networkResponses, ad.getCreativeId(), ad.getRevenue());
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                mIsReady = false;
                if (mInternalAdListener != null) {
                    // Uses the ad unit id supplied by MAX rather than mAdUnitId.
                    mInternalAdListener.onAdLoadFailed(adUnitId, error.getMessage(), placement, getDuration(mRequestTimestamp));
                }
                loadApsAd();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }
        });
        // Revenue events carry the placement of the last showAd, not the placement of this load.
        mAdView.setRevenueListener(ad -> AdRevenueTracker.trackMaxRevenue(ad, mShowPlacement));

        // 300 by 250 dp is converted to pixels for the layout params; at a density of 2.0 that
        // gives 600 by 500 pixels.
        int widthPx = AppLovinSdkUtils.dpToPx(mActivity, 300);
        int heightPx = AppLovinSdkUtils.dpToPx(mActivity, 250);
        mAdView.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
        // An empty or null placement leaves the view's placement unset.
        if (!TextUtils.isEmpty(placement)) {
            mAdView.setPlacement(placement);
        }
        mAdView.loadAd();
        // APS is requested alongside the MAX load; its result reaches the view through
        // setLocalExtraParameter whenever it arrives.
        loadApsAd();

        super.loadAdInternal(placement);
    }

    @Override
    public void destroyAd() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        mAdView = null;
        mIsReady = false;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return mIsReady;
    }

    @Override
    public void showAd(ViewGroup adContainer) {
        showAd(adContainer, null);
    }

    @Override
    public void showAd(ViewGroup adContainer, String placement) {
        if (mAdView == null || adContainer == null) {
            clientInvokingShowAd(placement, "AdView is null or AdContainer is null");
            return;
        }

        // The view is attached even when it is not ready; only the error passed to
        // clientInvokingShowAd changes.
        String errorMsg = isReady() ? null : "Ad Not Ready";
        clientInvokingShowAd(placement, errorMsg);

        // A view can have only one parent: it is detached from its earlier container first, so it
        // can be shown again after hidAd or moved to another container.
        if (mAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }

        adContainer.removeAllViews();
        adContainer.addView(mAdView);

        mAdView.setVisibility(View.VISIBLE);
        // Refresh restarts only if the caller has not turned it off with stopAutoRefresh.
        if (mAutoRefresh) {
            mAdView.startAutoRefresh();
        }
        super.showAd(adContainer, placement);
    }

    @Override
    public void hidAd() {
        // Stops the view's refresh without touching mAutoRefresh, so the next showAd restarts it
        // if the preference is on.
        if (mAdView != null && mAdView.getParent() != null) {
            mAdView.setVisibility(View.GONE);
            mAdView.stopAutoRefresh();
        }
    }

    @Override
    public void stopAutoRefresh() {
        // The flag is stored first, so a view created by a later load also follows it.
        mAutoRefresh = false;
        if (mAdView != null) {
            mAdView.stopAutoRefresh();
        }
    }

    @Override
    public void startAutoRefresh() {
        mAutoRefresh = true;
        if (mAdView != null) {
            mAdView.startAutoRefresh();
        }
    }

    private void loadApsAd() {
        // Skips APS entirely when ApsAdHelper reports no MREC slot for the SDK's context.
        if (!ApsAdHelper.hasMrecSlot(OxAdSdkManager.getInstance().getContext())) {
            return;
        }
        ApsAdHelper.loadMrec(OxAdSdkManager.getInstance().getContext(), new ApsAdHelper.ApsAdListener() {
            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                // The null check drops results that arrive after destroyAd; a result for an older
                // request goes to whichever view is current.
                if (mAdView != null) {
                    mAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                }
            }

            @Override
            public void onFailure(@NonNull AdError adError) {
                if (mAdView != null) {
                    mAdView.setLocalExtraParameter("amazon_ad_error", adError);
                }
            }
        });
    }
}
