// Stand-in for the AppLovin MAX SDK, written for this project; only the members the project calls.
// Shared behaviour of the full-screen stand-ins: loadAd answers loaded (failed for an empty ad unit id) on the main
// looper; showing a ready ad answers displayed, revenue paid, (rewarded: video started/completed and a reward), hidden.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.StubMaxAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the MAX SDK, nothing is fetched or drawn here: any non-empty ad unit id loads at once,
 * and a show only replays the callbacks and ignores the activity.
 */
abstract class FullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private StubMaxAd readyAd;
    public final Map<String, String> extraParameters = new HashMap<>();
    public final Map<String, Object> localExtraParameters = new HashMap<>();

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public void setListener(MaxAdListener listener) { this.listener = listener; }
    public void setRevenueListener(MaxAdRevenueListener listener) { revenueListener = listener; }
    public void setExtraParameter(String key, String value) { extraParameters.put(key, value); }
    public void setLocalExtraParameter(String key, Object value) { localExtraParameters.put(key, value); }
    public boolean isReady() { return readyAd != null; }
    String getAdUnitId() { return adUnitId; }

    public void loadAd() {
        post(() -> {
            if (listener == null) return;
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-1, "Invalid ad unit id"));
                return;
            }
            readyAd = new StubMaxAd(adUnitId, format, null);
            listener.onAdLoaded(readyAd);
        });
    }

    public void showAd(String placement) { showAd(placement, null); }

    public void showAd(String placement, Activity activity) {
        StubMaxAd ad = readyAd;
        if (ad == null) return;
        readyAd = null;
        ad.placement = placement;
        post(() -> {
            MaxAdListener l = listener;
            if (l == null) return;
            l.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            if (l instanceof MaxRewardedAdListener) {
                MaxRewardedAdListener r = (MaxRewardedAdListener) l;
                r.onRewardedVideoStarted(ad);
                r.onRewardedVideoCompleted(ad);
                // The reward is always the static label and amount on MaxRewardedAd, not one
                // configured for the ad unit.
                r.onUserRewarded(ad, new MaxReward(MaxRewardedAd.rewardLabel, MaxRewardedAd.rewardAmount));
            }
            l.onAdHidden(ad);
        });
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        readyAd = null;
    }
}
