/*
 * Shared base for the MREC wrappers, with a factory: createAd picks the MAX or the AdMob subclass
 * from the SDK manager's mediation platform. Subclasses call the CallSuper methods for load, show
 * and destroy, and forward their network callbacks into mInternalAdListener. That listener records
 * the network name, creative id and status, notifies the client's MrecAdListener and logs each
 * event. State flows from load to show: mRequestTimestamp set at load feeds the durations, the
 * loaded network and creative are logged at show, and mShowPlacement set at show labels later
 * display and click events.
 */
package com.adsdk.android.ads.mrec;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.constants.Platform;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdLogger;
import com.adsdk.core.BaseAd;
import com.adsdk.core.SdkLifecycle;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.base.IBannerAd;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;

public abstract class OxMrecAdHelper extends BaseAd implements IBannerAd {
    private static final String TAG = "OxMrecAd";
    private MrecAdListener mAdListener;
    /**
     * Event sink that subclasses call from their ad callbacks; the client listener is optional,
     * and each forward is skipped while it is null.
     */
    protected SdkLifecycle mInternalAdListener = new SdkLifecycle() {
        @Override
        public void onAdLoaded(String adUnitId, String placementName, long duration, String adSize, String networkName, String waterfallName, int networkResponses, long latencyMillis, String creativeId, double revenue) {
            AdLog.logDebugTagged(TAG, "Ad loaded for " + adUnitId);
            // Stored for the next showAd log; AdMob passes null as the creativeId.
            mNetworkName = networkName;
            mCreativeId = creativeId;
            mAdStatus = "Ad load success";

            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
            AdLogger.logAdLoaded("mrec", adUnitId, placementName, duration, adSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);

            // Check memory limit after load
            if (OxRemoteConfigHelper.isMemoryLimitReached("mrec")) {
                hidAd();
                AdLogger.logMemoryLimitReached("mrec", adUnitId, placementName);
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, String errorInfo, String placementName, long duration) {
            AdLog.logDebugTagged(TAG, "Ad failed to load for " + adUnitId + ", error info: " + errorInfo);
            mAdStatus = "Ad load failed";

            if (mAdListener != null) {
                mAdListener.onAdLoadFailed(adUnitId, errorInfo);
            }
            // The log uses the mAdUnitId field, while the client listener receives the id from the
            // callback.
            AdLogger.logAdLoadFailed("mrec", mAdUnitId, placementName, errorInfo, duration);
        }

        @Override
        public void onAdDisplayed(String adUnitId, String placementName, String adSize, String networkName, String waterfallName, int networkResponses, long latencyMillis, String creativeId, double revenue) {
            AdLog.logDebugTagged(TAG, "Ad displayed for " + adUnitId);
            mAdStatus = "Ad has already shown";

            if (mAdListener != null) {
                mAdListener.onAdDisplayed();
            }
            AdLogger.logAdDisplayed("mrec", mAdUnitId, placementName, adSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
        }

        @Override
        public void onAdClicked(String adUnitId, String placementName, String adSize, String networkName, String waterfallName, int networkResponses, String creativeId, double revenue) {
            AdLog.logDebugTagged(TAG, "Ad clicked for " + adUnitId);

            if (mAdListener != null) {
                mAdListener.onAdClicked();
            }
            AdLogger.logAdClicked("mrec", mAdUnitId, placementName, adSize, networkName, waterfallName, networkResponses, creativeId, revenue);
        }

        @Override
        public void onAdOpened() {
            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }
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

    public static OxMrecAdHelper createAd(Activity activity, String adUnitId) {
        // Platform 0 selects AppLovin MAX
        if (OxAdSdkManager.getInstance().getMediationPlatform(activity) == Platform.MAX) {
            return new MaxMrecAd(activity, adUnitId);
        } else {
            // Any other platform value falls back to AdMob.
            return new AdMobMrecAd(activity, adUnitId);
        }
    }

    public OxMrecAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void onClientShowingLimitation(@NonNull String limitation) {
        onClientShowingLimitation(null, limitation);
    }

    public void onClientShowingLimitation(@Nullable String placementName, @NonNull String limitation) {
        // The limitation is extended with appendLimitation only while no ad is ready.
        if (!isReady()) {
            limitation = appendLimitation(limitation);
        }
        AdLogger.logShowAdInvoked("mrec", mAdUnitId, placementName, limitation);
    }

    @CallSuper
    @Override
    public void clientInvokingShowAd(@Nullable String placementName, @Nullable String limitation) {
        // Only the exact "Ad Not Ready" text is extended; null and any other limitation are logged
        // unchanged.
        if ("Ad Not Ready".equals(limitation)) {
            limitation = appendLimitation(limitation);
        }
        AdLogger.logShowAdInvoked("mrec", mAdUnitId, placementName, limitation);
        super.clientInvokingShowAd(placementName, limitation);
    }

    @CallSuper
    @Override
    public void loadAdInternal(String placementName) {
        AdLog.logDebugTagged(TAG, "Loading ad for " + mAdUnitId);
        mAdStatus = "Ad is loading";
        // The subclass load callbacks measure from this through getDuration, so it must be set
        // before the request starts, which is why subclasses call this first.
        mRequestTimestamp = System.currentTimeMillis();
        AdLogger.logAdLoadRequest("mrec", mAdUnitId, placementName);
    }

    @CallSuper
    @Override
    public void showAd(ViewGroup adContainer, String placementName) {
        AdLog.logDebugTagged(TAG, "show ad for " + mAdUnitId);
        // Kept for the display, click and revenue reports that arrive after this show.
        mShowPlacement = placementName;
        // Logs the network and creative values stored by the latest load callback.
        AdLogger.logAdShow("mrec", mAdUnitId, placementName, mNetworkName, mCreativeId);
    }

    public void setAdListener(MrecAdListener listener) {
        mAdListener = listener;
    }

    @CallSuper
    public void destroyAd() {
        AdLog.logDebugTagged(TAG, "destroy ad for " + mAdUnitId);
        // After this, any internal event is still logged but no longer reaches the client.
        mAdListener = null;
        mAdStatus = "Ad is idle";
    }
}
