package com.adsdk.android.ads.constants;

/**
 * 云控开关
 */
public class OxRemoteConfigKeys {
    //adsdk调试开关
    public static final String CONFIG_ADSDK_LOG_LEVEL = "adsdk_log_level";

    //广告类型切换开关(对应广告来源)
    public static final String CONFIG_MEDIATION_PLATFORM = "ad_md_style";

    //用户等级开关
    public static final String CONFIG_DEPTH_USER_LEVEL = "DepthUserLevel";

    //关键词开关
    public static final String CONFIG_ADSDK_KEYWORD_TYPE = "adsdk_keyword_type";

    //LTV：分两档
    public static final String CONFIG_ADSDK_LTV_MEDIUM = "adsdk_ltv_medium";

    /**
     * Upper LTV tier, paired with adsdk_ltv_medium to make the two tiers noted above.
     */
    public static final String CONFIG_ADSDK_LTV_HIGH = "adsdk_ltv_high";

    //新用户定义天数(配置)
    public static final String CONFIG_ADSDK_DAYS_OF_NEW_USER = "adsdk_days_of_new_user";

    //UAC 广告系列
    public static final String CONFIG_ADSDK_UAC_CAMPAIGN = "adsdk_uac_campaign";
    //S-AD 用户前 10% 20% 30% 40% 50% 60%
    public static final String CONFIG_TOP10 = "s_ad_top10percent";
    /**
     * Each key follows the s_ad_topNpercent pattern, one per 10% step from 10 to 60; a new step
     * needs its own key in the same form.
     */
    public static final String CONFIG_TOP20 = "s_ad_top20percent";
    public static final String CONFIG_TOP30 = "s_ad_top30percent";
    public static final String CONFIG_TOP40 = "s_ad_top40percent";
    public static final String CONFIG_TOP50 = "s_ad_top50percent";
    public static final String CONFIG_TOP60 = "s_ad_top60percent";

    // Total_Ads_Revenue_m / _n / total_ads_revenue_fb thresholds in USD (<= 0: off)
    public static final String CONFIG_ADSDK_TOTAL_ADS_REVENUE_M = "adsdk_total_ads_revenue_m";
    public static final String CONFIG_ADSDK_TOTAL_ADS_REVENUE_N = "adsdk_total_ads_revenue_n";
    public static final String CONFIG_ADSDK_TOTAL_ADS_REVENUE_FB = "adsdk_total_ads_revenue_fb";

    // Extra MAX keywords, comma separated
    public static final String CONFIG_ADSDK_KEYWORDS = "adsdk_keywords";

    // Available memory in MB below which ads are not shown (<= 0: off)
    public static final String CONFIG_ADSDK_MEMORY_LIMIT = "adsdk_memory_limit";

    // Whether the platform's mediation wins over an ad unit's own mediation
    public static final String CONFIG_ADSDK_FORCE_SWITCH_MEDIATION = "adsdk_force_switch_mediation";

    // GDPR tool for the next consent start (GDPRTool value, -1: none)
    public static final String CONFIG_ADSDK_GDPR_TOOL = "adsdk_gdpr_tool";


}
