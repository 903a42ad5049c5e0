/*
 * Base class for native ads that tracks a status string alongside its events. Subclasses report
 * through mInternalAdListener, which first updates shared base-class fields (mAdStatus,
 * mNetworkName, mCreativeId, mShowingTimestamp) and then relays the event. mAdStatus moves to "Ad
 * is loading" in loadAdInternal, then to success or failure on load, to shown on display, and back
 * to idle in destroyAd. showAd logs the network name and creative ID saved at load time, so it
 * relies on an earlier onAdLoaded. createAd picks the MAX or AdMob subclass from the mediation
 * platform, and setViewBinder stores the binder for subclasses.
 */
package com.adsdk.android.ads.nativead;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.constants.Platform;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.core.AdLogger;
import com.adsdk.core.BaseAd;

/**
 * Base for native ads. Each event goes first to the optional client listener, then to AdLogger
 * under the "native" format tag.
 */
public abstract class OxNativeAdHelper extends BaseAd implements INativeViewAd {

    private NativeAdListener mAdListener;
    /**
     * Set only through setViewBinder and left in place by destroyAd; it stays null if the client
     * never sets one.
     */
    protected ViewBinder mViewBinder;

    protected NativeAdInternalListener mInternalAdListener = new NativeAdInternalListener() {
        @Override
        public void onAdLoaded(@NonNull String adUnitId, @Nullable String placement, long loadedDuration, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue) {
            // Network and creative are saved here so that showAd can log them; a failed load or
            // destroyAd does not clear them.
            mNetworkName = networkName;
            mCreativeId = creativeId;
            mAdStatus = "Ad load success";
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
            AdLogger.logAdLoaded("native", adUnitId, placement, loadedDuration, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdLoadFailed(@NonNull String adUnitId, String error, @Nullable String placement, long failedDuration) {
            mAdStatus = "Ad load failed";
            if (mAdListener != null) {
                mAdListener.onAdLoadFailed(adUnitId, error);
            }
            // Logged under the helper's own ad unit ID, while the client listener receives the
            // callback's adUnitId.
            AdLogger.logAdLoadFailed("native", OxNativeAdHelper.this.mAdUnitId, placement, error, failedDuration);
        }

        @Override
        public void onAdDisplayed(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue) {
            // The display time is stamped before the status change and the relays.
            OxNativeAdHelper.this.mShowingTimestamp = System.currentTimeMillis();
            mAdStatus = "Ad has already shown";
            if (mAdListener != null) {
                mAdListener.onAdDisplayed();
            }
            AdLogger.logAdDisplayed("native", OxNativeAdHelper.this.mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        // A display failure leaves mAdStatus at its load-success value.
        @Override
        public void onAdDisplayFailed(@NonNull String adUnitId, @Nullable String error, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, long failedDuration) {
            if (mAdListener != null) {
                mAdListener.onAdDisplayFailed(adUnitId, error);
            }
            AdLogger.logAdDisplayFailed("native", OxNativeAdHelper.this.mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, creativeId, error, failedDuration);
        }

        @Override
        public void onAdClicked(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, double revenue) {
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
            AdLogger.logAdClicked("native", OxNativeAdHelper.this.mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, creativeId, revenue);
        }

        @Override
        public void onAdOpened() {
            // The base listener's onAdOpened runs before the client is told; nothing is sent to
            // AdLogger for opens.
            super.onAdOpened();
            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }
        }

        @Override
        public void onAdClosed(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue, long showingDuration) {
            if (mAdListener != null) {
                mAdListener.onAdClosed();
            }
            AdLogger.logAdClosed("native", OxNativeAdHelper.this.mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue, showingDuration);
        }
    };

    public OxNativeAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void setViewBinder(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    /**
     * The platform is read on every call, so helpers created before and after a platform change
     * can be different subclasses.
     */
    public static OxNativeAdHelper createAd(Activity activity, String adUnitId) {
        // Platform 0 (read at creation) builds the MAX-backed implementation, any other AdMob.
        if (OxAdSdkManager.getInstance().getMediationPlatform(activity) == Platform.MAX) {
            return new MaxNativeAdHelper(activity, adUnitId);
        }
        return new AdmobNativeAdHelper(activity, adUnitId);
    }


    /**
     * Delegates with a null placement.
     */
    public void onClientShowingLimitation(@Nullable String limitation) {
        onClientShowingLimitation(null, limitation);
    }

    public void onClientShowingLimitation(@Nullable String placement, @Nullable String limitation) {
        // When not ready, the limitation is extended by appendLimitation before tracking.
        if (!isReady()) {
            limitation = appendLimitation(limitation);
        }
        // A blocked show is still logged as a show-ad invocation, the same event
        // clientInvokingShowAd records.
        AdLogger.logShowAdInvoked("native", mAdUnitId, placement, limitation);
    }

    @Override
    @CallSuper
    public void clientInvokingShowAd(@Nullable String placement, @Nullable String limitation) {
        // Logging comes before the super call, so the invocation is recorded even if the base
        // handling throws.
        AdLogger.logShowAdInvoked("native", mAdUnitId, placement, limitation);
        super.clientInvokingShowAd(placement, limitation);
    }

    @Override
    public void loadAdInternal(String placement) {
        mAdStatus = "Ad is loading";
        // Status and request time are reset on every load, including a reload of an ad that has
        // already been shown.
        mRequestTimestamp = System.currentTimeMillis();
        AdLogger.logAdLoadRequest("native", mAdUnitId, placement);
    }


    @CallSuper
    @Override
    public void showAd(ViewGroup container, String placement) {
        mShowPlacement = placement;
        // mNetworkName and mCreativeId come from the most recent onAdLoaded, not from this show.
        AdLogger.logAdShow("native", mAdUnitId, placement, mNetworkName, mCreativeId);
    }


    public void setAdListener(NativeAdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Detaches the client listener and resets the status. mViewBinder is kept, and later
     * callbacks are still tracked.
     */
    public void destroyAd() {
        mAdListener = null;
        mAdStatus = "Ad is idle";
    }
}
