// Stand-in for the AppLovin MAX SDK, written for this project; only the members the project calls.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);
    void onRewardedVideoCompleted(MaxAd ad);
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
