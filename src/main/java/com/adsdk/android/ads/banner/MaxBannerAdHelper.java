/*
 * Wraps an AppLovin MAX banner view, with an optional Amazon APS bid, behind the shared banner
 * helper base. loadAdInternal destroys any earlier view and builds a new MaxAdView with listeners,
 * match-parent width and adaptive height. It then loads the view and requests an APS banner. Each
 * load result sets the ready flag, forwards network and waterfall details to mInternalAdListener,
 * and requests a fresh APS bid that is stored on the current view. The mAutoRefresh flag carries
 * the client's refresh choice across reloads and shows, while hidAd stops refresh only on the view
 * itself.
 */
package com.adsdk.android.ads.banner;

import android.app.Activity;
import android.content.Context;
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
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxBannerAdHelper extends OxBannerAdHelper {

    private MaxAdView mAdView;

    private volatile boolean mIsReady;

    /**
     * The client's refresh choice, on by default; it is kept apart from the view so it survives
     * reloads and hidAd, and onAdLoaded and showAd apply it again.
     */
    private boolean mAutoRefresh = true;

    public MaxBannerAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void loadAdInternal(String placement) {
        // Cleared so isReady reports false while the new request is in flight.
        mIsReady = false;

        // The previous view is destroyed so it stops refreshing and drops its listener.
        if (mAdView != null) {
            mAdView.destroy();
        }
        mAdView = new MaxAdView(mAdUnitId, mActivity);
        mAdView.setListener(new MaxAdViewAdListener() {

            @Override
            public void onAdExpanded(MaxAd ad) {
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdExpanded();
                }
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdCollapsed();
                }
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // loadAdInternal builds each view afresh without a stop call, so a client that
                // turned refresh off has it stopped here whenever the view loads.
                if (mAdView != null && !mAutoRefresh) {
                    mAdView.stopAutoRefresh();
                }

                mIsReady = true;

                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo maxAdWaterfallInfo = ad.getWaterfall();
                    String waterfallName = null;
                    // -1 marks waterfall size and latency as unknown when the ad has no waterfall
                    // info; with three network responses the size would be 3.
                    int waterfallSize = -1;
                    long waterfallLatency = -1;
                    if (maxAdWaterfallInfo != null) {
                        waterfallName = maxAdWaterfallInfo.getName();
                        waterfallSize = maxAdWaterfallInfo.getNetworkResponses().size();
                        waterfallLatency = maxAdWaterfallInfo.getLatencyMillis();
                    }

                    mInternalAdListener.onAdLoaded(mAdUnitId,
                            placement,
                            getDuration(mRequestTimestamp),
                            ad.getSize().toString(),
                            ad.getNetworkName(),
                            waterfallName,
                            waterfallSize, waterfallLatency,
                            ad.getCreativeId(),
                            ad.getRevenue()
                    );
                }

                // A new APS bid is requested after every load result, on success here and on
                // failure below, so the view is given a recent Amazon response or error.
                loadApsAd();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo maxAdWaterfallInfo = ad.getWaterfall();
                    String waterfallName = null;
                    int waterfallSize = -1;
                    long waterfallLatency = -1;
                    if (maxAdWaterfallInfo != null) {
                        waterfallName = maxAdWaterfallInfo.getName();
                        waterfallSize = maxAdWaterfallInfo.getNetworkResponses().size();
                        waterfallLatency = maxAdWaterfallInfo.getLatencyMillis();
                    }
                    mInternalAdListener.onAdDisplayed(mAdUnitId,
                            mShowPlacement,
                            ad.getSize().toString(),
                            ad.getNetworkName(),
                            waterfallName,
                            waterfallSize, waterfallLatency,
                            ad.getCreativeId(),
                            ad.getRevenue());
                }
            }

            // Hidden and display-failure events are not forwarded to the client.
            @Override
            public void onAdHidden(MaxAd ad) {}

            @Override
            public void onAdClicked(MaxAd ad) {
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo maxAdWaterfallInfo = ad.getWaterfall();
                    String waterfallName = null;
                    // Clicks leave out the waterfall latency that the load and display events
                    // send.
                    int waterfallSize = -1;
                    if (maxAdWaterfallInfo != null) {
                        waterfallName = maxAdWaterfallInfo.getName();
                        waterfallSize = maxAdWaterfallInfo.getNetworkResponses().size();
                    }
                    mInternalAdListener.onAdClicked(mAdUnitId, mShowPlacement,
                            ad.getSize().toString(),
                            ad.getNetworkName(),
                            waterfallName,
                            waterfallSize,
                            ad.getCreativeId(),
                            ad.getRevenue()
                    );
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                mIsReady = false;

                if (mInternalAdListener != null) {
                    // Failures report the adUnitId the SDK passes in, not mAdUnitId, along with
                    // the placement captured at load.
                    mInternalAdListener.onAdLoadFailed(adUnitId, error.getMessage(), placement, getDuration(mRequestTimestamp));
                }

                loadApsAd();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {}
        });

        mAdView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                // Revenue is tracked under mShowPlacement, the show placement, not the load
                // placement.
                AdRevenueTracker.trackMaxRevenue(ad, mShowPlacement);
            }
        });

        // The view fills the parent's width, and its height is the adaptive banner height
        // converted from dp to pixels; for example, 50 dp at density 3 gives about 150 px.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int heightDp = MaxAdFormat.BANNER.getAdaptiveSize(mActivity).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx(mActivity, heightDp);

        mAdView.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx));

        // mAdaptive is sent as the string "true" or "false".
        mAdView.setExtraParameter("adaptive_banner", String.valueOf(mAdaptive));

        // A null or empty placement leaves the view's placement unset.
        if (!TextUtils.isEmpty(placement)) {
            mAdView.setPlacement(placement);
        }

        mAdView.loadAd();

        // The first APS bid for a new view is requested right after its load starts.
        loadApsAd();

        super.loadAdInternal(placement);
    }

    @Override
    public void destroyAd() {
        // super.destroyAd runs even when no view was ever created.
        if (mAdView != null) {
            mAdView.destroy();
        }

        // With the field null, showAd reports an error and late listener and APS results are
        // ignored until the next load.
        mAdView = null;
        mIsReady = false;

        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return mIsReady;
    }

    @Override
    public void showAd(ViewGroup adViewContainer) {
        showAd(adViewContainer, null);
    }

    @Override
    public void showAd(ViewGroup adViewContainer, String placement) {
        // With no view or no container, the failure is reported and nothing is attached.
        if (mAdView == null || adViewContainer == null) {
            clientInvokingShowAd(placement, "AdView is null or AdContainer is null");
            return;
        }

        // A view that is not ready is still attached; null here marks a ready show.
        clientInvokingShowAd(placement, (isReady() ? null : "Ad Not Ready"));

        // A view can have only one parent: it is detached from its earlier container first, so it
        // can be shown again after hidAd or moved to another container.
        if (mAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }

        // Leaves the ad view as the container's only child.
        adViewContainer.removeAllViews();
        adViewContainer.addView(mAdView);
        // Visibility is restored because hidAd leaves the view attached but GONE.
        mAdView.setVisibility(View.VISIBLE);
        // Refresh restarts only if the client has not turned it off.
        if (mAutoRefresh) {
            mAdView.startAutoRefresh();
        }

        super.showAd(adViewContainer, placement);
    }

    @Override
    public void hidAd() {
        // Calls the view's own stop rather than stopAutoRefresh, so mAutoRefresh is untouched and
        // the next showAd restarts refresh if the client left it on.
        if (mAdView != null && mAdView.getParent() != null) {
            mAdView.setVisibility(View.GONE);
            mAdView.stopAutoRefresh();
        }
    }

    @Override
    public void stopAutoRefresh() {
        // The flag is set even when there is no view, so the next load and show follow it.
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
        // Uses the SDK manager's context rather than the activity, and does nothing when
        // ApsAdHelper reports no banner slot.
        Context appContext = OxAdSdkManager.getInstance().getContext();
        if (!ApsAdHelper.hasBannerSlot(appContext)) {
            return;
        }
        ApsAdHelper.loadBanner(appContext, new ApsAdHelper.ApsAdListener() {
            @Override
            public void onSuccess(@NonNull DTBAdResponse adResponse) {
                // Results that arrive after destroyAd find mAdView null and are dropped; otherwise
                // they go to whichever view is current, which may be newer than the one that asked
                // for them.
                if (mAdView != null) {
                    mAdView.setLocalExtraParameter("amazon_ad_response", adResponse);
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
