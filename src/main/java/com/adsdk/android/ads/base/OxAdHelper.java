package com.adsdk.android.ads.base;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.constants.AdStatus;

/**
 * PackageName: com.adsdk.android.ads.base
 * Description: 广告帮助类
 */
public abstract class OxAdHelper {

    /**
     * mAdStatus starts as AdStatus.IDLE, and the other strings start as null. The timestamps are
     * epoch milliseconds for use with getDuration.
     */
    protected String mLoadPlacement, mAdUnitId, mAdStatus = AdStatus.IDLE, mShowPlacement;
    protected long mRequestTimestamp, mShowingTimestamp, mShowFailedTimestamp, mLastShowFailedTimestamp;
    protected Activity mActivity;

    /**
     * Ad helper
     *
     * @param activity activity
     * @param adUnitId the ad unit id of ad
     */
    public OxAdHelper(Activity activity, String adUnitId) {
        this.mActivity = activity;
        this.mAdUnitId = adUnitId;
    }

    /**
     * Load ad
     */
    public void loadAd() {
        // The placement is null here, so loadAdInternal must accept a null placement.
        this.loadAd(null);
    }

    /**
     * Load ad with publisher defined string, placement
     *
     * @param placement placement, defined by publisher
     */
    public void loadAd(String placement) {
        if (OxAdSdkManager.getInstance().isSdkInitialed()) {
            loadAdInternal(placement);
            return;
        }

        // When the SDK is not initialized yet, initialization runs first and the load happens in
        // its completion callback. mActivity is passed as the context, so it must not be null at
        // this point.
        OxAdSdkManager.getInstance().initialize(mActivity, () -> loadAdInternal(placement));
    }

    /**
     * Load ad call method when the SDK initialization is complete
     *
     * @param placement placement
     */
    protected abstract void loadAdInternal(String placement);

    /**
     * Get ad duration
     *
     * @return milliseconds elapsed since the given timestamp
     */
    protected long getDuration(long latestTimestamp) {
        // For example, a timestamp of 1000 with the current time at 1750 gives 750 ms. A timestamp
        // of 0 returns the whole epoch time.
        return System.currentTimeMillis() - latestTimestamp;
    }


    public abstract void destroyAd();

    public abstract boolean isReady();

    protected abstract void clientInvokingShowAd(@Nullable String placement, @Nullable String limitation);

    /**
     * Notifies that showing the ad was limited by the client.
     *
     * @param limitation describing string
     */
    public abstract void onClientShowingLimitation(@NonNull String limitation);

    public abstract void onClientShowingLimitation(@Nullable String placement, @NonNull String limitation);
}
