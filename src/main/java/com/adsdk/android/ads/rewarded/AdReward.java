package com.adsdk.android.ads.rewarded;

/**
 * A reward granted by a rewarded ad. A new instance is the empty fallback reward: label "" and
 * amount 0.
 */
public class AdReward {
    private String label = "";
    private int amount;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
