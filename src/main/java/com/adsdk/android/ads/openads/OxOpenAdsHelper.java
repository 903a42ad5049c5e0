/*
 * Base for app-open ad helpers: it chooses a MAX or AdMob implementation and routes every ad event
 * through one shared controller. Events given to mInternalAdListener update the status fields, go
 * on to the public OpenAdsListener, and are logged through AdLogger. showAd(String) starts a
 * helper activity and arms a ten-second check. A display, display failure or close finishes that
 * activity and cancels the check. If no display arrives in time, the check force-closes through
 * the helper activity and reports a display failure. loadAd resets the reload flags and
 * mDisplayCalled so that state from an earlier show cannot affect the next cycle.
 */
package com.adsdk.android.ads.openads;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.constants.Platform;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdLogger;
import com.adsdk.core.AdShowable;
import com.adsdk.core.BaseAd;
import com.adsdk.core.BaseAdController;
import com.adsdk.core.MaxSdkProvider;
import com.adsdk.android.ads.FullScreenAdHelperActivity;
import com.adsdk.android.ads.OxAdSdkManager;

abstract public class OxOpenAdsHelper extends BaseAd implements AdShowable {

    private final static String TAG = "OxOpenAdsHelper";

    protected boolean mReload = true;
    /**
     * While either flag is true, the matching failure is still logged to AdLogger but not passed
     * to mAdListener; loadAd clears both.
     */
    protected boolean mIsReloadingInLoadFailed = false;
    protected boolean mIsReloadingInDisplayFailed = false;

    private OpenAdsListener mAdListener;

    protected BaseAdController mInternalAdListener;

    //After showing, checks whether the display callback arrived; if not, the helper activity is finished.
    protected android.os.Handler mAdDisplayCallbackCheckHandler = new android.os.Handler();

    /**
     * Any platform other than MAX gets the AdMob implementation.
     */
    public static OxOpenAdsHelper createAd(final Activity activity, final String adUnitId){
        if (OxAdSdkManager.getInstance().getMediationPlatform(activity) == Platform.MAX){
            return new MaxAppOpenAds(activity, adUnitId);
        } else {
            return new AdMobAppOpenAds(activity, adUnitId);
        }
    }

    public OxOpenAdsHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        // Single sink for load and show events: each callback updates state, notifies mAdListener
        // if one is set, then logs.
        mInternalAdListener = new BaseAdController() {
            @Override
            public void onAdLoaded(final String adUnitId, final String placement, final long loadedDuration, final String adSize,
                          final String networkName, final String waterfallName, final int networkResponses, final long latencyMillis,
                          final String creativeId, final double revenue) {
                AdLog.logDebugTagged(TAG, "Ad loaded for " + adUnitId);
                // Kept so showAd can log the network and creative of the ad being shown.
                mNetworkName = networkName;
                mCreativeId = creativeId;
                mAdStatus = "Ad load success";
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
                AdLogger.logAdLoaded("opneAds", adUnitId, placement, loadedDuration, adSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final String errorInfo, final String placement, long failedDuration) {
                AdLog.logDebugTagged(TAG, "Ad failed to load for " + adUnitId + ", error info: " + errorInfo);
                mAdStatus = "Ad load failed";
                if (mAdListener != null && !mIsReloadingInLoadFailed) {
                    mAdListener.onAdLoadFailed(adUnitId, errorInfo);
                }
                AdLogger.logAdLoadFailed("opneAds", mAdUnitId, placement, errorInfo, failedDuration);
            }

            @Override
            public void onAdDisplayed(final String adUnitId, final String placement, final String adSize, final String networkName, final String waterfallName,
                          final int networkResponses, final long latencyMillis,  final String creativeId, final double revenue) {
                AdLog.logDebugTagged(TAG, "Ad displayed for " + adUnitId);
                // Setting this before the timer is cancelled also stops a check that is already
                // due from forcing a close.
                mDisplayCalled = true;
                finishHelperActivityAndCancelTimer();
                mAdStatus = "Ad has already shown";
                mShowingTimestamp = System.currentTimeMillis();
                if (mAdListener != null) {
                    mAdListener.onAdDisplayed();
                }
                AdLogger.logAdDisplayed("opneAds", mAdUnitId, placement, adSize, networkName, waterfallName, networkResponses, latencyMillis, creativeId, revenue);
            }

            @Override
            public void onAdDisplayFailed(final String adUnitId, final String errorInfo, final String placement, final String adSize, final String networkName,
                          final String waterfallName, final int networkResponses, final String creativeId, final long failedDuration) {
                AdLog.logDebugTagged(TAG, "Ad display failed for " + adUnitId + ", error info: " + errorInfo);
                finishHelperActivityAndCancelTimer();
                // Unlike the helper activity and timer cleanup above, only the listener call is
                // skipped while reloading after a display failure.
                if (mAdListener != null && !mIsReloadingInDisplayFailed) {
                    mAdListener.onAdDisplayFailed(adUnitId, errorInfo);
                }
                AdLogger.logAdDisplayFailed("opneAds", mAdUnitId, placement, adSize, networkName, waterfallName, networkResponses, creativeId, errorInfo, failedDuration);
            }

            @Override
            public void onAdClicked(final String adUnitId, final String placement, final String adSize, final String networkName,
                          final String waterfallName, final int networkResponses, final String creativeId, final double revenue) {
                AdLog.logDebugTagged(TAG, "Ad clicked for " + adUnitId);
                if (mAdListener != null) {
                    mAdListener.onAdClicked();
                }
                AdLogger.logAdClicked("opneAds", mAdUnitId, placement, adSize, networkName, waterfallName, networkResponses, creativeId, revenue);
            }

            @Override
            public void onAdClosed(final String adUnitId, final String placement, final String adSize, final String networkName,
                          final String waterfallName, final int networkResponses, final long latencyMillis,
                          final String creativeId, final double revenue, final long showingDuration) {
                AdLog.logDebugTagged(TAG, "Ad closed for " + adUnitId);
                // Finishes the helper activity here too, for a close without an earlier display
                // callback.
                finishHelperActivityAndCancelTimer();
                if (mAdListener != null) {
                    mAdListener.onAdClosed();
                }
                AdLogger.logAdClosed("opneAds", mAdUnitId, placement, adSize, networkName,  waterfallName, networkResponses, latencyMillis, creativeId, revenue, showingDuration);
            }
        };
    }

    /**
     * Cancels any earlier check first, so only one is pending. With a timeout of 10 * 1000 = 10000
     * ms, a display callback 3 s after showing cancels the check; with none by 10 s, the forced
     * close runs.
     */
    private void checkAdDisplayCallback(){
        cancelCheckTimer();
        final long timeout = 10 * 1000;
        AdLog.logDebugTagged(TAG, "Check if ads are black or white after " + timeout + " ms");
        mAdDisplayCallbackCheckHandler.postDelayed(() -> {
            AdLog.logDebugTagged(TAG, "mDisplayCalled: " + mDisplayCalled);
            // With no activity there is nothing to start, so the check does nothing.
            if (!mDisplayCalled && mActivity != null) {
                //ads black screen, forced to close
                final Intent intent = new Intent(mActivity, FullScreenAdHelperActivity.class);
                // Starts FullScreenAdHelperActivity again with CLEAR_TOP and an is_finish extra,
                // so any activities above it in the task are cleared and the close goes through
                // that activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("is_finish", true);
                mActivity.startActivity(intent);

                final String errorInfo = "Ads black screen or white screen, forced to close.";
                AdLog.logDebugTagged(TAG, "Ad display failed for " + mAdUnitId + ", error info: " + errorInfo);
                // Unlike onAdDisplayFailed above, this ignores mIsReloadingInDisplayFailed and
                // is not sent to AdLogger.
                if (mAdListener != null) {
                    mAdListener.onAdDisplayFailed(mAdUnitId, errorInfo);
                }

                // Runs on both platforms, since the check depends only on the missing display
                // callback.
                MaxSdkProvider.disableCoreTracking(mActivity);
            }
        }, timeout);
    }

    public abstract void showAd();

    private void finishHelperActivityAndCancelTimer(){
        finishHelperActivity();
        cancelCheckTimer();
    }

    private void cancelCheckTimer(){
        // A null token removes every pending callback and message on this handler, not only the
        // display check.
        mAdDisplayCallbackCheckHandler.removeCallbacksAndMessages(null);
        AdLog.logDebugTagged(TAG, "cancel ads display check timer.");
    }

    public void onClientShowingLimitation(@NonNull final String msg){
        onClientShowingLimitation(null, msg);
    }

    /**
     * Only logs: when the ad is not ready the message is extended by appendLimitation, and unlike
     * clientInvokingShowAd it does not call the super method.
     */
    public void onClientShowingLimitation(@Nullable final String placement, @NonNull final String msg){
        String log = msg;
        if (!isReady()){
            log = appendLimitation(msg);
        }
        AdLogger.logShowAdInvoked("opneAds", mAdUnitId, placement, log);
    }

    @Override
    @CallSuper
    public void clientInvokingShowAd(@Nullable String placement, @Nullable String msg){
        String logMsg = msg;
        // Only the exact "Ad Not Ready" text is extended; the same logMsg goes to both AdLogger
        // and the super method.
        if ("Ad Not Ready".equals(msg)){
            logMsg = appendLimitation(msg);
        }
        AdLogger.logShowAdInvoked("opneAds", mAdUnitId, placement, logMsg);
        super.clientInvokingShowAd(placement, logMsg);
    }

    @Override
    public void loadAd() {
        loadAd(null);
    }

    @Override
    public void loadAd(final String placement) {
        // Reset before super.loadAd so that suppression flags and the display mark from the last
        // show cannot apply to the new load.
        mIsReloadingInLoadFailed = false;
        mIsReloadingInDisplayFailed = false;
        mDisplayCalled = false;
        super.loadAd(placement);
    }

    @Override
    @CallSuper
    public void loadAdInternal(final String placement) {
        AdLog.logDebugTagged(TAG, "Loading ad for " + mAdUnitId);
        // Overrides must call this first (CallSuper) so placement, status and request time are set
        // before their own request starts.
        mLoadPlacement = placement;
        mAdStatus = "Ad is loading";
        mRequestTimestamp = System.currentTimeMillis();
        AdLogger.logAdLoadRequest("opneAds", mAdUnitId, placement);
    }

    public void setAdListener(final OpenAdsListener listener) {
        mAdListener = listener;
    }

    @CallSuper
    public void destroyAd() {
        AdLog.logDebugTagged(TAG, "destroy ad for " + mAdUnitId);
        // Dropping the listener stops later events from reaching the caller; mInternalAdListener
        // is kept, so logging continues.
        mAdListener = null;
        mAdStatus = "Ad is idle";
        cancelCheckTimer();
    }

    /**
     * Stores the choice in mReload.
     */
    public void setReloadAfterFailed(final boolean reload) {
        mReload = reload;
    }

    @CallSuper
    public void showAd(final String placement) {
        AdLog.logDebugTagged(TAG, "show ad for " + mAdUnitId);
        // The helper activity is started and the check armed before the placement is stored, so
        // mShowPlacement holds this call's placement from here on.
        startHelperActivity();

        checkAdDisplayCallback();

        mShowPlacement = placement;
        AdLogger.logAdShow("opneAds", mAdUnitId, placement, mNetworkName, mCreativeId);
    }

    public void startHelperActivity() {
        startHelperActivity(mActivity, TAG);
    }

    public void finishHelperActivity() {
        finishHelperActivity(mActivity, TAG);
    }
}
