// Stand-in for the Google Mobile Ads SDK: not the real SDK, only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

/** A plain view: a load answers loaded (failed for an empty ad unit id), then an impression and a paid event. */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private ResponseInfo responseInfo;

    public AdView(Context context) {
        super(context);
    }

    public void loadAd(AdRequest request) {
        if (TextUtils.isEmpty(adUnitId)) {
            StandInAd.post(() -> listener().onAdFailedToLoad(StandInAd.noAdUnitId()));
            return;
        }
        StandInAd.post(() -> {
            responseInfo = new ResponseInfo();
            listener().onAdLoaded();
        }, () -> listener().onAdImpression(), () -> StandInAd.paid(paidListener));
    }

    private AdListener listener() {
        return adListener != null ? adListener : new AdListener() { };
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
