// Stand-in for the AppLovin MAX SDK, written for this project; only the members the project calls.
package com.applovin.mediation.nativeAds;

/**
 * The stub view uses only layoutResourceId; the view ids are stored, but no ad content is bound to
 * them, unlike the SDK.
 */
public class MaxNativeAdViewBinder {
    public final int layoutResourceId;
    public int titleTextViewId;
    public int bodyTextViewId;
    public int iconImageViewId;
    public int mediaContentViewGroupId;
    public int callToActionButtonId;
    public int advertiserTextViewId;
    public int optionsContentViewGroupId;

    MaxNativeAdViewBinder(int layoutResourceId) { this.layoutResourceId = layoutResourceId; }

    public static class Builder {
        private final MaxNativeAdViewBinder binder;

        public Builder(int layoutResourceId) { binder = new MaxNativeAdViewBinder(layoutResourceId); }

        public Builder setTitleTextViewId(int id) { binder.titleTextViewId = id; return this; }
        public Builder setBodyTextViewId(int id) { binder.bodyTextViewId = id; return this; }
        public Builder setIconImageViewId(int id) { binder.iconImageViewId = id; return this; }
        public Builder setMediaContentViewGroupId(int id) { binder.mediaContentViewGroupId = id; return this; }
        public Builder setCallToActionButtonId(int id) { binder.callToActionButtonId = id; return this; }
        public Builder setAdvertiserTextViewId(int id) { binder.advertiserTextViewId = id; return this; }
        public Builder setOptionsContentViewGroupId(int id) { binder.optionsContentViewGroupId = id; return this; }
        public MaxNativeAdViewBinder build() { return binder; }
    }
}
