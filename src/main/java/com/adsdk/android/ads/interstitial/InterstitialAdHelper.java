package com.adsdk.android.ads.interstitial;

import android.app.Activity;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.base.AdHelper;
import com.adsdk.android.ads.base.IFullScreenAd;
import com.adsdk.android.ads.util.AdEventUtil;

/**
 * 插屏广告
 */
public abstract class InterstitialAdHelper extends AdHelper implements IFullScreenAd {

    /**
     * Null unless setAdListener was called, and null again after destroyAd. Every callback checks
     * it.
     */
    private InterstitialAdListener mAdListener;

    /**
     * Forwards each SDK event to the app listener, then tracks it as "interstitial".
     */
    protected InterstitialAdInternalListener mInternalAdListener = new InterstitialAdInternalListener() {
        @Override
        public void onAdLoaded(@NonNull String adUnitId, @Nullable String placement, long loadedDuration, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue) {
            if (null != mAdListener) {
                mAdListener.onAdLoaded();
            }
            // The callback's adUnitId is recorded here. Later events record mAdUnitId.
            AdEventUtil.trackAdLoadedEvent("interstitial", adUnitId, placement, loadedDuration, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdLoadFailed(@NonNull String adUnitId, String error, @Nullable String placement, long failedDuration) {
            if (null != mAdListener) {
                mAdListener.onAdLoadFailed(adUnitId, error);
            }
            AdEventUtil.trackAdLoadFailedEvent("interstitial", mAdUnitId, placement, error, failedDuration);
        }

        @Override
        public void onAdDisplayed(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue) {
            // Marks the start of showing before anyone is notified, so a listener reacting to the
            // display sees the fresh timestamp.
            mShowingTimestamp = System.currentTimeMillis();
            if (null != mAdListener) {
                mAdListener.onAdDisplayed();
            }
            AdEventUtil.trackAdImpressionEvent("interstitial", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdDisplayFailed(@NonNull String adUnitId, @Nullable String error, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, long failedDuration) {
            if (null != mAdListener) {
                mAdListener.onAdDisplayFailed(adUnitId, error);
            }
            AdEventUtil.trackAdShowFailedEvent("interstitial", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, creativeId, error, failedDuration);
        }

        @Override
        public void onAdClicked(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, double revenue) {
            if (null != mAdListener) {
                mAdListener.onAdClicked();
            }
            AdEventUtil.trackAdClickEvent("interstitial", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, creativeId, revenue);
        }

        @Override
        public void onAdOpened() {
            // The base listener's handling runs before the app listener is told.
            super.onAdOpened();
            if (null != mAdListener) {
                mAdListener.onAdOpened();
            }
        }

        // showingDuration comes from the caller and is tracked as given.
        @Override
        public void onAdClosed(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue, long showingDuration) {
            if (null != mAdListener) {
                mAdListener.onAdClosed();
            }
            AdEventUtil.trackAdCloseEvent("interstitial", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue, showingDuration);
        }
    };

    public InterstitialAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * Always returns the MAX implementation.
     */
    public static InterstitialAdHelper createAd(Activity activity, String adUnitId) {
        return new MaxInterstitialAdHelper(activity, adUnitId);
    }

    @Override
    public void onClientShowingLimitation(@Nullable String placement, @Nullable String limitation) {
        // The limitation is decorated with the current isReady() result before tracking.
        String reason = AdEventUtil.decorateLimitation(limitation, isReady());
        AdEventUtil.trackAdShowEvent("interstitial", mAdUnitId, placement, reason);
    }

    @CallSuper
    @Override
    protected void clientInvokingShowAd(@Nullable String placement, @Nullable String limitation) {
        // Overrides must call super, or the show event is lost.
        AdEventUtil.trackAdShowEvent("interstitial", mAdUnitId, placement, limitation);
    }

    @Override
    protected void loadAdInternal(String placement) {
        // Load start time. Load durations are measured from here.
        mRequestTimestamp = System.currentTimeMillis();

        AdEventUtil.trackAdRequestEvent("interstitial", mAdUnitId, placement);
    }

    @Override
    public void showAd(String placement) {
        // The placement is stored so later show events can be tied to it.
        mShowPlacement = placement;

        AdEventUtil.trackAdShowingEvent("interstitial", mAdUnitId, placement);
    }

    /**
     * @param adListener {@link InterstitialAdListener}
     */
    public void setAdListener(InterstitialAdListener adListener) {
        this.mAdListener = adListener;
    }

    @Override
    public void destroyAd() {
        // Only the app listener is dropped. SDK events keep being tracked.
        mAdListener = null;
    }
}
