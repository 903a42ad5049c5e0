/*
 * Reports ad impression revenue from MAX and AdMob as analytics events and keeps running totals in
 * shared preferences. Both entry points log an Ad_Impression_Revenue event in USD and pass the
 * amount in micros to recorderIaaValue. That method adds the amount to a per-day total in the
 * MavlADSDK_sp file, and when the calendar day changes it restarts the total and removes the
 * milestone record. logLtvValue then compares the day total with four thresholds and logs each
 * AdLTV_OneDay event at most once per day, tracking this in a RevenueMilestones object saved as
 * JSON. Separately, LogTaichiTroasValue accumulates revenue in the default preferences and logs
 * Total_Ads_Revenue_001 once the pending sum reaches 0.01 USD.
 */
package com.adsdk.android.ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.adsdk.android.ads.AdSdkManager;
import com.adsdk.core.AdLog;
import com.adsdk.core.AdLogger;
import com.adsdk.core.RevenueMilestones;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdValue;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 注册广告收益上报
 */
public class AdValueUtils {

    /**
     * Private preferences file for the day total, the day timestamp and the milestone JSON; the
     * 0.01 USD accumulator is kept in the default preferences instead.
     */
    private static final String FILE_NAME = "MavlADSDK_sp";

    /**
     * Micros per currency unit: dividing a micro amount by it gives dollars, so 1,500,000 micros
     * is 1.5 USD.
     */
    public static final double AD_UNIT_VALUE = 1000000.0d;

    public static final String S_USER_REVENUE = "Ad_User_Revenue";

    /**
     * Keys inside FILE_NAME: the day's summed revenue in micros, the time the current day was
     * first recorded, and the milestone JSON.
     */
    public static final String PREF_IAA_VALUE = "pref_iaa_value";
    public static final String PREF_IAA_LAST_TIME = "pref_iaa_last_time";
    public static final String PREF_IAA_LTV_VALUE = "pref_iaa_ltv_value";

    /**
     * Key in the default preferences for the float sum that has not been logged yet.
     */
    public static final String PREF_TaichiTroasCache = "pref_TaichiTroasCache";

    public static final String CONFIG_TOP10 = "s_ad_top10percent";
    public static final String CONFIG_TOP20 = "s_ad_top20percent";
    public static final String CONFIG_TOP30 = "s_ad_top30percent";
    public static final String CONFIG_TOP40 = "s_ad_top40percent";

    /**
     * 日志输出级别
     */
    public static final String CONFIG_ADSDK_LOG_LEVEL = "adsdk_log_level";



    /**
     * 获取 MAX 收益
     */
    public static void logMaxImpressionRevenue (MaxAd ad) {

        // MAX reports revenue in dollars, and scaling it to micros lets both networks share the
        // long-based daily total. Example: 0.0012345 USD becomes 1234.5 micros, and the long
        // conversion below keeps 1234.
        double revenueMicro = ad.getRevenue() * AD_UNIT_VALUE;

        // The country comes from the AppLovin SDK configuration for the manager's context, not
        // from the ad.
        String countryCode = AppLovinSdk.getInstance(AdSdkManager.getInstance().getContext()).getConfiguration().getCountryCode();

        // (Required) MAX Ad Unit ID
        String adUnitId = ad.getAdUnitId();

        // The network that showed the ad (e.g. AdColony, AppLovin, etc.)
        String networkName = ad.getNetworkName();

        // The placement of the ad's network (may be null depending on the network)
        String networkPlacement = ad.getNetworkPlacement();

        // The MAX creative ID of the ad (may be null depending on the network)
        String creativeIdentifier = ad.getCreativeId();

        // The placement defined in the MAX UI for the ad unit (will never be null)
        String placement = ad.getPlacement();

        MaxAdFormat adFormat = ad.getFormat();

        // Revenue should be logged in US dollars (USD)
        Bundle impressionParameters = new Bundle();
        impressionParameters.putString("adUnitIdentifier", adUnitId);
        impressionParameters.putString("networkName", networkName);
        impressionParameters.putString("networkPlacement", networkPlacement);
        // May be null depending on the network
        impressionParameters.putString("creativeIdentifier", creativeIdentifier);
        impressionParameters.putString("placement", placement);

        // Dividing back gives the dollar amount for the event; value and revenue carry the same
        // number.
        impressionParameters.putDouble("value", revenueMicro / AD_UNIT_VALUE);
        impressionParameters.putDouble("revenue", revenueMicro / AD_UNIT_VALUE);

        impressionParameters.putString("adformat", adFormat.getDisplayName());
        impressionParameters.putString("country", countryCode);
        impressionParameters.putString("ad_platform", "MAX");
        impressionParameters.putString("currency", "USD");

        AdLogger.logEvent("Ad_Impression_Revenue", impressionParameters);
        // The truncated micro amount feeds the daily total and the milestone checks.
        recorderIaaValue(AdSdkManager.getInstance().getContext(), Double.valueOf(revenueMicro).longValue());
    }

    /**
     * 获取 Admob 收益
     */
    public static void logAdmobImpressionRevenue(String adUnitId, String adFormat, String adNetwork, AdValue adValue) {

        Bundle bundle = new Bundle();
        // AdMob already reports micros, so the amount is divided once for the event and the raw
        // micros are passed on unchanged.
        bundle.putDouble("value", adValue.getValueMicros() / AD_UNIT_VALUE);
        bundle.putString("currency", "USD" /* ISO 4217 currency code for the preceding value. */);
        /* ad value precision */
        bundle.putString("precisionType", String.valueOf(adValue.getPrecisionType()));
        // The adapter name is added only on API 19 and above.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Add AdMob adapter class name, or 'null' if not available.
            bundle.putString("adNetwork", adNetwork);
        }

        // Add ad unit id
        bundle.putString("placement_id", adUnitId);

        bundle.putString("ad_format", adFormat);

        AdLogger.logEvent("Ad_Impression_Revenue", bundle);
        recorderIaaValue(AdSdkManager.getInstance().getContext(), adValue.getValueMicros());

        AdLog.logDebugTagged("GoogleAds", String.format(Locale.ENGLISH,
                "zzz Paid event of value %d in currency %s of precision %s%n from ad network %s.",
                adValue.getValueMicros(),
                adValue.getCurrencyCode(),
                adValue.getPrecisionType(),
                adNetwork));
    }

    /**
     * 记录每天广告收益之和
     */
    private static void recorderIaaValue(Context context, long iaaValue) {
        // Day total so far in micros; 0 when nothing has been stored yet.
        long currentDayIaaValue = getLong(context, PREF_IAA_VALUE, 0);

        AdLog.logDebugTagged("MaxAds", " currentDayIaaValue " + currentDayIaaValue + " iaaValue " + iaaValue);

        // Starts as this impression alone, which becomes the new total when the day has changed.
        long targetIaaValue = iaaValue;
        // isSameDay also stores the new day time when a day change is found, so it must run before
        // the total is written.
        if (isSameDay(context)) {
            // Saturating add: if the sum would pass Long.MAX_VALUE, the total is pinned there
            // instead of wrapping to a negative number. For example, a total of MAX-10 plus 50
            // stays at MAX.
            if (Long.MAX_VALUE - currentDayIaaValue < iaaValue) {
                targetIaaValue = Long.MAX_VALUE;
            } else {
                targetIaaValue = currentDayIaaValue + iaaValue;
            }
        } else {
            // 不是同一天 清除 ltv 的缓存
            saveIaaValueLtv(context, null);
        }

        AdLog.logDebugTagged("MaxAds", " targetIaaValue " + targetIaaValue / AD_UNIT_VALUE);
        saveLong(context, PREF_IAA_VALUE, targetIaaValue);
        
        // Milestones use the updated day total, while the 0.01 accumulator takes only this
        // impression.
        logLtvValue(context, targetIaaValue);

        LogTaichiTroasValue(context,  iaaValue);
    }

    /**
     * 获取用户40% 30% 20% 10% 收益打点~~~
     */
    private static void logLtvValue(Context context, long oneDayValue) {
        // Default thresholds in dollars, used unless remote config returns at least four values;
        // those are taken in order for top10, top20, top30 and top40.
        double top10ValueD = 0.4d;
        double top20ValueD = 0.3d;
        double top30ValueD = 0.2d;
        double top40ValueD = 0.1d;

        double[] firebaseConfigValues = OxRemoteConfigHelper.getTopValuesConfig();
        if (null != firebaseConfigValues && firebaseConfigValues.length >= 4) {
            top10ValueD = firebaseConfigValues[0];
            top20ValueD = firebaseConfigValues[1];
            top30ValueD = firebaseConfigValues[2];
            top40ValueD = firebaseConfigValues[3];
        }

        // A zero or negative total logs nothing.
        if (oneDayValue > 0) {
            RevenueMilestones iaaValueLtv = getIaaValueLtv(context);

            // 统计每日用户收益的总和
            Bundle bundle = new Bundle();
            bundle.putDouble(S_USER_REVENUE, oneDayValue / AD_UNIT_VALUE);
            bundle.putDouble("value", oneDayValue / AD_UNIT_VALUE);
            bundle.putString("currency", "USD");

            // 统计每日用户达到指定收益的次数
            // AdLTV_OneDay_Top40Percent
            if (top40ValueD != 0.0d && oneDayValue > (top40ValueD * AD_UNIT_VALUE)) {
                if (iaaValueLtv.isTop40Pending()) {
                    AdLogger.logEvent("AdLTV_OneDay_Top40Percent", bundle);

                    iaaValueLtv.setTop40Pending(false);
                    saveIaaValueLtv(context, iaaValueLtv);
                }
            }
            if (top30ValueD != 0.0d && oneDayValue > (top30ValueD * AD_UNIT_VALUE)) {
                if (iaaValueLtv.isTop30Pending()) {
                    AdLogger.logEvent("AdLTV_OneDay_Top30Percent", bundle);
                    iaaValueLtv.setTop30Pending(false);
                    saveIaaValueLtv(context, iaaValueLtv);
                }
            }
            if (top20ValueD != 0.0d && oneDayValue > (top20ValueD * AD_UNIT_VALUE)) {
                if (iaaValueLtv.isTop20Pending()) {
                    AdLogger.logEvent("AdLTV_OneDay_Top20Percent", bundle);
                    iaaValueLtv.setTop20Pending(false);
                    saveIaaValueLtv(context, iaaValueLtv);
                }
            }
            if (top10ValueD != 0.0d && oneDayValue > (top10ValueD * AD_UNIT_VALUE)) {
                if (iaaValueLtv.isTop10Pending()) {
                    AdLogger.logEvent("AdLTV_OneDay_Top10Percent", bundle);
                    iaaValueLtv.setTop10Pending(false);
                    saveIaaValueLtv(context, iaaValueLtv);
                }
            }
        }
    }

    /**
     * Reads the saved milestone JSON; an empty string, a null parse result or any exception gives
     * a fresh RevenueMilestones.
     */
    private static RevenueMilestones getIaaValueLtv(Context context) {
        try {
            String iaaValue = getString(context, PREF_IAA_LTV_VALUE, "");

            RevenueMilestones iaaValueLtv = new Gson().fromJson(iaaValue, RevenueMilestones.class);
            if (null == iaaValueLtv) {
                iaaValueLtv = new RevenueMilestones();
            }

            return iaaValueLtv;
        } catch (Exception e) {
            return new RevenueMilestones();
        }
    }

    /**
     * Passing null removes the saved record, which is how a new day restarts the milestones.
     */
    private static void saveIaaValueLtv(Context context, RevenueMilestones iaaValueLtv) {
        if (null != iaaValueLtv) {
            String jsonLtv = new Gson().toJson(iaaValueLtv);

            saveString(context, PREF_IAA_LTV_VALUE, jsonLtv);
        } else {
            remove(context, PREF_IAA_LTV_VALUE);
        }
    }

    /**
     * 判断是否是同一天
     */
    private static boolean isSameDay(Context context) {
        // On first use it stores the current time and returns true. Otherwise it returns true when
        // the stored time falls on today's date; on a different date it stores now and returns
        // false, so later calls that same day return true.
        long nowTime = System.currentTimeMillis();

        long time = getLong(context, PREF_IAA_LAST_TIME, -1);

        if (-1 == time) {
            saveLong(context, PREF_IAA_LAST_TIME, nowTime);

            return true;
        }

        try {
            // Both times are formatted as yyyy-MM-dd and parsed back, giving midnight of each date
            // in the default time zone before the fields are compared.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String times = sdf.format(new Date(time));
            Date oldDate = sdf.parse(times);
            Calendar oldCalendar = Calendar.getInstance();
            oldCalendar.setTime(oldDate);

            String curDay = sdf.format(new Date());
            Date curDate = sdf.parse(curDay);
            Calendar curCalendar = Calendar.getInstance();
            curCalendar.setTime(curDate);

            if (curCalendar.get(Calendar.YEAR) == oldCalendar.get(Calendar.YEAR)
                    && curCalendar.get(Calendar.MONTH) == oldCalendar.get(Calendar.MONTH)
                    && curCalendar.get(Calendar.DAY_OF_MONTH) == oldCalendar.get(Calendar.DAY_OF_MONTH)) {
                return true;
            } else {
                // 重新记录 值
                saveLong(context, PREF_IAA_LAST_TIME, nowTime);

                return false;
            }
        } catch (Exception e) {
            // After a parse failure it returns false without updating the stored time, so the
            // caller restarts the day total and removes the milestones.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Each writer uses apply, which writes to disk in the background; a read straight afterwards
     * sees the value already held in memory.
     */
    private static void saveLong(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }

    private static void saveString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    private static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }


    /**
     * Keeps a float running sum in the default preferences. Once the sum reaches 0.01 USD, the
     * whole sum is logged and reset to 0; otherwise the sum is stored. Example: with 0.004 stored,
     * a 0.007 impression gives 0.011, which is logged and then cleared.
     */
    private static void LogTaichiTroasValue(Context context, long iaaValue) {

        double currentImpressionRevenue = iaaValue / AD_UNIT_VALUE;
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        float previousTaichiTroasCache = sharedPreference.getFloat(PREF_TaichiTroasCache, 0);
        float currentTaichiTroasCache = (float) (previousTaichiTroasCache + currentImpressionRevenue);
        if (currentTaichiTroasCache >= 0.01) {
            LogTaichiTroasFirebaseAdRevenueEvent(currentTaichiTroasCache);
            sharedPreference.edit().putFloat(PREF_TaichiTroasCache, 0).apply();
        } else {
            sharedPreference.edit().putFloat(PREF_TaichiTroasCache, currentTaichiTroasCache).apply();
        }
    }

    /**
     * Logs the accumulated amount in USD under both value and revenue.
     */
    private static void LogTaichiTroasFirebaseAdRevenueEvent(double TaichiTroasCache) {
        Bundle bundle = new Bundle();
        bundle.putDouble("value", TaichiTroasCache);
        bundle.putDouble("revenue", TaichiTroasCache);
        bundle.putString("currency", "USD");
        AdLogger.logEvent("Total_Ads_Revenue_001", bundle);
    }
}
