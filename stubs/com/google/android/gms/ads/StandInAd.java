// Stand-in for the Google Mobile Ads SDK: not the real SDK, only the members this project calls.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/** Stand-in only (no such type in the SDK): the common part of the full-screen ads and the main-looper posting. */
public abstract class StandInAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;
    private boolean shown;

    protected StandInAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Posts each step, in order, to the main looper. */
    public static void post(Runnable... steps) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable step : steps) {
            handler.post(step);
        }
    }

    /** Posts the loaded ad, or a failure for an empty ad unit id. */
    protected static <T> void load(String adUnitId, AdLoadCallback<T> callback, T ad) {
        post(TextUtils.isEmpty(adUnitId) ? () -> callback.onAdFailedToLoad(noAdUnitId()) : () -> callback.onAdLoaded(ad));
    }

    public static LoadAdError noAdUnitId() {
        return new LoadAdError(1, "Invalid request: missing ad unit id.", MobileAds.ERROR_DOMAIN);
    }

    public static void paid(OnPaidEventListener listener) {
        if (listener != null) {
            listener.onPaidEvent(new AdValue());
        }
    }

    /** Showed, impression, paid, the reward step if any, dismissed; a second show fails. */
    protected void present(Runnable reward) {
        if (shown) {
            post(() -> callback().onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", MobileAds.ERROR_DOMAIN)));
            return;
        }
        shown = true;
        post(() -> callback().onAdShowedFullScreenContent(), () -> callback().onAdImpression(), () -> paid(paidListener),
                reward != null ? reward : () -> { }, () -> callback().onAdDismissedFullScreenContent());
    }

    private FullScreenContentCallback callback() {
        return callback != null ? callback : new FullScreenContentCallback() { };
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return paidListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }
}
