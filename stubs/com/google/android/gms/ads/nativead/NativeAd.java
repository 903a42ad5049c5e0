// Stand-in for the Google Mobile Ads SDK: not the real SDK, only the members this project calls.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/** Each ad copies the static assets, which a test or example may set (a real network decides them). */
public class NativeAd {
    public static String headline;
    public static String body;
    public static String callToAction;
    public static String advertiser;
    public static Image icon;

    private final String adHeadline = headline;
    private final String adBody = body;
    private final String adCallToAction = callToAction;
    private final String adAdvertiser = advertiser;
    private final Image adIcon = icon;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private OnPaidEventListener paidListener;

    public String getHeadline() {
        return adHeadline;
    }

    public String getBody() {
        return adBody;
    }

    public String getCallToAction() {
        return adCallToAction;
    }

    public String getAdvertiser() {
        return adAdvertiser;
    }

    public Image getIcon() {
        return adIcon;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return paidListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    /** A destroyed ad reports no more revenue. */
    public void destroy() {
        paidListener = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
