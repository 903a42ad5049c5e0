/*
 * Forwards the APS result of an interstitial request made by ApsAdHelper.loadInterstitial to an
 * ApsAdListener; when the listener is null, both success and failure are dropped.
 */
package com.adsdk.core;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;

public class ApsInterstitialCallback implements DTBAdCallback {

    public final ApsAdHelper.ApsAdListener listener;

    public ApsInterstitialCallback(ApsAdHelper.ApsAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(DTBAdResponse dtbAdResponse) {
        if (listener != null) {
            listener.onSuccess(dtbAdResponse);
        }
    }

    @Override
    public void onFailure(AdError adError) {
        if (listener != null) {
            listener.onFailure(adError);
        }
    }
}
