/*
 * Wraps an AdMob AdView as a banner behind the shared banner helper base. loadAdInternal destroys
 * any earlier view and builds a fresh one sized by getAdSize. It wires load, click, impression and
 * paid callbacks, then starts the request. The callbacks set the ready flag and forward events
 * with the adapter class name to mInternalAdListener, and paid events go to AdRevenueTracker.
 * showAd moves the single view into the given container and resumes it, hidAd hides and pauses it,
 * and destroyAd releases it and leaves mAdView null.
 */
package com.adsdk.android.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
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

public class AdmobBannerAdHelper extends OxBannerAdHelper {

    private static final String TAG = "AdmobBannerAdHelper";

    private AdView mAdView;

    /**
     * Volatile because it is written inside SDK callbacks and read through isReady, which may run
     * on another thread.
     */
    private volatile boolean mIsReady;

    public AdmobBannerAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void loadAdInternal(String placement) {
        // Cleared first so isReady reports false while the new request is in flight, even if the
        // previous view had loaded.
        mIsReady = false;

        // The previous view is destroyed so it stops refreshing and drops its listener.
        if (mAdView != null) {
            mAdView.destroy();
        }
        mAdView = new AdView(mActivity);

        mAdView.setAdSize(getAdSize(mActivity));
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

                // The mAdView check drops callbacks that arrive after destroyAd has cleared the
                // field; the duration is measured from mRequestTimestamp.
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
                    // Only the mediation adapter class name is read from the response, and it
                    // stays null without response info; the remaining detail arguments are passed
                    // as null, 0, 0L or 0.00f.
                    ResponseInfo responseInfo = mAdView.getResponseInfo();
                    String mediaSourceName = null;
                    if (responseInfo != null) {
                        mediaSourceName = responseInfo.getMediationAdapterClassName();
                    }
                    mInternalAdListener.onAdLoaded(mAdUnitId, placement, getDuration(mRequestTimestamp), null, mediaSourceName, null, 0, 0L, null, 0.00f);
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();

                if (mInternalAdListener != null && mAdView != null) {
                    ResponseInfo responseInfo = mAdView.getResponseInfo();
                    String mediaSourceName = null;
                    if (responseInfo != null) {
                        mediaSourceName = responseInfo.getMediationAdapterClassName();
                    }
                    // Clicks report mShowPlacement rather than the placement passed to
                    // loadAdInternal, which the load and failure events use.
                    mInternalAdListener.onAdClicked(mAdUnitId, mShowPlacement, null, mediaSourceName, null, 0,  null, 0.00f);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();

                if (mInternalAdListener != null && mAdView != null) {
                    ResponseInfo responseInfo = mAdView.getResponseInfo();
                    String mediaSourceName = null;
                    if (responseInfo != null) {
                        mediaSourceName = responseInfo.getMediationAdapterClassName();
                    }
                    // The display event passes an empty string in the slot where the load and
                    // click events pass null.
                    mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement, null, mediaSourceName, "", 0, 0,  null, 0.00f);
                }
            }
        });

        mAdView.setOnPaidEventListener(adValue -> {
            // Falls back to "unknown" when the view has been destroyed or has no response info.
            String mediationName = "unknown";
            if (mAdView != null && mAdView.getResponseInfo() != null) {
                mediationName = mAdView.getResponseInfo().getMediationAdapterClassName();
            }

            AdRevenueTracker.trackAdMobRevenue(mAdUnitId, "banner", mediationName, adValue, mShowPlacement);
        });

        AdRequest adRequest = (new AdRequest.Builder()).build();
        // String concatenation logs the test-device check as "true" or "false" before the request
        // is sent.
        AdLog.logDebugTagged(TAG, "" + adRequest.isTestDevice(mActivity.getApplicationContext()));
        mAdView.loadAd(adRequest);

        // The base step runs only after the new view exists and its request has been sent.
        super.loadAdInternal(placement);
    }

    /**
     * Uses an anchored adaptive size only when the context is an Activity and mAdaptive is set;
     * otherwise it uses the fixed AdSize.BANNER.
     */
    private AdSize getAdSize(Context context) {
        if (context instanceof Activity && mAdaptive) {
            Activity activity = (Activity) context;
            // Determine the screen width (less decorations) to use for the ad width.
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            // Converts the pixel width to dp, truncating: 1080 px at density 2.625 gives 411.43,
            // which is cast to 411.
            int adWidth = (int) (widthPixels / density);

            // Get adaptive ad size and return for setting on the ad view.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
        } else {
            return AdSize.BANNER;
        }
    }

    @Override
    public void showAd(ViewGroup adViewContainer) {
        showAd(adViewContainer, null);
    }

    @Override
    public void showAd(ViewGroup adViewContainer, String placement) {
        // With no view yet, whether nothing was loaded or it was destroyed, or with no container,
        // the failure is reported and nothing is attached.
        if (mAdView == null || adViewContainer == null) {
            clientInvokingShowAd(placement, "AdView is null or AdContainer is null");
            return;
        }

        // A view that is not ready is still attached and resumed; the client is only told the
        // reason, and null marks a ready show.
        clientInvokingShowAd(placement, (isReady() ? null : "Ad Not Ready"));

        // A view can have only one parent: it is detached from its earlier container first, so it
        // can be shown again after hidAd or moved to another container.
        if (mAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }

        // Other children are cleared so the container holds the ad view alone.
        adViewContainer.removeAllViews();
        adViewContainer.addView(mAdView);
        // Visibility is restored because hidAd leaves the view attached but GONE.
        mAdView.setVisibility(View.VISIBLE);
        // Resumes a view paused by hidAd or stopAutoRefresh.
        startAutoRefresh();

        super.showAd(adViewContainer, placement);
    }

    @Override
    public void hidAd() {
        // Acts only on an attached view, which stays in its container so showAd can reuse it;
        // pausing stops its refresh while it is hidden.
        if (mAdView != null && mAdView.getParent() != null) {
            mAdView.setVisibility(View.GONE);
            stopAutoRefresh();
        }
    }

    @Override
    public void destroyAd() {
        // With no view it returns before super.destroyAd, so the base cleanup runs only when a
        // view existed.
        if (mAdView == null) {
            return;
        }

        mAdView.destroy();
        // Nulling the field makes the old listener skip forwarding load, click and impression
        // events, and makes showAd report an error until the next load.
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
        // Refresh control here is only pause and resume of the AdView; no flag is kept, so the
        // next showAd resumes it whatever was called before.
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
