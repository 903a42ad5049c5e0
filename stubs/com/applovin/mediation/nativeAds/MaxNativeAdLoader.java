// Stand-in for the AppLovin MAX SDK, written for this project; only the members the project calls.
// loadAd answers, on the main looper, loaded into the given view (or a plain one) then revenue paid; failed for an
// empty ad unit id.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.StubMaxAd;

import java.util.HashMap;
import java.util.Map;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;
    public final Map<String, String> extraParameters = new HashMap<>();

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) { this.listener = listener; }
    public void setRevenueListener(MaxAdRevenueListener listener) { revenueListener = listener; }
    public void setPlacement(String placement) { this.placement = placement; }
    public void setExtraParameter(String key, String value) { extraParameters.put(key, value); }

    public void loadAd() { loadAd(null); }

    public void loadAd(MaxNativeAdView view) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError(-1, "Invalid ad unit id"));
                return;
            }
            StubMaxAd ad = new StubMaxAd(adUnitId, MaxAdFormat.NATIVE, placement);
            listener.onNativeAdLoaded(view != null ? view : new MaxNativeAdView(null, context), ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }

    public void destroy(MaxAd ad) { }
}
