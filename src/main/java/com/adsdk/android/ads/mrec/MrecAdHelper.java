/*
 * Base class for MREC ads. A subclass drives the mediation SDK and reports through
 * mInternalAdListener, which passes each event to an optional client MrecAdListener and then
 * records it through AdEventUtil under the "mrec" tag. loadAdInternal, showAd and
 * clientInvokingShowAd only stamp shared base-class state (request time, show placement) and track
 * events. The @CallSuper overrides among them must call super so that this still happens. createAd
 * is the factory, and the client listener stays attached from setAdListener until destroyAd.
 */
package com.adsdk.android.ads.mrec;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.base.AdHelper;
import com.adsdk.android.ads.base.IBannerAd;
import com.adsdk.android.ads.util.AdEventUtil;

public abstract class MrecAdHelper extends AdHelper implements IBannerAd {

    /**
     * The client callback; it is null until setAdListener is called and again after destroyAd,
     * which is why every relay below checks it first.
     */
    private MrecAdListener mAdListener;

    /**
     * Subclasses hand this to the mediation side. Each callback forwards to the client before
     * tracking, so an exception thrown by the client listener skips that event's tracking call.
     */
    protected MrecAdInternalListener mInternalAdListener = new MrecAdInternalListener() {
        @Override
        public void onAdLoaded(@NonNull String adUnitId, @Nullable String placement, long loadedDuration, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue) {
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
            // Load success is the only tracked event here that uses the callback's adUnitId; every
            // other tracked event below uses the helper's own mAdUnitId.
            AdEventUtil.trackAdLoadedEvent("mrec", adUnitId, placement, loadedDuration, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdLoadFailed(@NonNull String adUnitId, String error, @Nullable String placement, long failedDuration) {
            if (mAdListener != null) {
                mAdListener.onAdLoadFailed(adUnitId, error);
            }
            // The client gets the callback's adUnitId while tracking uses mAdUnitId, so the two
            // can differ if the callback reports another unit.
            AdEventUtil.trackAdLoadFailedEvent("mrec", mAdUnitId, placement, error, failedDuration);
        }

        @Override
        public void onAdDisplayed(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue) {
            if (mAdListener != null) {
                mAdListener.onAdDisplayed();
            }
            AdEventUtil.trackAdImpressionEvent("mrec", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdDisplayFailed(@NonNull String adUnitId, @Nullable String error, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, long failedDuration) {
            if (mAdListener != null) {
                mAdListener.onAdDisplayFailed(adUnitId, error);
            }
            AdEventUtil.trackAdShowFailedEvent("mrec", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, creativeId, error, failedDuration);
        }

        @Override
        public void onAdClicked(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, double revenue) {
            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
            AdEventUtil.trackAdClickEvent("mrec", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, creativeId, revenue);
        }

        // Opened, expanded and collapsed reach only the client listener; no analytics event is
        // tracked for them.
        @Override
        public void onAdOpened() {
            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }
        }

        @Override
        public void onAdClosed(@NonNull String adUnitId, @Nullable String placement, @Nullable String bannerSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double revenue, long showingDuration) {
            if (mAdListener != null) {
                mAdListener.onAdClosed();
            }
            AdEventUtil.trackAdCloseEvent("mrec", mAdUnitId, placement, bannerSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue, showingDuration);
        }

        @Override
        public void onAdExpanded() {
            if (mAdListener != null) {
                mAdListener.onAdExpanded();
            }
        }

        @Override
        public void onAdCollapsed() {
            if (mAdListener != null) {
                mAdListener.onAdCollapsed();
            }
        }
    };

    public MrecAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * This factory always returns the MAX-backed subclass. It reads no mediation platform setting,
     * unlike the native factory.
     */
    public static MrecAdHelper createAd(Activity activity, String adUnitId) {
        return new MaxMrecAdHelper(activity, adUnitId);
    }


    /**
     * The single-argument form delegates with a null placement.
     */
    @Override
    public void onClientShowingLimitation(@Nullable String limitation) {
        onClientShowingLimitation(null, limitation);
    }

    @Override
    public void onClientShowingLimitation(@Nullable String placement, @Nullable String limitation) {
        // The limitation text is rewritten by decorateLimitation together with the current
        // readiness before it is tracked as a show event.
        limitation = AdEventUtil.decorateLimitation(limitation, isReady());
        AdEventUtil.trackAdShowEvent("mrec", mAdUnitId, placement, limitation);
    }

    @Override
    @CallSuper
    protected void clientInvokingShowAd(@Nullable String placement, @Nullable String limitation) {
        // Tracks the same show event as onClientShowingLimitation, but passes the limitation
        // through unchanged, with no readiness decoration.
        AdEventUtil.trackAdShowEvent("mrec", mAdUnitId, placement, limitation);
    }

    @Override
    protected void loadAdInternal(String placement) {
        // Each call overwrites the previous request time, so a reload restarts the stamp.
        mRequestTimestamp = System.currentTimeMillis();
        AdEventUtil.trackAdRequestEvent("mrec", mAdUnitId, placement);
    }

    @CallSuper
    @Override
    public void showAd(ViewGroup adContainer, String placement) {
        // Stores the placement in the shared base-class field before tracking; an override that
        // skips super loses both the stored placement and the showing event.
        mShowPlacement = placement;
        AdEventUtil.trackAdShowingEvent("mrec", mAdUnitId, placement);
    }


    public void setAdListener(MrecAdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Detaches the client listener and cancels a load retry still pending; later callbacks are
     * still tracked but no longer forwarded.
     */
    @Override
    public void destroyAd() {
        mAdListener = null;
        if (mLoadHandler != null) {
            // A null token makes the Handler drop every pending callback and message it holds, not
            // just a single retry.
            mLoadHandler.removeCallbacksAndMessages(null);
        }
    }
}
