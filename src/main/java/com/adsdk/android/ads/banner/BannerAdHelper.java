package com.adsdk.android.ads.banner;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.base.AdHelper;
import com.adsdk.android.ads.base.IBannerAd;
import com.adsdk.android.ads.util.AdEventUtil;

/**
 * Base for banners. Each SDK event goes to the app's BannerAdListener when set, and is always
 * tracked as a "banner" event.
 */
public abstract class BannerAdHelper extends AdHelper implements IBannerAd {

    private BannerAdListener mAdListener;

    /**
     * Defaults to adaptive. Subclasses read it when they build the banner.
     */
    protected boolean mAdaptive = true;

    /**
     * The app listener is null-checked on every event because destroyAd clears it while SDK
     * callbacks may still arrive.
     */
    protected BannerAdInternalListener mInternalAdListener = new BannerAdInternalListener() {
        @Override
        public void onAdLoaded(@NonNull String adUnitId, @Nullable String placement, long loadedDuration,
                               @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue) {
            if (null != mAdListener) {
                mAdListener.onAdLoaded();
            }
            // Loaded events record the callback's adUnitId. All the other tracked events use this
            // helper's mAdUnitId.
            AdEventUtil.trackAdLoadedEvent("banner", adUnitId, placement, loadedDuration, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdLoadFailed(@NonNull String adUnitId, String error, @Nullable String placement, long failedDuration) {
            if (null != mAdListener) {
                mAdListener.onAdLoadFailed(adUnitId, error);
            }
            AdEventUtil.trackAdLoadFailedEvent("banner", mAdUnitId, placement, error, failedDuration);
        }

        @Override
        public void onAdDisplayed(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue) {
            if (null != mAdListener) {
                mAdListener.onAdDisplayed();
            }
            AdEventUtil.trackAdImpressionEvent("banner", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdDisplayFailed(@NonNull String adUnitId, @Nullable String error, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, long failedDuration) {
            if (null != mAdListener) {
                mAdListener.onAdDisplayFailed(adUnitId, error);
            }
            AdEventUtil.trackAdShowFailedEvent("banner", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, creativeId, error, failedDuration);
        }

        @Override
        public void onAdClicked(@NonNull String adUnitId, @Nullable String placement,
                                @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, double revenue) {
            if (null != mAdListener) {
                mAdListener.onAdClicked();
            }
            AdEventUtil.trackAdClickEvent("banner", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, creativeId, revenue);
        }

        // Opened, expanded and collapsed are only forwarded, never tracked.
        @Override
        public void onAdOpened() {
            if (null != mAdListener) {
                mAdListener.onAdOpened();
            }
        }

        @Override
        public void onAdClosed(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue, long showingDuration) {
            if (null != mAdListener) {
                mAdListener.onAdClosed();
            }
            AdEventUtil.trackAdCloseEvent("banner", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue, showingDuration);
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

    public BannerAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setAdaptive(boolean adaptive) {
        mAdaptive = adaptive;
    }

    /**
     * Always returns the MAX implementation.
     */
    public static BannerAdHelper createAd(Activity activity, String adUnitId) {
        return new MaxBannerAdHelper(activity, adUnitId);
    }

    @Override
    public void onClientShowingLimitation(@Nullable String limitation) {
        // Without a placement, the event is tracked with a null placement.
        onClientShowingLimitation(null, limitation);
    }

    @Override
    public void onClientShowingLimitation(@Nullable String placement, @Nullable String limitation) {
        // The limitation is decorated with the current isReady() result. clientInvokingShowAd
        // tracks its limitation unchanged.
        String reason = AdEventUtil.decorateLimitation(limitation, isReady());
        AdEventUtil.trackAdShowEvent("banner", mAdUnitId, placement, reason);
    }

    /**
     * Overrides must call super, or the show event is lost.
     */
    @CallSuper
    @Override
    protected void clientInvokingShowAd(@Nullable String placement, @Nullable String limitation) {
        AdEventUtil.trackAdShowEvent("banner", mAdUnitId, placement, limitation);
    }

    @Override
    protected void loadAdInternal(String placement) {
        // Load start time. Durations later come from getDuration(mRequestTimestamp).
        mRequestTimestamp = System.currentTimeMillis();

        AdEventUtil.trackAdRequestEvent("banner", mAdUnitId, placement);
    }

    /**
     * Overrides must call super so the placement is stored and the showing event is tracked before
     * the banner is attached.
     */
    @CallSuper
    @Override
    public void showAd(ViewGroup adContainer, String placement) {
        mShowPlacement = placement;

        AdEventUtil.trackAdShowingEvent("banner", mAdUnitId, placement);
    }

    /**
     * @param adListener {@link BannerAdListener}
     */
    public void setAdListener(BannerAdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public void destroyAd() {
        // Only the app listener is dropped. Later SDK events are still tracked.
        mAdListener = null;
    }
}
