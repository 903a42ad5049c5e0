/*
 * Shows a Google medium-rectangle banner through an AdView that it owns. Each load replaces the
 * previous view and wires its callbacks to the internal listener, passing timing and the adapter
 * class name. It also sends revenue events to the tracker and starts the request. showAd moves the
 * view into the caller's container and resumes it, hidAd hides and pauses it, and destroyAd
 * releases it; mIsReady follows the last load result.
 */
package com.adsdk.android.ads.mrec;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.adsdk.core.AdLog;
import com.adsdk.core.AdRevenueTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

public class AdMobMrecAdHelper extends OxMrecAdHelper {
    private static final String TAG = "AdMobMrecAdHelper";
    private AdView mAdView;
    /**
     * Set only by the current view's load callbacks, and cleared at the start of each load and on
     * destroy.
     */
    private volatile boolean mIsReady;

    public AdMobMrecAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void loadAdInternal(String placement) {
        mIsReady = false;
        // The previous view is destroyed so it stops refreshing and drops its listener.
        if (mAdView != null) {
            mAdView.destroy();
        }
        mAdView = new AdView(mActivity);
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdView.setAdUnitId(mAdUnitId);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mIsReady = false;
                // The mAdView check drops callbacks that arrive after destroyAd has set the view
                // to null.
                if (mInternalAdListener != null && mAdView != null) {
                    mInternalAdListener.onAdLoadFailed(mAdUnitId, loadAdError.getMessage(), placement, getDuration(mRequestTimestamp));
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
                mIsReady = true;
                if (mInternalAdListener != null && mAdView != null) {
                    ResponseInfo responseInfo = mAdView.getResponseInfo();
                    String networkName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
                    // AdMob supplies no size, waterfall, creative or revenue here, so those
                    // arguments are passed as null or zero.
                    mInternalAdListener.onAdLoaded(mAdUnitId, placement, getDuration(mRequestTimestamp), null, networkName, null, 0, 0, null, 0);
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (mInternalAdListener != null && mAdView != null) {
                    ResponseInfo responseInfo = mAdView.getResponseInfo();
                    String networkName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
                    // Click and impression use mShowPlacement from the last showAd, while load
                    // events use the placement passed to this load.
                    mInternalAdListener.onAdClicked(mAdUnitId, mShowPlacement, null, networkName, null, 0, null, 0);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (mInternalAdListener != null && mAdView != null) {
                    ResponseInfo responseInfo = mAdView.getResponseInfo();
                    String networkName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
                    mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement, null, networkName, "", 0, 0, null, 0);
                }
            }
        });
        // Revenue is reported with format "banner"; mediation stays "unknown" when the view is
        // gone or has no response info yet.
        mAdView.setOnPaidEventListener(adValue -> {
            String mediation = "unknown";
            if (mAdView != null && mAdView.getResponseInfo() != null) {
                mediation = mAdView.getResponseInfo().getMediationAdapterClassName();
            }
            AdRevenueTracker.trackAdMobRevenue(mAdUnitId, "banner", mediation, adValue, mShowPlacement);
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        // Logs whether this device is registered as a test device, as the string true or false.
        AdLog.logDebugTagged(TAG, adRequest.isTestDevice(mActivity.getApplicationContext()) + "");
        mAdView.loadAd(adRequest);

        super.loadAdInternal(placement);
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

        // The container receives the view even when it is not ready; only the reported error
        // differs, null versus "Ad Not Ready".
        String errorMsg = isReady() ? null : "Ad Not Ready";
        clientInvokingShowAd(placement, errorMsg);

        // A view can have only one parent: it is detached from its earlier container first, so it
        // can be shown again after hidAd or moved to another container.
        if (mAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }

        // Any other child in the container is removed so the MREC is its only content.
        adContainer.removeAllViews();
        adContainer.addView(mAdView);

        mAdView.setVisibility(View.VISIBLE);
        // Resumes a view that hidAd paused.
        startAutoRefresh();
        super.showAd(adContainer, placement);
    }

    @Override
    public void hidAd() {
        // Does nothing for a view that was never attached to a container.
        if (mAdView != null && mAdView.getParent() != null) {
            mAdView.setVisibility(View.GONE);
            stopAutoRefresh();
        }
    }

    @Override
    public void destroyAd() {
        if (mAdView == null) {
            return;
        }
        mAdView.destroy();

        // After this, showAd reports the null-view error until loadAdInternal creates a new view.
        mAdView = null;
        mIsReady = false;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        return mIsReady;
    }

    @Override
    public void stopAutoRefresh() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void startAutoRefresh() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }
}
