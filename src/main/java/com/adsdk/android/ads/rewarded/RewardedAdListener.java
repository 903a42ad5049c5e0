package com.adsdk.android.ads.rewarded;

import com.adsdk.android.ads.base.AdListener;

/**
 * The ad callbacks plus the rewarded video events and the reward.
 */
public abstract class RewardedAdListener extends AdListener {

    /**
     * Called when the rewarded video starts playing.
     */
    public void onRewardedVideoStarted() {}

    /**
     * Called when the rewarded video has played to its end.
     */
    public void onRewardedVideoCompleted() {}

    /**
     * Called when the user has earned the reward. A fallback reward is an empty {@link AdReward}.
     *
     * @param reward The reward granted.
     */
    public void onUserRewarded(AdReward reward) {}
}
