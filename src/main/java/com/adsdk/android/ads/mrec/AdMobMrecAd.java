/*
 * Wraps an AdMob AdView as a 300x250 MREC and turns its callbacks into the SdkLifecycle events
 * held by the parent helper, which logs them and notifies the client. loadAdInternal builds a
 * fresh, paused view on each call. showAd moves that view into the caller's container and resumes
 * it when auto-refresh is on, while hidAd, stopAutoRefresh and destroyAd pause it or tear it down.
 * The loaded flag, written by the load callbacks, is the readiness signal, and autoRefreshEnabled
 * decides whether showing resumes the view.
 */
package com.adsdk.android.ads.mrec;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.adsdk.core.AdLogger;
import com.adsdk.core.AdRevenueTracker;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

public class AdMobMrecAd extends OxMrecAdHelper {

    public AdView adView;
    /**
     * volatile, so a readiness read on any thread sees the latest write made by the load
     * callbacks.
     */
    public volatile boolean loaded;
    /**
     * Read by showAd; stopAutoRefresh clears it so that a later show leaves the view paused.
     */
    public boolean autoRefreshEnabled = true;

    public AdMobMrecAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void loadAdInternal(String placementName) {
        // The parent call runs first so that mRequestTimestamp is set before any callback computes
        // its duration with getDuration.
        super.loadAdInternal(placementName);
        loaded = false;
        // The previous view is destroyed so it stops refreshing and drops its listener.
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(mActivity);
        // The new view starts paused and is resumed only by showAd when auto-refresh is on, or by
        // startAutoRefresh.
        pauseAd();
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(mAdUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                loaded = false;
                // The adView check means nothing is forwarded once destroyAd has cleared the
                // field.
                if (mInternalAdListener != null && adView != null) {
                    mInternalAdListener.onAdLoadFailed(mAdUnitId, loadAdError.getMessage(), placementName, getDuration(mRequestTimestamp));
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (mInternalAdListener != null) {
                    mInternalAdListener.onAdOpened();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                loaded = true;
                if (mInternalAdListener != null && adView != null) {
                    ResponseInfo responseInfo = adView.getResponseInfo();
                    String adapterClassName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
                    // AdMob supplies no size, waterfall, creative or revenue here, so those slots
                    // are null, 0 or 0.0, and only the mediation adapter class name is passed as
                    // the network.
                    mInternalAdListener.onAdLoaded(mAdUnitId, placementName, getDuration(mRequestTimestamp), null, adapterClassName, null, 0, 0, null, 0.0);
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (mInternalAdListener != null && adView != null) {
                    ResponseInfo responseInfo = adView.getResponseInfo();
                    String adapterClassName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
                    // Uses mShowPlacement, so the click is reported under the placement of the
                    // most recent showAd.
                    mInternalAdListener.onAdClicked(mAdUnitId, mShowPlacement, null, adapterClassName, null, 0, null, 0.0);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (mInternalAdListener != null && adView != null) {
                    ResponseInfo responseInfo = adView.getResponseInfo();
                    String adapterClassName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
                    // An impression is reported to the helper as a display event.
                    mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement, null, adapterClassName, "", 0, 0, null, 0.0);
                }
            }
        });

        // Track paid revenue
        adView.setOnPaidEventListener(adValue -> {
            String mediationName = "unknown";
            if (adView != null && adView.getResponseInfo() != null) {
                mediationName = adView.getResponseInfo().getMediationAdapterClassName();
            }
            // Reported with the "banner" format string; mediationName stays "unknown" only when
            // the view or its response info is missing.
            AdRevenueTracker.trackAdMobRevenue(mAdUnitId, "banner", mediationName, adValue, mShowPlacement);
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void showAd(ViewGroup adContainer) {
        showAd(adContainer, null);
    }

    @Override
    public void showAd(ViewGroup adContainer, String placementName) {
        if (this.adView == null || adContainer == null) {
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
            adView.resume();
        }
        adView.setVisibility(View.VISIBLE);
        ViewParent adParent = adView.getParent();
        // A View can have only one parent, so it is detached from any earlier container first;
        // otherwise addView would throw IllegalStateException.
        if (adParent instanceof ViewGroup) {
            ((ViewGroup) adParent).removeView(adView);
        }
        // Clears whatever the container held so that the MREC becomes its only child.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        super.showAd(adContainer, placementName);
    }

    @Override
    public void hidAd() {
        if (adView == null) {
            return;
        }
        adView.setVisibility(View.GONE);
        // Pauses whatever the flag says; a later showAd resumes the view only if
        // autoRefreshEnabled is still true.
        pauseAd();
    }

    @Override
    public void destroyAd() {
        if (adView != null) {
            adView.destroy();
        }
        // With the field null, the load, click and impression callbacks stop forwarding, and
        // showAd and hidAd return early.
        adView = null;
        loaded = false;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    @Override
    public void stopAutoRefresh() {
        autoRefreshEnabled = false;
        pauseAd();
    }

    @Override
    public void startAutoRefresh() {
        // The flag is set even when there is no view, so the next view that is shown gets resumed.
        autoRefreshEnabled = true;
        if (adView != null) {
            adView.resume();
        }
    }

    public final void pauseAd() {
        if (adView != null) {
            adView.pause();
        }
    }
}
