// Stand-in for the Google Mobile Ads SDK: not the real SDK, only the members this project calls.
package com.google.android.gms.ads.rewarded;

/** Each reward copies the static values, which a test or example may set (the ad unit decides them). */
public class RewardItem {
    public static int amount = 1;
    public static String type = "reward";

    private final int itemAmount = amount;
    private final String itemType = type;

    public int getAmount() {
        return itemAmount;
    }

    public String getType() {
        return itemType;
    }
}
