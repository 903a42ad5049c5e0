/*
 * Provides the shared base for interstitial ads. `createAd` picks an AppLovin or an AdMob subclass
 * by the mediation platform. Subclasses feed SDK events into `mInternalAdListener`, which updates
 * the `BaseAd` fields, passes events to the app's `InterstitialAdListener` and logs each one under
 * "interstitial". Two reload flags can hide load or display failures from the app listener while
 * those failures are still logged. `loadAd` clears both flags before `AdHelper` runs the load,
 * either at once or after its delayed retry.
 */
package com.adsdk.android.ads.interstitial;

import android.app.Activity;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.constants.Platform;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.base.IFullScreenAd;
import com.adsdk.core.AdLogger;
import com.adsdk.core.BaseAd;

/**
 * 插屏广告
 */
public abstract class OxInterstitialAdHelper extends BaseAd implements IFullScreenAd {

    /**
     * Defaults to true and is changed through `setReloadAfterFailed`; this class itself never
     * reads it.
     */
    protected boolean mReload = true;
    /**
     * While this flag or the next one is true, the matching failure callback skips the app
     * listener but still writes the log entry.
     */
    protected boolean mIsReloadingInLoadFailed = false;
    protected boolean mIsReloadingInDisplayFailed = false;

    private InterstitialAdListener mAdListener;

    protected InterstitialAdInternalListener mInternalAdListener = new InterstitialAdInternalListener() {
        @Override
        public void onAdLoaded(@NonNull String adUnitId, @Nullable String placement, long loadedDuration, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue) {
            mNetworkName = networkName;
            mCreativeId = creativeId;
            mAdStatus = "Ad load success";
            if (null != mAdListener) {
                mAdListener.onAdLoaded();
            }
            AdLogger.logAdLoaded("interstitial", adUnitId, placement, loadedDuration, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdLoadFailed(@NonNull String adUnitId, String error, @Nullable String placement, long failedDuration) {
            mAdStatus = "Ad load failed";
            // For example, with a listener set and `mIsReloadingInLoadFailed` true, only
            // `AdLogger` records the failure. With the flag false, the listener also gets
            // `onAdLoadFailed`.
            if (null != mAdListener && !mIsReloadingInLoadFailed) {
                mAdListener.onAdLoadFailed(adUnitId, error);
            }
            AdLogger.logAdLoadFailed("interstitial", mAdUnitId, placement, error, failedDuration);
        }

        @Override
        public void onAdDisplayed(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue) {
            // The display time is kept so that `getDuration(mShowingTimestamp)` can give how long
            // the ad has been on screen.
            mShowingTimestamp = System.currentTimeMillis();
            mAdStatus = "Ad has already shown";
            if (null != mAdListener) {
                mAdListener.onAdDisplayed();
            }
            AdLogger.logAdDisplayed("interstitial", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdDisplayFailed(@NonNull String adUnitId, @Nullable String error, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, long failedDuration) {
            if (null != mAdListener && !mIsReloadingInDisplayFailed) {
                mAdListener.onAdDisplayFailed(adUnitId, error);
            }
            AdLogger.logAdDisplayFailed("interstitial", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, creativeId, error, failedDuration);
        }

        @Override
        public void onAdClicked(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, double revenue) {
            if (null != mAdListener) {
                mAdListener.onAdClicked();
            }
            AdLogger.logAdClicked("interstitial", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, creativeId, revenue);
        }

        @Override
        public void onAdOpened() {
            // Runs the parent internal listener's own `onAdOpened` before the app listener is
            // told.
            super.onAdOpened();
            if (null != mAdListener) {
                mAdListener.onAdOpened();
            }
        }

        @Override
        public void onAdClosed(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue, long showingDuration) {
            if (null != mAdListener) {
                mAdListener.onAdClosed();
            }
            AdLogger.logAdClosed("interstitial", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue, showingDuration);
        }
    };

    public OxInterstitialAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public static OxInterstitialAdHelper createAd(Activity activity, String adUnitId) {
        // Only `Platform.MAX` selects the AppLovin helper; any other platform value yields the
        // AdMob helper.
        if (OxAdSdkManager.getInstance().getMediationPlatform(activity) == Platform.MAX) {
            return new AppLovinInterstitialHelper(activity, adUnitId);
        }
        return new AdmobInterstitialAdHelper(activity, adUnitId);
    }

    public void onClientShowingLimitation(@Nullable String placement, @Nullable String limitation) {
        // When the ad is ready, the caller's limitation is logged as given. When it is not ready,
        // the result of `appendLimitation` is logged instead.
        String reason = isReady() ? limitation : appendLimitation(limitation);
        AdLogger.logShowAdInvoked("interstitial", mAdUnitId, placement, reason);
    }

    @CallSuper
    @Override
    public void clientInvokingShowAd(@Nullable String placement, @Nullable String limitation) {
        // The invocation is logged before the `BaseAd` handling runs, just as in the banner
        // helper.
        AdLogger.logShowAdInvoked("interstitial", mAdUnitId, placement, limitation);
        super.clientInvokingShowAd(placement, limitation);
    }

    @Override
    public void loadAd(final String placement) {
        // Clears the reload and display flags before loading, so a new load reports failures again.
        mIsReloadingInLoadFailed = false;
        mIsReloadingInDisplayFailed = false;
        // `loadAd()` with no argument in `AdHelper` reaches this override through `loadAd(null)`,
        // so it clears the flags too.
        super.loadAd(placement);
    }

    @Override
    public void loadAdInternal(String placement) {
        // Unlike the banner helper, the load placement is stored here as well as being logged.
        mLoadPlacement = placement;
        mAdStatus = "Ad is loading";
        // This is the start time for `getDuration`, used when measuring how long the load took.
        mRequestTimestamp = System.currentTimeMillis();

        AdLogger.logAdLoadRequest("interstitial", mAdUnitId, placement);
    }

    @Override
    public void showAd(String placement) {
        // Only records and logs the show; the display itself is left to the subclass override.
        mShowPlacement = placement;

        AdLogger.logAdShow("interstitial", mAdUnitId, placement, mNetworkName, mCreativeId);
    }

    /**
     * @param adListener {@link InterstitialAdListener}
     */
    public void setAdListener(InterstitialAdListener adListener) {
        this.mAdListener = adListener;
    }

    public void setReloadAfterFailed(final boolean reload) {
        // Only stores the choice in `mReload`.
        mReload = reload;
    }

    public void destroyAd() {
        // The app listener is dropped and the status reset. SDK events keep being tracked.
        mAdListener = null;
        mAdStatus = "Ad is idle";
    }
}
