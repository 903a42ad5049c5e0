/*
 * Provides the shared base for banner ads. `createAd` picks a MAX or an AdMob subclass by the
 * mediation platform. Subclasses report SDK events through `mInternalAdListener`, which updates
 * the `BaseAd` state fields, passes each event to the app's `BannerAdListener` if one is set, and
 * logs it through `AdLogger` under the type "banner". `loadAdInternal` and `showAd` record
 * timestamps and placements and log the request. Both are meant to be extended by the subclass,
 * and `showAd` is marked `@CallSuper`.
 */
package com.adsdk.android.ads.banner;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.constants.Platform;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.base.IBannerAd;
import com.adsdk.core.AdController;
import com.adsdk.core.AdLogger;
import com.adsdk.core.BaseAd;

public abstract class OxBannerAdHelper extends BaseAd implements IBannerAd {

    private BannerAdListener mAdListener;

    /**
     * Defaults to true; in this class only `setAdaptive` changes it.
     */
    protected boolean mAdaptive = true;

    /**
     * Every callback checks `mAdListener` for null. Events that arrive before `setAdListener` or
     * after `destroyAd` are therefore still logged but reach no app listener.
     */
    protected AdController mInternalAdListener = new AdController() {
        @Override
        public void onAdLoaded(@NonNull String adUnitId, @Nullable String placement, long loadedDuration,
                               @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue) {
            // Kept so that `showAd` can log the network and creative of the ad that last loaded.
            mNetworkName = networkName;
            mCreativeId = creativeId;
            mAdStatus = "Ad load success";
            if (null != mAdListener) {
                mAdListener.onAdLoaded();
            }
            AdLogger.logAdLoaded("banner", adUnitId, placement, loadedDuration, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdLoadFailed(@NonNull String adUnitId, String error, @Nullable String placement, long failedDuration) {
            // Unlike the interstitial helper, a banner load failure is always passed to the app
            // listener; there is no reload flag to suppress it.
            mAdStatus = "Ad load failed";
            if (null != mAdListener) {
                mAdListener.onAdLoadFailed(adUnitId, error);
            }
            AdLogger.logAdLoadFailed("banner", mAdUnitId, placement, error, failedDuration);
        }

        @Override
        public void onAdDisplayed(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue) {
            mAdStatus = "Ad has already shown";
            if (null != mAdListener) {
                mAdListener.onAdDisplayed();
            }
            AdLogger.logAdDisplayed("banner", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdDisplayFailed(@NonNull String adUnitId, @Nullable String error, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, long failedDuration) {
            // A display failure leaves `mAdStatus` untouched, so the status keeps whatever the
            // last load or display set.
            if (null != mAdListener) {
                mAdListener.onAdDisplayFailed(adUnitId, error);
            }
            AdLogger.logAdDisplayFailed("banner", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, creativeId, error, failedDuration);
        }

        @Override
        public void onAdClicked(@NonNull String adUnitId, @Nullable String placement,
                                @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, double revenue) {
            if (null != mAdListener) {
                mAdListener.onAdClicked();
            }
            AdLogger.logAdClicked("banner", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, creativeId, revenue);
        }

        @Override
        public void onAdOpened() {
            // Opened, expanded and collapsed events are only passed on to the app listener; no
            // `AdLogger` entry is written for them.
            if (null != mAdListener) {
                mAdListener.onAdOpened();
            }
        }

        @Override
        public void onAdClosed(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue, long showingDuration) {
            if (null != mAdListener) {
                mAdListener.onAdClosed();
            }
            AdLogger.logAdClosed("banner", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue, showingDuration);
        }

        @Override
        public void onAdExpanded() {
            if (null != mAdListener) {
                mAdListener.onAdExpanded();
            }
        }

        @Override
        public void onAdCollapsed() {
            if (null != mAdListener) {
                mAdListener.onAdCollapsed();
            }
        }
    };

    public OxBannerAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setAdaptive(boolean adaptive) {
        mAdaptive = adaptive;
    }

    /**
     * Platform 0 (read at creation) gives the MAX banner, any other the AdMob one.
     */
    public static OxBannerAdHelper createAd(Activity activity, String adUnitId) {
        // The platform is read on every `createAd` call, so each new helper follows the platform
        // current at that time.
        if (OxAdSdkManager.getInstance().getMediationPlatform(activity) == Platform.MAX) {
            return new MaxBannerAd(activity, adUnitId);
        }
        return new AdmobBannerAdHelper(activity, adUnitId);
    }

    public void onClientShowingLimitation(@Nullable String limitation) {
        // Placement-less overload that delegates with a null placement.
        onClientShowingLimitation(null, limitation);
    }

    public void onClientShowingLimitation(@Nullable String placement, @Nullable String limitation) {
        // When not ready, the limitation is extended by appendLimitation. clientInvokingShowAd
        // tracks its limitation unchanged.
        String reason = isReady() ? limitation : appendLimitation(limitation);
        AdLogger.logShowAdInvoked("banner", mAdUnitId, placement, reason);
    }

    @CallSuper
    @Override
    public void clientInvokingShowAd(@Nullable String placement, @Nullable String limitation) {
        // The show invocation is logged before the `BaseAd` handling runs.
        AdLogger.logShowAdInvoked("banner", mAdUnitId, placement, limitation);
        super.clientInvokingShowAd(placement, limitation);
    }

    @Override
    public void loadAdInternal(String placement) {
        // `loadAd` in `AdHelper` reaches this step either at once or after its 20000 ms retry. The
        // timestamp is the base for `getDuration`: for example, a request at 1000 ms and a load at
        // 3500 ms gives 2500 ms.
        mAdStatus = "Ad is loading";
        mRequestTimestamp = System.currentTimeMillis();

        AdLogger.logAdLoadRequest("banner", mAdUnitId, placement);
    }

    @CallSuper
    @Override
    public void showAd(ViewGroup adContainer, String placement) {
        // Records the show placement. It logs the network and creative from the last `onAdLoaded`,
        // which are null if nothing has loaded yet.
        mShowPlacement = placement;

        AdLogger.logAdShow("banner", mAdUnitId, placement, mNetworkName, mCreativeId);
    }

    /**
     * @param adListener {@link BannerAdListener}
     */
    public void setAdListener(BannerAdListener adListener) {
        mAdListener = adListener;
    }

    public void destroyAd() {
        // The app listener is dropped and the status reset. Later SDK events are still tracked.
        mAdListener = null;
        mAdStatus = "Ad is idle";
    }
}
