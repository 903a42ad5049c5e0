package com.adsdk.android.ads.base;

import android.app.Activity;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.adsdk.android.ads.AdSdkManager;

/**
 * Shared state for every ad format: host activity, unit id, and the timestamps used for durations.
 */
public abstract class AdHelper {

    protected Activity mActivity;
    protected String mAdUnitId;

    protected long mRequestTimestamp;
    protected long mShowingTimestamp;
    protected String mShowPlacement;
    /**
     * Holds the load retry posted before SDK init; destroyAd removes it.
     */
    protected Handler mLoadHandler;

    public AdHelper(Activity activity, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
    }

    public void loadAd() {
        loadAd(null);
    }

    public void loadAd(String placement) {
         // Before SDK init, the load is retried once, 20000 ms (20 s) later.
         if(AdSdkManager.getInstance().isSdkInitialed()){
            loadAdInternal(placement);
        }
        else {
            // SDK not ready yet: retry the load once after a fixed delay
            mLoadHandler = new Handler();
            // new Handler() binds to the calling thread's Looper, so loadAd must be called on a
            // Looper thread. The delayed call does not check init again.
            mLoadHandler.postDelayed(() -> {
                loadAdInternal(placement);
            }
                    , 20000L);
        }
    }

    /**
     * 加载广告
     * @param placement String
     */
    protected abstract void loadAdInternal(String placement);

    /**
     * 销毁广告
     */
    public abstract void destroyAd();

    /**
     * 判断广告是否已加载，可进行展示
     * @return true：已加载；false: 未加载
     */
    public abstract boolean isReady();

    protected abstract void clientInvokingShowAd(@Nullable String placement, @Nullable String limitation);

    /**
     * Wall-clock milliseconds since from. For example, from = 1000 and now = 3500 gives 2500.
     */
    protected long getDuration(long from) {
        return System.currentTimeMillis() - from;
    }
}
