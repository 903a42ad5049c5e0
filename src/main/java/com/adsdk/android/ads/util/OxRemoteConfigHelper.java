package com.adsdk.android.ads.util;

import android.text.TextUtils;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.constants.EventLevel;
import com.adsdk.android.ads.constants.OxKeywordType;
import com.adsdk.android.ads.constants.OxRemoteConfigKeys;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.android.ads.gdpr.GdprPreferences;
import com.adsdk.core.AdLog;
import com.adsdk.core.AppUtils;
import com.adsdk.core.RemoteConfigManager;
import com.adsdk.core.RemoteConfigSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote values read by the SDK, each with the default used when no remote value applies.
 */
public abstract class OxRemoteConfigHelper {

    private static RemoteConfigSource config() {
        return RemoteConfigManager.getInstance().getConfig();
    }

    /**
     * Level of the events sent by AdLogger; by default every level is sent.
     */
    public static int getLogLevel() {
        return config().getInt(OxRemoteConfigKeys.CONFIG_ADSDK_LOG_LEVEL, EventLevel.MEDIATION);
    }

    /**
     * Daily USD thresholds of the top 10% to top 60% events, always six values.
     */
    public static double[] getTopValuesConfig() {
        return new double[]{
                config().getDouble(OxRemoteConfigKeys.CONFIG_TOP10, 0.4),
                config().getDouble(OxRemoteConfigKeys.CONFIG_TOP20, 0.3),
                config().getDouble(OxRemoteConfigKeys.CONFIG_TOP30, 0.2),
                config().getDouble(OxRemoteConfigKeys.CONFIG_TOP40, 0.1),
                config().getDouble(OxRemoteConfigKeys.CONFIG_TOP50, 0.08),
                config().getDouble(OxRemoteConfigKeys.CONFIG_TOP60, 0.05)};
    }

    public static double getTotalAdsRevenueM() {
        return config().getDouble(OxRemoteConfigKeys.CONFIG_ADSDK_TOTAL_ADS_REVENUE_M, 0);
    }

    public static double getTotalAdsRevenueN() {
        return config().getDouble(OxRemoteConfigKeys.CONFIG_ADSDK_TOTAL_ADS_REVENUE_N, 0);
    }

    public static double getFBThreshold() {
        return config().getDouble(OxRemoteConfigKeys.CONFIG_ADSDK_TOTAL_ADS_REVENUE_FB, 0);
    }

    /**
     * By default no level makes a deep user.
     */
    public static int getDepthUserLevel() {
        return config().getInt(OxRemoteConfigKeys.CONFIG_DEPTH_USER_LEVEL, Integer.MAX_VALUE);
    }

    public static String getUacCampaign() {
        return config().getString(OxRemoteConfigKeys.CONFIG_ADSDK_UAC_CAMPAIGN, "default_campaign");
    }

    /**
     * A new list on each call; the caller adds the SDK's own keywords to it.
     */
    public static List<String> getKeywords() {
        List<String> keywords = new ArrayList<>();
        for (String keyword : config().getString(OxRemoteConfigKeys.CONFIG_ADSDK_KEYWORDS, "").split(",")) {
            if (!TextUtils.isEmpty(keyword.trim())) {
                keywords.add(keyword.trim());
            }
        }
        return keywords;
    }

    public static double getAdLtvMedium() {
        return config().getDouble(OxRemoteConfigKeys.CONFIG_ADSDK_LTV_MEDIUM, 0.5);
    }

    public static double getAdLtvHigh() {
        return config().getDouble(OxRemoteConfigKeys.CONFIG_ADSDK_LTV_HIGH, 2.0);
    }

    /**
     * Keyword type mask (1 channel, 2 campaign, 4 user group, 8 depth user, 16 LTV, 32 new user);
     * all types by default.
     */
    public static int getAllowedKeywordType() {
        return config().getInt(OxRemoteConfigKeys.CONFIG_ADSDK_KEYWORD_TYPE, OxKeywordType.ALL);
    }

    public static int getDaysOfNewUser() {
        return config().getInt(OxRemoteConfigKeys.CONFIG_ADSDK_DAYS_OF_NEW_USER, 7);
    }

    /**
     * True when the available memory (MB) is below the remote limit; off by default.
     */
    public static boolean isMemoryLimitReached(String format) {
        int limit = config().getInt(OxRemoteConfigKeys.CONFIG_ADSDK_MEMORY_LIMIT, 0);
        if (limit <= 0) {
            return false;
        }
        boolean reached = AppUtils.getAvailableMemory() < limit;
        AdLog.logDebugTagged(format, "Memory limit " + limit + "MB reached: " + reached);
        return reached;
    }

    public static boolean isForceSwitchMediation() {
        return config().getBoolean(OxRemoteConfigKeys.CONFIG_ADSDK_FORCE_SWITCH_MEDIATION, false);
    }

    /**
     * Saves the remote GDPR tool for the next consent start; no remote tool clears the saved one.
     */
    public static void saveGdprTool() {
        int value = config().getInt(OxRemoteConfigKeys.CONFIG_ADSDK_GDPR_TOOL, -1);
        GdprPreferences.INSTANCE.initialize(OxAdSdkManager.getInstance().getContext());
        GdprPreferences.INSTANCE.saveGdprTool(GDPRTool.Companion.isValid(value) ? GDPRTool.Companion.fromValue(value) : null);
    }
}
