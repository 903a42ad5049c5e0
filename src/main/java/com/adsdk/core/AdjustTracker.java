/*
 * Forwards ad revenue and analytics events to Adjust. When the event is Ad_Impression_Revenue,
 * trackAnalyticsEvent first reports impression revenue through trackAdRevenue. It then looks up
 * the event's Adjust token through InstallDays. If a token exists, it sends an AdjustEvent that
 * carries the bundle's revenue and its other entries as callback parameters.
 */
package com.adsdk.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.adsdk.android.ads.OxAdjustTokens;

import java.util.Set;

public abstract class AdjustTracker {
    public static void trackAdRevenue(String platform, double revenue, String network, String adUnit, String placement) {
        AdjustAdRevenue adRevenue;
        // The revenue source is chosen by platform name. Any name other than MAX or AdMob, null
        // included, is reported as AppLovin MAX.
        if ("MAX".equals(platform)) {
            adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        } else if ("AdMob".equals(platform)) {
            adRevenue = new AdjustAdRevenue("admob_sdk");
        } else {
            // default max
            adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        }

        // Revenue is always tagged as USD here.
        adRevenue.setRevenue(revenue, "USD");
        adRevenue.setAdRevenueNetwork(network);
        adRevenue.setAdRevenueUnit(adUnit);
        adRevenue.setAdRevenuePlacement(placement);
        Adjust.trackAdRevenue(adRevenue);
    }

    public static void trackAnalyticsEvent(String event, Bundle data) {
        // 1.收集广告相关信息
        if ("Ad_Impression_Revenue".equals(event) && data != null) {
            // AdImpression
            String platform = data.getString("ad_platform");
            // getDouble returns 0.0 when the key is missing, so an impression without revenue is
            // still tracked with zero.
            double revenue = data.getDouble("revenue");
            String network = data.getString("networkName");
            String adUnit = data.getString("adUnitIdentifier");
            String placement = data.getString("placement");
            AdjustTracker.trackAdRevenue(platform, revenue, network, adUnit, placement);
        }

        // 2. 返回当前事件对应的token
        OxAdjustTokens tokens = InstallDays.getAdjustTokens();
        if (tokens == null) {
            return;
        }

        String token = tokens.getTokens().get(event);

        if (TextUtils.isEmpty(token)) {
            // Events without a token are dropped. Only total_ads_revenue_fb logs a warning before
            // returning.
            if ("total_ads_revenue_fb".equals(event)) {
                AdLog.logWarning("The token of event " + event + " isn't provider.So it will not be tracked to Adjust");
            }
            return;
        }

        // 3. 生成adjust要追踪的event
        AdjustEvent adjustEvent = new AdjustEvent(token);
        if (data != null) {
            // Revenue is set only when both value and currency are present, and those two keys are
            // then skipped below so they are not sent again as parameters. Example: {value=0.5,
            // currency=USD, source=x} yields revenue 0.5 USD and one parameter, source=x.
            boolean containValue = data.containsKey("value") && data.containsKey("currency");
            if (containValue) {
                double revenue = data.getDouble("value");
                String currency = data.getString("currency");
                adjustEvent.setRevenue(revenue, currency);
            }

            Set<String> keys = data.keySet();
            for (String key : keys) {
                if (containValue && ("value".equals(key) || "currency".equals(key))) {
                    continue;
                }
                // Each value becomes text by concatenation, so a null entry becomes "null" and is
                // still sent. Only an empty string is skipped.
                String value = "" + data.get(key);
                if (!TextUtils.isEmpty(value)) {
                    adjustEvent.addCallbackParameter(key, value);
                }
            }
        }
        Adjust.trackEvent(adjustEvent);
    }
}
