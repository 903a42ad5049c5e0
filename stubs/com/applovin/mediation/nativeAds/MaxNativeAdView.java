// Stand-in for the AppLovin MAX SDK, written for this project; only the members the project calls.
// A real FrameLayout holding the binder's layout (inflated when the layout id is non-zero).
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {
    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        if (binder != null && binder.layoutResourceId != 0) {
            LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
        }
    }
}
