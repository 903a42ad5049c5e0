// Stand-in for the AppLovin MAX SDK, written for this project; only the members the project calls.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public interface MaxAd {
    double getRevenue();
    String getAdUnitId();
    String getNetworkName();
    String getNetworkPlacement();
    String getCreativeId();
    String getPlacement();
    MaxAdFormat getFormat();
    MaxAdWaterfallInfo getWaterfall();
    AppLovinSdkUtils.Size getSize();
}
