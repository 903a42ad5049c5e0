/*
 * Abstract base for an ad format, holding its activity, ad unit id, status text, timestamps,
 * placements and creative id. loadAd refreshes keywords, then calls the subclass's loadAdInternal
 * right away if the SDK is initialized, or else from the completion callback of
 * OxAdSdkManager.initialize. appendLimitation and clientInvokingShowAd share
 * mLastShowFailedTimestamp to report the time between consecutive failed show attempts.
 */
package com.adsdk.core;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OxAdSdkManager;

import java.util.HashMap;

public abstract class BaseAd {
    protected Activity mActivity;
    protected String mAdUnitId;
    /**
     * Text that appendLimitation adds to every show-failure reason.
     */
    protected String mAdStatus = "Ad is idle";
    protected boolean mDisplayCalled;

    protected String mNetworkName;

    protected long mRequestTimestamp;
    protected long mShowingTimestamp;
    /**
     * Zero means no failed show has been recorded since the last reset, so appendLimitation leaves
     * out the interval.
     */
    protected long mLastShowFailedTimestamp = 0L;

    protected String mLoadPlacement;
    protected String mShowPlacement;

    protected String mCreativeId;
    protected final HashMap<String, String> mMaxExtraParameterMap = new HashMap<>(2);


    public BaseAd(final Activity activity, final String adUnitId) {
        this.mActivity = activity;
        this.mAdUnitId = adUnitId;
    }

    public void loadAd() {
        loadAd(null);
    }

    public void loadAd(final String placement) {
        //Initialize Keywords
        KeywordsManager.getInstance().refreshKeywords();

        // Before the SDK is ready, the load waits for the initialize callback instead of running
        // now.
        if (OxAdSdkManager.getInstance().isSdkInitialed()) {
            loadAdInternal(placement);
            return;
        }
        OxAdSdkManager.getInstance().initialize(mActivity, () -> loadAdInternal(placement));
    }

    /**
     * 计算一个timestamp的时长
     *
     * @param startTime 开始时间
     * @return 相差的时间 ms
     */
    public long getDuration(long startTime) {
        // Milliseconds elapsed since startTime, e.g. a startTime taken 1500 ms ago gives 1500.
        return System.currentTimeMillis() - startTime;
    }

    /**
     * 对文本进行追加处理
     *
     * @param reason 理由
     * @return 追加后的文本
     */
    public String appendLimitation(String reason) {
        if (reason == null) {
            return null;
        }

        // For reason "not ready", status "Ad is idle" and a failure 3000 ms earlier, the result is
        // "not ready, Reason: Ad is idle, Failed interval: 3000". Each call records now as the new
        // failure time.
        reason += ", Reason: " + mAdStatus;
        long now = System.currentTimeMillis();
        if (mLastShowFailedTimestamp != 0) {
            reason += ", Failed interval: " + (now - mLastShowFailedTimestamp);
        }
        mLastShowFailedTimestamp = now;
        return reason;
    }

    //子类具体实现加载广告，外部调用必须使用loadAd
    public abstract void loadAdInternal(final String placement);

    public abstract boolean isReady();

    /**
     * A null limitation resets the failure time, so the next appendLimitation omits the interval.
     */
    public void clientInvokingShowAd(String placement, String limitation) {
        if (limitation == null) {
            mLastShowFailedTimestamp = 0L;
        }
    }


    /**
     * Does nothing in this class; nothing is stored in mMaxExtraParameterMap here.
     */
    public void setExtraParametersForMax(@NonNull String key, @Nullable String value) {
    }

}
