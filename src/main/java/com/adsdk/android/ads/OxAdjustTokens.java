/*
 * Collects eleven Adjust event tokens through a fluent Builder and turns them into a map keyed by
 * event name. The constructor logs one warning for each token that is null or empty, then stores
 * all eleven keys anyway, so the map always holds eleven entries and a missing token shows up as a
 * null or empty value rather than an absent key. Callers read the result through getTokens.
 */
package com.adsdk.android.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adsdk.core.AdLog;

import java.util.HashMap;
import java.util.Map;

public class OxAdjustTokens {
    @NonNull
    public final Map<String, String> tokens;

    /**
     * TextUtils.isEmpty is true for both null and an empty string, so an unset field and an empty
     * one each produce a warning; nothing is rejected and construction always succeeds.
     */
    public OxAdjustTokens(Builder builder) {
        if (TextUtils.isEmpty(builder.top10Token))
            AdLog.logWarning("Lack of token for event:AdLTV_OneDay_Top10Percent");
        if (TextUtils.isEmpty(builder.top20Token))
            AdLog.logWarning("Lack of token for event:AdLTV_OneDay_Top20Percent");
        if (TextUtils.isEmpty(builder.top30Token))
            AdLog.logWarning("Lack of token for event:AdLTV_OneDay_Top30Percent");
        if (TextUtils.isEmpty(builder.top40Token))
            AdLog.logWarning("Lack of token for event:AdLTV_OneDay_Top40Percent");
        if (TextUtils.isEmpty(builder.top50Token))
            AdLog.logWarning("Lack of token for event:AdLTV_OneDay_Top50Percent");
        if (TextUtils.isEmpty(builder.top60Token))
            AdLog.logWarning("Lack of token for event:AdLTV_OneDay_Top60Percent");
        if (TextUtils.isEmpty(builder.adImpressionRevenueToken))
            AdLog.logWarning("Lack of token for event:Ad_Impression_Revenue");
        if (TextUtils.isEmpty(builder.totalAdsRevenue001Token))
            AdLog.logWarning("Lack of token for event:Total_Ads_Revenue_001");
        if (TextUtils.isEmpty(builder.totalAdsRevenueMToken))
            AdLog.logWarning("Lack of token for event:Total_Ads_Revenue_m");
        if (TextUtils.isEmpty(builder.totalAdsRevenueNToken))
            AdLog.logWarning("Lack of token for event:Total_Ads_Revenue_n");
        if (TextUtils.isEmpty(builder.totalAdsRevenueFBToken))
            AdLog.logWarning("Lack of token for event:total_ads_revenue_fb");

        // Each key matches the event name in the corresponding warning above; when adding an
        // event, both lists and the Builder need a new entry.
        tokens = new HashMap<>();
        tokens.put("AdLTV_OneDay_Top10Percent", builder.top10Token);
        tokens.put("AdLTV_OneDay_Top20Percent", builder.top20Token);
        tokens.put("AdLTV_OneDay_Top30Percent", builder.top30Token);
        tokens.put("AdLTV_OneDay_Top40Percent", builder.top40Token);
        tokens.put("AdLTV_OneDay_Top50Percent", builder.top50Token);
        tokens.put("AdLTV_OneDay_Top60Percent", builder.top60Token);
        tokens.put("Ad_Impression_Revenue", builder.adImpressionRevenueToken);
        tokens.put("Total_Ads_Revenue_001", builder.totalAdsRevenue001Token);
        tokens.put("total_ads_revenue_fb", builder.totalAdsRevenueFBToken);
        tokens.put("Total_Ads_Revenue_m", builder.totalAdsRevenueMToken);
        tokens.put("Total_Ads_Revenue_n", builder.totalAdsRevenueNToken);
    }

    @NonNull
    public Map<String, String> getTokens() {
        // Returns the HashMap held in the field itself, so any change a caller makes is seen by
        // every other holder of this object.
        return tokens;
    }

    public static class Builder {
        /**
         * The fields are public, so they can be assigned directly instead of through the setters;
         * any field left unset stays null.
         */
        public String top10Token;
        public String top20Token;
        public String top30Token;
        public String top40Token;
        public String top50Token;
        public String top60Token;
        public String adImpressionRevenueToken;
        public String totalAdsRevenue001Token;
        public String totalAdsRevenueFBToken;
        public String totalAdsRevenueMToken;
        public String totalAdsRevenueNToken;

        /**
         * Works even with nothing set, and each call builds a new object from the builder's
         * current values, so one builder can produce several token sets.
         */
        public OxAdjustTokens build() {
            return new OxAdjustTokens(this);
        }

        /**
         * The parameter is annotated non-null but not checked; a null passed here is stored and
         * later only causes a warning.
         */
        public Builder tokenOfTop10(@NonNull String token) {
            top10Token = token;
            return this;
        }

        public Builder tokenOfTop20(@NonNull String token) {
            top20Token = token;
            return this;
        }

        public Builder tokenOfTop30(@NonNull String token) {
            top30Token = token;
            return this;
        }

        public Builder tokenOfTop40(@NonNull String token) {
            top40Token = token;
            return this;
        }

        public Builder tokenOfTop50(@NonNull String token) {
            top50Token = token;
            return this;
        }

        public Builder tokenOfTop60(@NonNull String token) {
            top60Token = token;
            return this;
        }

        public Builder tokenOfAdImpressionRevenue(@NonNull String token) {
            adImpressionRevenueToken = token;
            return this;
        }

        public Builder tokenOfTotalAdsRevenue001(@NonNull String token) {
            totalAdsRevenue001Token = token;
            return this;
        }

        public Builder tokenOfTotalAdsRevenueFB(@NonNull String token) {
            totalAdsRevenueFBToken = token;
            return this;
        }

        public Builder tokenOfTotalAdsRevenueM(@NonNull String token) {
            totalAdsRevenueMToken = token;
            return this;
        }

        public Builder tokenOfTotalAdsRevenueN(@NonNull String token) {
            totalAdsRevenueNToken = token;
            return this;
        }
    }
}
