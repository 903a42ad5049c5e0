// Stand-in for the AppLovin MAX SDK, written for this project; only the members the project calls.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    /** The reward the network would grant; a test or example may set these. */
    public static String rewardLabel = "";
    public static int rewardAmount;
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) { super(adUnitId, MaxAdFormat.REWARDED); }

    /** One instance per ad unit id, until it is destroyed. */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    @Override
    public void destroy() {
        super.destroy();
        synchronized (MaxRewardedAd.class) {
            instances.remove(getAdUnitId());
        }
    }
}
