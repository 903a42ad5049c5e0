/*
 * Loads one AppLovin MAX native ad and shows its view in a container the caller supplies.
 * loadAdInternal builds a fresh loader and copies the stored extra parameters onto it. It then
 * registers callbacks that keep the newest ad and view in loadedAd and adView and pass load,
 * failure and click details to mInternalAdListener. Loading starts with either a plain request or
 * a view built from mViewBinder. showAd needs a delivered adView, hidAd only hides it, and
 * destroyAd releases the ad and clears all three fields, so isReady stays false until the next
 * load.
 */
package com.adsdk.android.ads.nativead;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.adsdk.core.AdRevenueTracker;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

import java.util.Map;

public class MaxNativeAdHelper extends OxNativeAdHelper {

    /**
     * Each of these three is replaced on a load and cleared by destroyAd; adView and loadedAd are
     * set together, only in onNativeAdLoaded.
     */
    public MaxNativeAdLoader nativeAdLoader;
    public MaxAd loadedAd;
    public View adView;

    public MaxNativeAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void loadAdInternal(String placementId) {
        super.loadAdInternal(placementId);
        // Each load makes a new loader; the callbacks below read the field rather than a local, so
        // they act on whichever loader is current when they fire.
        nativeAdLoader = new MaxNativeAdLoader(mAdUnitId, mActivity);
        // Parameters given through setExtraParametersForMax persist in mMaxExtraParameterMap, so
        // every new loader gets them before it loads.
        applyExtraParameters(nativeAdLoader);
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView maxNativeAdView, final MaxAd maxAd) {
                super.onNativeAdLoaded(maxNativeAdView, maxAd);
                // Clean up any previously loaded native ad.
                if (nativeAdLoader != null && loadedAd != null) {
                    // The previous ad is released before the new one replaces it, so only one
                    // native ad is held at a time.
                    nativeAdLoader.destroy(loadedAd);
                }
                // Full width, content height, so the view spans the container's width when showAd
                // adds it.
                maxNativeAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                loadedAd = maxAd;
                adView = maxNativeAdView;
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = maxAd.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    // -1 marks a missing waterfall for both the response count and the latency,
                    // keeping it apart from a real count of 0.
                    int networkResponses = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    long waterfallLatencyMillis = waterfallInfo != null ? waterfallInfo.getLatencyMillis() : -1;
                    mInternalAdListener.onAdLoaded(mAdUnitId, placementId,
                            getDuration(mRequestTimestamp), null,
                            maxAd.getNetworkName(), waterfallName,
                            networkResponses, waterfallLatencyMillis,
                            maxAd.getCreativeId(), maxAd.getRevenue());
                }
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                super.onNativeAdLoadFailed(adUnitId, error);
                if (mInternalAdListener != null) {
                    // Passes the unit ID the callback supplies, not mAdUnitId, and the error's
                    // message as the failure text.
                    mInternalAdListener.onAdLoadFailed(adUnitId, error.getMessage(), placementId, getDuration(mRequestTimestamp));
                }
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                super.onNativeAdClicked(ad);
                if (mInternalAdListener != null) {
                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    String waterfallName = waterfallInfo != null ? waterfallInfo.getName() : null;
                    int networkResponses = waterfallInfo != null ? waterfallInfo.getNetworkResponses().size() : -1;
                    mInternalAdListener.onAdClicked(mAdUnitId, placementId, null,
                            ad.getNetworkName(),
                            waterfallName ,
                            networkResponses,
                            ad.getCreativeId(), ad.getRevenue());
                }
            }
        });
        // Revenue is tagged with mShowPlacement as it stands when the revenue event fires, not
        // with the load placement.
        nativeAdLoader.setRevenueListener(ad -> AdRevenueTracker.trackMaxRevenue(ad, mShowPlacement));
        // A null or empty placement is not sent, leaving the loader's own default.
        if (!TextUtils.isEmpty(placementId)) {
            nativeAdLoader.setPlacement(placementId);
        }
        // With no binder the ad loads without a supplied view; with one, the custom layout from
        // createNativeAdView is handed to the loader.
        if (mViewBinder == null) {
            nativeAdLoader.loadAd();
        } else {
            final MaxNativeAdView maxNativeAdView = createNativeAdView();
            nativeAdLoader.loadAd(maxNativeAdView);
        }
    }

    @Override
    public void destroyAd() {
        // A failure in destroy is swallowed so the fields below are still cleared and
        // super.destroyAd still runs.
        if (nativeAdLoader != null && loadedAd != null) {
            try {
                nativeAdLoader.destroy(loadedAd);
            } catch (Exception ignore) {
            }
        }
        nativeAdLoader = null;
        loadedAd = null;
        adView = null;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        // Ready means an ad arrived and has not been destroyed; hidAd does not change this.
        return loadedAd != null;
    }

    @Override
    public void showAd(final ViewGroup adContainer) {
        showAd(adContainer, null);
    }

    @Override
    public void showAd(final ViewGroup adContainer, String placementId) {
        // Each early return reports its reason through clientInvokingShowAd and shows nothing; a
        // successful show reports a null message before the view is attached.
        if (adView == null) {
            clientInvokingShowAd(placementId, "Ad Not Ready");
            return;
        }
        if (adContainer == null) {
            clientInvokingShowAd(placementId, "Ad Container Not Found");
            return;
        }
        clientInvokingShowAd(placementId, null);
        // A view can have only one parent: it is detached from its earlier container first, so it
        // can be shown again after hidAd or moved to another container.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Clears whatever the container held, so the ad view is its only child.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // Undoes the GONE set by hidAd when the same view is shown again.
        adView.setVisibility(View.VISIBLE);
        super.showAd(adContainer, placementId);
    }

    @Override
    public void hidAd() {
        if (adView != null) {
            // Hides the view without detaching or releasing it, so isReady stays true and showAd
            // can reuse it.
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setExtraParametersForMax(String key, String value) {
        // A live loader gets the value at once; the map copy feeds later loaders, and a repeated
        // key replaces the earlier value.
        if (nativeAdLoader != null) {
            nativeAdLoader.setExtraParameter(key, value);
        }
        mMaxExtraParameterMap.put(key, value);
    }

    public void applyExtraParameters(MaxNativeAdLoader adLoader) {
        if (mMaxExtraParameterMap.isEmpty()) return;
        for (Map.Entry<String, String> entry : mMaxExtraParameterMap.entrySet()) {
            adLoader.setExtraParameter(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Maps each ID from mViewBinder to its MAX binder slot; mViewBinder must be non-null, which
     * loadAdInternal checks before calling this.
     */
    public final MaxNativeAdView createNativeAdView() {
        final MaxNativeAdViewBinder listAdViewBinder = new MaxNativeAdViewBinder.Builder(mViewBinder.getLayoutId())
                .setTitleTextViewId(mViewBinder.getTitleId())
                .setBodyTextViewId(mViewBinder.getBodyId())
                .setIconImageViewId(mViewBinder.getIconId())
                .setMediaContentViewGroupId(mViewBinder.getMediaId())
                .setCallToActionButtonId(mViewBinder.getActionId())
                .setAdvertiserTextViewId(mViewBinder.getAdvertiserId())
                .setOptionsContentViewGroupId(mViewBinder.getOptionViewId())
                .build();
        return new MaxNativeAdView(listAdViewBinder, mActivity);
    }
}
