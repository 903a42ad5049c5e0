/*
 * Records ad impression revenue from the Max and AdMob mediation callbacks. Each impression is
 * logged as an event, then its amount in micros is added to a daily running total kept in a
 * private SharedPreferences file. The total is checked against six dollar thresholds, taken from
 * remote config or from defaults, and each tier's event is logged once per day; the fired flags
 * are kept as JSON. A separate accumulator in the default SharedPreferences batches revenue and
 * logs a total event once it reaches 0.01. When the stored timestamp falls on an earlier calendar
 * date, the flags are cleared and the total restarts from the current impression.
 */
package com.adsdk.android.ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.adsdk.android.ads.OxAdSdkManager;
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

/***
 * 广告收益的记录与上报
 */
public class OxAdValueUtils {

    /**
     * Factor between dollars and micros, one million, so 0.0025 USD becomes 2500 micros; as a
     * double, the divisions below give fractional dollars.
     */
    public static final double AD_UNIT_VALUE = 1000 * 1000;

    public static final String S_USER_REVENUE = "Ad_User_Revenue"; //累积收益

    /**
     * Keys for the daily total in micros, the millisecond timestamp of the day's first recorded
     * impression, and the JSON of the per-day milestone flags.
     */
    public static final String PREF_IAA_VALUE = "pref_iaa_value";
    public static final String PREF_IAA_LAST_TIME = "pref_iaa_last_time";
    public static final String PREF_IAA_LTV_VALUE = "pref_iaa_ltv_value";
    /**
     * All private helpers below read and write this file, which is separate from the default
     * preferences used by the batched total.
     */
    private static final String FILE_NAME = "MavlADSDK_sp";

    /**
     * 记录Max广告收益
     */
    public static void logMaxImpressionRevenue(MaxAd maxAd) {
        // Micros are used so the amount can be stored as a long; the bundle divides back to
        // dollars.
        final double revenueMicros = maxAd.getRevenue() * AD_UNIT_VALUE; // Convert dollar to micros
        // The country comes from the AppLovin configuration of the SDK manager's context, so that
        // context must be set up before this runs.
        final String countryCode = AppLovinSdk.getInstance(OxAdSdkManager.getInstance().getContext()).getConfiguration().getCountryCode(); // "US" for the United States, etc - Note: Do not confuse this with currency code which is "USD"!
        final String adUnitId = maxAd.getAdUnitId();
        final String networkName = maxAd.getNetworkName();
        final String networkPlacement = maxAd.getNetworkPlacement();
        final String creativeIdentifier = maxAd.getCreativeId();
        final String placement = maxAd.getPlacement();
        final MaxAdFormat adFormat = maxAd.getFormat();

        Bundle bundle = new Bundle();
        bundle.putString("adUnitIdentifier", adUnitId);
        bundle.putString("networkName", networkName);
        bundle.putString("networkPlacement", networkPlacement);
        bundle.putString("creativeIdentifier", creativeIdentifier);
        bundle.putString("placement", placement);
        bundle.putDouble("value", revenueMicros / AD_UNIT_VALUE);
        bundle.putDouble("revenue", revenueMicros / AD_UNIT_VALUE);
        bundle.putString("adformat", adFormat.getDisplayName());
        bundle.putString("country", countryCode);
        bundle.putString("ad_platform", "MAX");
        bundle.putString("currency", "USD");
        AdLogger.logEvent("Ad_Impression_Revenue", bundle);

        // The cast truncates toward zero: 0.0000015 USD is 1.5 micros and is stored as 1.
        recorderIaaValue(OxAdSdkManager.getInstance().getContext(), (long) revenueMicros);
    }

    /**
     * 记录admob广告收益
     */
    public static void logAdmobImpressionRevenue(String unitId, String format, String net, AdValue value) {
        Bundle bundle = new Bundle();
        // A long divided by the double factor gives dollars, for example 12500 micros becomes
        // 0.0125.
        bundle.putDouble("value", value.getValueMicros() / AD_UNIT_VALUE);
        bundle.putDouble("revenue", value.getValueMicros() / AD_UNIT_VALUE);
        bundle.putString("currency", "USD");
        bundle.putString("precisionType", String.valueOf(value.getPrecisionType()));
        // On releases below KitKat the adNetwork key is left out of the bundle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bundle.putString("adNetwork", net);
        }
        bundle.putString("placement_id", unitId);
        bundle.putString("ad_format", format);
        AdLogger.logEvent("Ad_Impression_Revenue", bundle);
        // AdMob already reports micros, so the value goes into the daily total without conversion.
        recorderIaaValue(OxAdSdkManager.getInstance().getContext(), value.getValueMicros());
        // The %n inside the format string puts a line separator before the network part of the
        // message.
        AdLog.logDebugTagged("GoogleAds", String.format(Locale.ENGLISH,
                "zzz Paid event of value %d in currency %s of precision %s%n" + " from ad network %s.",
                value.getValueMicros(),
                value.getCurrencyCode(),
                value.getPrecisionType(),
                net));
    }

    /**
     * 根据时间记录当天Max/Admob广告收益，用于判断累积收益是否达到ltv指定层次。
     */
    private static void recorderIaaValue(Context context, long iaaValue) {
        // Read before isSameDay, because isSameDay may rewrite the stored timestamp.
        long currentDayIaaValue = getLong(context, PREF_IAA_VALUE, 0);
        AdLog.logDebugTagged("MaxAds", " currentDayIaaValue " + currentDayIaaValue + " iaaValue " + iaaValue);
        long targetIaaValue = iaaValue;
        // isSameDay also stores the current time on the first run and on a new day, so it has to
        // be called exactly once per impression.
        if (isSameDay(context)) {
            // Clamps instead of overflowing: with a stored total of Long.MAX_VALUE - 10 and an
            // impression of 20, the subtraction leaves 10, which is below 20, so the total stays
            // at Long.MAX_VALUE.
            if (Long.MAX_VALUE - currentDayIaaValue < iaaValue) {
                targetIaaValue = Long.MAX_VALUE;
            } else {
                targetIaaValue += currentDayIaaValue;
            }
        } else {
            // On a new day the total restarts from this impression alone, and removing the flag
            // JSON makes the next read return a fresh RevenueMilestones.
            saveIaaValueLtv(context, null);
        }
        AdLog.logDebugTagged("MaxAds", " targetIaaValue " + targetIaaValue / AD_UNIT_VALUE);
        saveLong(context, PREF_IAA_VALUE, targetIaaValue);
        // The threshold check gets the daily total, while the batched accumulator gets only this
        // impression's amount.
        logLtvValue(context, targetIaaValue);
        LogTaichiTroasValue(context, iaaValue);
    }

    /**
     * 上报广告收益达到top10，top20等数据
     */
    private static void logLtvValue(Context context, long oneDayValue) {
        // Default thresholds in dollars, highest for the top10 tier.
        double top10ValueD = 0.4;
        double top20ValueD = 0.3;
        double top30ValueD = 0.2;
        double top40ValueD = 0.1;
        double top50ValueD = 0.08;
        double top60ValueD = 0.05;

        double[] firebaseConfigValues = OxRemoteConfigHelper.getTopValuesConfig();
        // Remote values replace the defaults only when there are at least six; index 0 maps to
        // top10, and any entries past the sixth are ignored.
        if (firebaseConfigValues != null && firebaseConfigValues.length >= 6) {
            top10ValueD = firebaseConfigValues[0];
            top20ValueD = firebaseConfigValues[1];
            top30ValueD = firebaseConfigValues[2];
            top40ValueD = firebaseConfigValues[3];
            top50ValueD = firebaseConfigValues[4];
            top60ValueD = firebaseConfigValues[5];
        }

        // A total of zero or less logs nothing and leaves the flags untouched.
        if (oneDayValue > 0) {

            RevenueMilestones iaaValueLtv = getIaaValueLtv(context);
            Bundle bundle = new Bundle();
            bundle.putDouble(S_USER_REVENUE, oneDayValue / AD_UNIT_VALUE);
            bundle.putDouble("value", oneDayValue / AD_UNIT_VALUE);
            bundle.putDouble("revenue", oneDayValue / AD_UNIT_VALUE);
            bundle.putString("currency", "USD");
            // Compared in micros: 0.05 × 1,000,000 is 50000, so a total of 60000 logs the top60
            // event if it is still pending, while exactly 50000 does not. A threshold of 0 turns
            // its tier off.
            if (top60ValueD != 0 && (oneDayValue > (top60ValueD * AD_UNIT_VALUE)) && iaaValueLtv.isTop60Pending()) {
                AdLogger.logEvent("AdLTV_OneDay_Top60Percent", bundle);
                iaaValueLtv.setTop60Pending(false);
                // Saved after each tier so the cleared flag outlasts this call; one large total
                // can fire several tiers in the same call, starting from the lowest threshold.
                saveIaaValueLtv(context, iaaValueLtv);
            }

            if (top50ValueD != 0 && (oneDayValue > (top50ValueD * AD_UNIT_VALUE)) && iaaValueLtv.isTop50Pending()) {
                AdLogger.logEvent("AdLTV_OneDay_Top50Percent", bundle);
                iaaValueLtv.setTop50Pending(false);
                saveIaaValueLtv(context, iaaValueLtv);
            }

            if (top40ValueD != 0 && (oneDayValue > (top40ValueD * AD_UNIT_VALUE)) && iaaValueLtv.isTop40Pending()) {
                AdLogger.logEvent("AdLTV_OneDay_Top40Percent", bundle);
                iaaValueLtv.setTop40Pending(false);
                saveIaaValueLtv(context, iaaValueLtv);
            }

            if (top30ValueD != 0 && (oneDayValue > (top30ValueD * AD_UNIT_VALUE)) && iaaValueLtv.isTop30Pending()) {
                AdLogger.logEvent("AdLTV_OneDay_Top30Percent", bundle);
                iaaValueLtv.setTop30Pending(false);
                saveIaaValueLtv(context, iaaValueLtv);
            }

            if (top20ValueD != 0 && (oneDayValue > (top20ValueD * AD_UNIT_VALUE)) && iaaValueLtv.isTop20Pending()) {
                AdLogger.logEvent("AdLTV_OneDay_Top20Percent", bundle);
                iaaValueLtv.setTop20Pending(false);
                saveIaaValueLtv(context, iaaValueLtv);
            }

            if (top10ValueD != 0 && (oneDayValue > (top10ValueD * AD_UNIT_VALUE)) && iaaValueLtv.isTop10Pending()) {
                AdLogger.logEvent("AdLTV_OneDay_Top10Percent", bundle);
                iaaValueLtv.setTop10Pending(false);
                saveIaaValueLtv(context, iaaValueLtv);
            }

        }
    }

    /**
     * Stored in the default SharedPreferences, not in the private file used by the other keys.
     */
    public static final String PREF_TaichiTroasCache = "pref_TaichiTroasCache";

    private static void LogTaichiTroasValue(Context context, long iaaValue) {
        // Converts micros to dollars and accumulates the amount as a float, so small amounts are
        // subject to float rounding.
        double currentImpressionRevenue = iaaValue / AD_UNIT_VALUE;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        float previousTaichiTroasCache = sp.getFloat(PREF_TaichiTroasCache, 0.0f);
        float currentTaichiTroasCache = (float) (previousTaichiTroasCache + currentImpressionRevenue);

        // For example, a cached 0.006 plus an impression of 0.005 gives 0.011, which logs the
        // event with 0.011 and resets the cache to 0; a sum below 0.01 is stored for the next
        // impression.
        if (currentTaichiTroasCache >= 0.01) {
            LogTaichiTroasFirebaseAdRevenueEvent(currentTaichiTroasCache);
            sp.edit().putFloat(PREF_TaichiTroasCache, 0.0f).apply();
        } else {
            sp.edit().putFloat(PREF_TaichiTroasCache, currentTaichiTroasCache).apply();
        }
    }

    /**
     * Logs the batched dollar amount as both value and revenue.
     */
    private static void LogTaichiTroasFirebaseAdRevenueEvent(double TaichiTroasCache) {
        Bundle bundle = new Bundle();
        bundle.putDouble("value", TaichiTroasCache);
        bundle.putDouble("revenue", TaichiTroasCache);
        bundle.putString("currency", "USD");
        AdLogger.logEvent("Total_Ads_Revenue_001", bundle);
    }

    private static RevenueMilestones getIaaValueLtv(Context context) {
        try {

            // Missing or unparseable JSON yields a fresh RevenueMilestones rather than an error.
            String iaaValue = getString(context, PREF_IAA_LTV_VALUE, "");
            RevenueMilestones iaaValueLtv = new Gson().fromJson(iaaValue, RevenueMilestones.class);
            // A null parse result is replaced, so callers always get a usable object.
            if (iaaValueLtv == null) {
                iaaValueLtv = new RevenueMilestones();
            }
            return iaaValueLtv;
        } catch (Exception e) {
            // Any parse failure falls back to a fresh object, which means the day's milestones can
            // be reported again.
            return new RevenueMilestones();
        }
    }

    /**
     * Passing null removes the key instead of storing an empty value; the day-rollover path
     * depends on this to reset the flags.
     */
    private static void saveIaaValueLtv(Context context, RevenueMilestones iaaValueLtv) {
        if (iaaValueLtv != null) {
            saveString(context, PREF_IAA_LTV_VALUE, new Gson().toJson(iaaValueLtv));
        } else {
            remove(context, PREF_IAA_LTV_VALUE);
        }
    }

    /**
     * Returns true on the first call ever, after storing the current time. Returns false on a new
     * date and stores the current time, or when an exception occurs. Calls on the same date return
     * true and leave the timestamp alone.
     */
    private static boolean isSameDay(Context context) {
        long nowTime = System.currentTimeMillis();
        long time = getLong(context, PREF_IAA_LAST_TIME, -1);
        if (time == -1) {
            saveLong(context, PREF_IAA_LAST_TIME, nowTime);
            return true;
        }
        try {
            // Formatting to yyyy-MM-dd and parsing back drops the time of day, and both dates use
            // the default time zone, so the day boundary is local midnight.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String times = sdf.format(new Date(time));
            Date oldDate = sdf.parse(times);
            Calendar oldCalendar = Calendar.getInstance();
            oldCalendar.setTime(oldDate);
            String curDay = sdf.format(new Date());
            Date curDate = sdf.parse(curDay);
            Calendar curCalendar = Calendar.getInstance();
            curCalendar.setTime(curDate);

            //当前时间和上次时间相同
            if (curCalendar.get(Calendar.YEAR) == oldCalendar.get(Calendar.YEAR) &&
                    curCalendar.get(Calendar.MONTH) == oldCalendar.get(Calendar.MONTH) &&
                    curCalendar.get(Calendar.DAY_OF_MONTH) == oldCalendar.get(Calendar.DAY_OF_MONTH)) {
                return true;
            }
            // Only reached on a new date, so the stored time marks the first impression recorded
            // that day.
            saveLong(context, PREF_IAA_LAST_TIME, nowTime);
        } catch (Exception e) {
            // After an exception the method returns false without updating the timestamp, and the
            // caller treats that as a new day and resets the total.
            e.printStackTrace();

        }
        return false;
    }

    /**
     * apply() writes asynchronously, but the value is visible in memory at once, so the reads
     * later in the same impression see it.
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

}
