package com.adsdk.android.ads.nativead;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.base.AdHelper;
import com.adsdk.android.ads.util.AdEventUtil;

/**
 * Base for native ads. Each event goes first to the optional client listener, then to AdEventUtil
 * under the "native" format tag.
 */
public abstract class NativeAdHelper extends AdHelper implements INativeViewAd {

    /**
     * Null until setAdListener is called and again after destroyAd, so every forward checks it
     * first.
     */
    private NativeAdListener mAdListener;
    /**
     * Set through setViewBinder and read by subclasses; null until set.
     */
    protected ViewBinder mViewBinder;

    protected NativeAdInternalListener mInternalAdListener = new NativeAdInternalListener() {
        @Override
        public void onAdLoaded(@NonNull String adUnitId, @Nullable String placement, long loadedDuration, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue) {
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
            AdEventUtil.trackAdLoadedEvent("native", adUnitId, placement, loadedDuration, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdLoadFailed(@NonNull String adUnitId, String error, @Nullable String placement, long failedDuration) {
            if (mAdListener != null) {
                mAdListener.onAdLoadFailed(adUnitId, error);
            }
            // The qualified name picks the helper's field over the callback's adUnitId parameter.
            // Only the loaded event tracks that parameter instead.
            AdEventUtil.trackAdLoadFailedEvent("native", NativeAdHelper.this.mAdUnitId, placement, error, failedDuration);
        }

        @Override
        public void onAdDisplayed(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue) {
            // Only the native helper stamps the display time here, before notifying or tracking,
            // so it marks when the ad became visible.
            NativeAdHelper.this.mShowingTimestamp = System.currentTimeMillis();
            if (mAdListener != null) {
                mAdListener.onAdDisplayed();
            }
            AdEventUtil.trackAdImpressionEvent("native", NativeAdHelper.this.mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdDisplayFailed(@NonNull String adUnitId, @Nullable String error, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, long failedDuration) {
            if (mAdListener != null) {
                mAdListener.onAdDisplayFailed(adUnitId, error);
            }
            AdEventUtil.trackAdShowFailedEvent("native", NativeAdHelper.this.mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, creativeId, error, failedDuration);
        }

        @Override
        public void onAdClicked(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, double revenue) {
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
            AdEventUtil.trackAdClickEvent("native", NativeAdHelper.this.mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, creativeId, revenue);
        }

        @Override
        public void onAdOpened() {
            // Keeps the default onAdOpened behaviour of the listener type before forwarding.
            // Opened is not tracked.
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
            AdEventUtil.trackAdCloseEvent("native", NativeAdHelper.this.mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue, showingDuration);
        }
    };

    public NativeAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void setViewBinder(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    public static NativeAdHelper createAd(Activity activity, String adUnitId) {
        // Always builds the MAX-backed implementation.
        return new MaxNativeAdHelper(activity, adUnitId);
    }


    @Override
    public void onClientShowingLimitation(@Nullable String limitation) {
        onClientShowingLimitation(null, limitation);
    }

    @Override
    public void onClientShowingLimitation(@Nullable String placement, @Nullable String limitation) {
        // The limitation is decorated with the current isReady() state before tracking.
        limitation = AdEventUtil.decorateLimitation(limitation, isReady());
        AdEventUtil.trackAdShowEvent("native", mAdUnitId, placement, limitation);
    }

    @Override
    @CallSuper
    protected void clientInvokingShowAd(@Nullable String placement, @Nullable String limitation) {
        // The limitation is tracked as given, without readiness decoration.
        AdEventUtil.trackAdShowEvent("native", mAdUnitId, placement, limitation);
    }

    @Override
    protected void loadAdInternal(String placement) {
        // The request time is stamped before the request event is tracked.
        mRequestTimestamp = System.currentTimeMillis();
        AdEventUtil.trackAdRequestEvent("native", mAdUnitId, placement);
    }


    /**
     * Overrides must call super so mShowPlacement is stored and the showing event is tracked.
     */
    @CallSuper
    @Override
    public void showAd(ViewGroup container, String placement) {
        mShowPlacement = placement;
        AdEventUtil.trackAdShowingEvent("native", mAdUnitId, placement);
    }


    public void setAdListener(NativeAdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Only detaches the client listener. mViewBinder is kept, and later callbacks are still
     * tracked.
     */
    @Override
    public void destroyAd() {
        mAdListener = null;
    }
}
