// Stand-in for the AppLovin MAX SDK, written for this project; only the members the project calls.
// The ad the stand-in ad objects hand out. Its network-decided values are copied, when the ad is made, from the
// public static next* fields, which a test or example may set.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public class StubMaxAd implements MaxAd {
    public static double nextRevenue;
    public static String nextNetworkName;
    public static String nextNetworkPlacement;
    public static String nextCreativeId;
    public static MaxAdWaterfallInfo nextWaterfall;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue = nextRevenue;
    private final String networkName = nextNetworkName;
    private final String networkPlacement = nextNetworkPlacement;
    private final String creativeId = nextCreativeId;
    private final MaxAdWaterfallInfo waterfall = nextWaterfall;
    /** Set by the ad object from setPlacement or showAd. */
    public String placement;

    public StubMaxAd(String adUnitId, MaxAdFormat format, String placement) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.placement = placement;
    }

    @Override public double getRevenue() { return revenue; }
    @Override public String getAdUnitId() { return adUnitId; }
    @Override public String getNetworkName() { return networkName; }
    @Override public String getNetworkPlacement() { return networkPlacement; }
    @Override public String getCreativeId() { return creativeId; }
    @Override public String getPlacement() { return placement; }
    @Override public MaxAdFormat getFormat() { return format; }
    @Override public MaxAdWaterfallInfo getWaterfall() { return waterfall; }
    @Override public AppLovinSdkUtils.Size getSize() { return format.getSize(); }
}
