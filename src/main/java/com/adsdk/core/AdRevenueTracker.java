package com.adsdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdValue;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A utility class for tracking ad revenue and Lifetime Value (LTV) across different ad networks
 * like Google AdMob and AppLovin MAX.
 *
 * <p>This class supports:
 * <ul>
 *   <li>Tracking ad impressions and revenue</li>
 *   <li>Calculating and storing Lifetime Value (LTV) milestones (e.g., top 10%, 20%, etc.)</li>
 *   <li>Handling daily reset of metrics</li>
 *   <li>Managing ROAS tracking thresholds and triggering corresponding events</li>
 * </ul>
 */
public abstract class AdRevenueTracker {

  private static final String ADSDK_REVENUE = "OxAdValue";
  private static final String SHARE_KEY = "MavlADSDK_sp";
  private static final String SP_KEY_IAA_LAST_TIME = "pref_iaa_last_time";
  private static final String SP_KEY_IAA_VALUE = "pref_iaa_value";
  private static final String SP_KEY_IAA_LTV_VALUE = "pref_iaa_ltv_value";

  public static final String KEY_TAICHI_TROAS = "pref_TaichiTroasCache";
  public static final String KEY_TAICHI_TROAS_M = "pref_TaichiMTroasCache";
  public static final String KEY_TAICHI_TROAS_N = "pref_TaichiNTroasCache";
  public static final String KEY_TAICHI_TROAS_FB = "pref_TaichiTroasFBCache";

  /**
   * Tracks ad revenue from AppLovin MAX.
   *
   * @param ad         The MaxAd object.
   * @param placement  Fallback placement used when the ad has none.
   */
  public static void trackMaxRevenue(final MaxAd ad, String placement) {
    // The MAX SDK reports revenue in USD; convert to micros so both networks feed
    // accumulateIaaValue in one unit. Example: 0.0025 USD becomes 2500 micros.
    double revenueMicros = ad.getRevenue() * 1_000_000d;

    MaxAdFormat format = ad.getFormat();
    String adUnitIdentifier = ad.getAdUnitId();
    String countryCode =
        AppLovinSdk.getInstance(OxAdSdkManager.getInstance().getContext())
            .getConfiguration()
            .getCountryCode();

    String networkName = ad.getNetworkName();
    String networkPlacement = ad.getNetworkPlacement();
    String creativeId = ad.getCreativeId();
    String placementStr = ad.getPlacement();

    Bundle params = new Bundle();
    params.putString("adUnitIdentifier", adUnitIdentifier);
    params.putString("networkName", networkName);
    params.putString("networkPlacement", networkPlacement);
    params.putString("creativeIdentifier", creativeId);
    // The ad's own placement wins; the caller's placement is used only when the ad's is null or
    // empty.
    params.putString("placement", TextUtils.isEmpty(placementStr) ? placement : placementStr);
    // Dividing back yields USD again, so "value" and "revenue" hold the same dollar amount.
    params.putDouble("value", revenueMicros / 1_000_000);
    params.putDouble("revenue", revenueMicros / 1_000_000);
    params.putString("adformat", format.getLabel());
    params.putString("country", countryCode);
    params.putString("ad_platform", "MAX");
    params.putString("currency", "USD");
    params.putInt("core_level", LevelProvider.getInstance().getLevel());

    AdLog.logDebugTagged(ADSDK_REVENUE, params.toString());
    AdLogger.logEvent("Ad_Impression_Revenue", params);
    TrackerHub.getInstance().track("Ad_Impression_Revenue", params);

    // longValue() truncates toward zero, so fractions of a micro are dropped from the daily total:
    // 2500.7 becomes 2500.
    accumulateIaaValue(OxAdSdkManager.getInstance().getContext(), Double.valueOf(revenueMicros).longValue());
    // LtvTracker receives USD here, not micros.
    LtvTracker.track(ad.getRevenue());
  }

  /**
   * Tracks ad revenue from Google AdMob.
   *
   * @param adunitId        Ad unit identifier.
   * @param adformat        Ad format type (e.g., banner, interstitial).
   * @param networkName     Ad network name.
   * @param adValue         AdValue containing precision and revenue.
   * @param placement       Placement name.
   */
  public static void trackAdMobRevenue(
      String adunitId, String adformat, String networkName, AdValue adValue, String placement) {
    Bundle params = new Bundle();
    double revenueUsd = adValue.getValueMicros() / 1_000_000.0d;
    params.putDouble("value", revenueUsd);
    params.putDouble("revenue", revenueUsd);
    params.putString("placement", placement);
    params.putString("currency", "USD");
    params.putString("precisionType", String.valueOf(adValue.getPrecisionType()));
    params.putString("networkName", networkName);
    params.putString("adUnitIdentifier", adunitId);
    params.putString("adformat", adformat);
    params.putString("ad_platform", "AdMob");
    params.putInt("core_level", LevelProvider.getInstance().getLevel());

    AdLog.logDebugTagged(ADSDK_REVENUE, params.toString());
    AdLogger.logEvent("Ad_Impression_Revenue", params);
    TrackerHub.getInstance().track("Ad_Impression_Revenue", params);

    // The accumulator takes raw micros, while LtvTracker on the next line takes USD.
    accumulateIaaValue(OxAdSdkManager.getInstance().getContext(), adValue.getValueMicros());
    LtvTracker.track(revenueUsd);
  }

  /**
   * Accumulates IAA (In-App Advertising) value for a day and triggers Top LTV milestone tracking.
   *
   * @param ctx      Android context for preference storage.
   * @param iaaValue Ad revenue value in micros.
   */
  public static void accumulateIaaValue(Context ctx, long iaaValue) {
    // Add to today's accumulated value
    long currentDayIaaValue = getLongPref(ctx, SP_KEY_IAA_VALUE, 0L);
    AdLog.logDebugTagged(ADSDK_REVENUE, " currentDayIaaValue" + " " + currentDayIaaValue + " iaaValue " + iaaValue);
    long targetIaaValue;
    // isSameDay also stores the current time when the day has changed. On a new day the milestone
    // flags are cleared and the total restarts from this impression alone.
    if (isSameDay(ctx)) {
      // Clamp instead of adding, so a huge total cannot wrap around to a negative value.
      if (Long.MAX_VALUE - currentDayIaaValue < iaaValue) { // clamp on overflow
        targetIaaValue = Long.MAX_VALUE;
      } else {
        targetIaaValue = currentDayIaaValue + iaaValue;
      }
    } else {
      saveLtvMilestones(ctx, null);
      targetIaaValue = iaaValue;
    }
    AdLog.logDebugTagged(ADSDK_REVENUE, " targetIaaValue" + " " + (double) targetIaaValue / 1_000_000);
    // Store as Micros, typically 1 $ = 1000 000
    putLongPref(ctx, SP_KEY_IAA_VALUE, targetIaaValue);
    // Track Top LTV Milestones
    checkTopValueMilestones(ctx, targetIaaValue);
    // Update Total Ad Revenue
    updateAllTroasCaches(ctx, iaaValue);
  }

  /**
   * Checks whether the total revenue passes defined top percentile thresholds and triggers logging for each.
   * Also updates the daily level.
   *
   * @param ctx      Application context.
   * @param iaaValue Object Total Ad Revenue
   */
  public static void checkTopValueMilestones(Context ctx, long iaaValue) {
    // The config array must have at least six entries, otherwise indexing throws. Entries are USD
    // thresholds, ordered from top 10% to top 60%.
    double[] level = OxRemoteConfigHelper.getTopValuesConfig();
    final double ltvTop10Level = level[0];
    final double ltvTop20Level = level[1];
    final double ltvTop30Level = level[2];
    final double ltvTop40Level = level[3];
    final double ltvTop50Level = level[4];
    final double ltvTop60Level = level[5];
    // A zero or negative daily total never logs a milestone.
    if (iaaValue > 0) {
      RevenueMilestones milestones = loadLtvMilestones(ctx);
      Bundle params = new Bundle();
      double valueInUSD = iaaValue / 1_000_000.0;
      params.putDouble("Ad_User_Revenue", valueInUSD);
      params.putDouble("value", valueInUSD);
      params.putDouble("revenue", valueInUSD);
      params.putString("currency", "USD");
      // A zero threshold disables that tier, and the comparison is strict. Example: with a 0.5 USD
      // threshold, the total must exceed 500000 micros. Tiers are checked from lowest to highest,
      // so one call can log several events. The daily level ends at 2 if any top 30/20/10 tier
      // fires after a level-1 tier.
      if (ltvTop60Level != 0 && iaaValue > ltvTop60Level * 1_000_000) {
        // Each event fires only while its flag is true. The flag is then cleared and saved, so the
        // event does not repeat until the day resets the stored flags.
        if (milestones.isTop60Pending()) {
          AdLogger.logEvent("AdLTV_OneDay_Top60Percent", params);
          milestones.setTop60Pending(false);
          saveLtvMilestones(ctx, milestones);
          KeywordsManager.getInstance().setDailyLevel(1);
        }
      }
      if (ltvTop50Level != 0 && iaaValue > ltvTop50Level * 1_000_000) {
        if (milestones.isTop50Pending()) {
          AdLogger.logEvent("AdLTV_OneDay_Top50Percent", params);
          milestones.setTop50Pending(false);
          saveLtvMilestones(ctx, milestones);
          KeywordsManager.getInstance().setDailyLevel(1);
        }
      }

      if (ltvTop40Level != 0 && iaaValue > ltvTop40Level * 1_000_000) {
        if (milestones.isTop40Pending()) {
          AdLogger.logEvent("AdLTV_OneDay_Top40Percent", params);
          milestones.setTop40Pending(false);
          saveLtvMilestones(ctx, milestones);
          KeywordsManager.getInstance().setDailyLevel(1);
        }
      }
      if (ltvTop30Level != 0 && iaaValue > ltvTop30Level * 1_000_000) {
        if (milestones.isTop30Pending()) {
          AdLogger.logEvent("AdLTV_OneDay_Top30Percent", params);
          milestones.setTop30Pending(false);
          saveLtvMilestones(ctx, milestones);
          // Tiers from top 30% upward set daily level 2; lower tiers set level 1.
          KeywordsManager.getInstance().setDailyLevel(2);
        }
      }

      if (ltvTop20Level != 0 && iaaValue > ltvTop20Level * 1_000_000) {
        if (milestones.isTop20Pending()) {
          AdLogger.logEvent("AdLTV_OneDay_Top20Percent", params);
          milestones.setTop20Pending(false);
          saveLtvMilestones(ctx, milestones);
          KeywordsManager.getInstance().setDailyLevel(2);
        }
      }
      if (ltvTop10Level != 0 && iaaValue > ltvTop10Level * 1_000_000) {
        if (milestones.isTop10Pending()) {
          AdLogger.logEvent("AdLTV_OneDay_Top10Percent", params);
          milestones.setTop10Pending(false);
          saveLtvMilestones(ctx, milestones);
          KeywordsManager.getInstance().setDailyLevel(2);
        }
      }
    }
  }

  /**
   * Loads saved LTV milestone flags from preferences.
   *
   * @param ctx Application context.
   * @return RevenueMilestones object (may be a new one if none saved).
   */
  public static RevenueMilestones loadLtvMilestones(Context ctx) {
    // With no stored JSON, Gson returns null for the empty string, and malformed JSON throws. Both
    // cases yield a fresh RevenueMilestones.
    try {
      String json = getStringPref(ctx, SP_KEY_IAA_LTV_VALUE, "");
      RevenueMilestones ltvMilestones = new Gson().fromJson(json, RevenueMilestones.class);
      return ltvMilestones == null ? new RevenueMilestones() : ltvMilestones;
    } catch (Exception e) {
      return new RevenueMilestones();
    }
  }

  /**
   * Saves LTV milestone data to preferences, or removes it when null.
   *
   * @param ctx        Application context.
   * @param milestones Object containing current milestone state.
   */
  public static void saveLtvMilestones(Context ctx, RevenueMilestones milestones) {
    if (milestones != null) {
      putStringPref(ctx, SP_KEY_IAA_LTV_VALUE, new Gson().toJson(milestones));
    } else {
      removePref(ctx, SP_KEY_IAA_LTV_VALUE);
    }
  }

  /**
   * Determines whether the current date matches the last stored date.
   * If not, stores the current time as the last time.
   *
   * @param ctx Application context.
   * @return true if it's still the same day (or no time was stored yet), false otherwise.
   */
  public static boolean isSameDay(Context ctx) {
    // The first call ever stores the current time and counts as the same day. The stored time
    // changes only when a new day is detected, so it marks the first impression of the current
    // day.
    long now = System.currentTimeMillis();
    long lastTimeTs = getLongPref(ctx, SP_KEY_IAA_LAST_TIME, -1L);
    if (lastTimeTs == -1L) {
      putLongPref(ctx, SP_KEY_IAA_LAST_TIME, now);
      return true;
    } else {
      try {
        // Formatting and then parsing truncates both timestamps to local midnight in the default
        // time zone before comparing year, month and day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date day = format.parse(format.format(new Date(lastTimeTs)));
        Calendar olddate = Calendar.getInstance();
        olddate.setTime(day);
        day = format.parse(format.format(new Date()));
        Calendar nowdate = Calendar.getInstance();
        nowdate.setTime(day);
        if (nowdate.get(Calendar.YEAR) == olddate.get(Calendar.YEAR)) { // 1. 判断年是否相同
          // 2. 判断月是否相同
          if (nowdate.get(Calendar.MONTH) == olddate.get(Calendar.MONTH)) {
            // 3. 判断日是否相同
            if (nowdate.get(Calendar.DAY_OF_MONTH) == olddate.get(Calendar.DAY_OF_MONTH)) {
              return true;
            }
          }
        }
        putLongPref(ctx, SP_KEY_IAA_LAST_TIME, now);
        return false;
      } catch (Exception e) {
        e.printStackTrace();
        // A parse failure reports a new day without updating the stored time, so the caller resets
        // the daily total.
        return false;
      }
    }
  }

  /**
   * Stores a long value to shared preferences.
   */
  public static void putLongPref(Context ctx, String key, long val) {
    // These helpers use the private "MavlADSDK_sp" file. The TROAS caches below use the default
    // shared preferences file instead. apply() writes asynchronously.
    SharedPreferences sp = ctx.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putLong(key, val);
    editor.apply();
  }

  /**
   * Retrieves a long value from shared preferences.
   */
  public static long getLongPref(Context ctx, String key, long defVal) {
    SharedPreferences sp = ctx.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
    return sp.getLong(key, defVal);
  }

  /**
   * Stores a string value to shared preferences.
   */
  public static void putStringPref(Context ctx, String key, String val) {
    SharedPreferences sp = ctx.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString(key, val);
    editor.apply();
  }

  /**
   * Retrieves a string value from shared preferences.
   */
  public static String getStringPref(Context ctx, String key, String defVal) {
    SharedPreferences sp = ctx.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
    return sp.getString(key, defVal);
  }

  /**
   * Removes a preference by key.
   */
  public static void removePref(Context ctx, String key) {
    SharedPreferences sp = ctx.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.remove(key);
    editor.apply();
  }

  /**
   * Convert micros to USD: 2500 becomes 0.0025. All four caches receive the same amount.
   */
  public static void updateAllTroasCaches(final Context context, long iaaValue) {
    final double amount = iaaValue / 1000_000D;

    updateTroasCache(context, amount);
    updateFbTroasCache(context, amount);
    updateMTroasCache(context, amount);
    updateNTroasCache(context, amount);

  }

  public static void updateTroasCache(final Context context, final double amount) {
    SharedPreferences sharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context);
    float value = sharedPreferences.getFloat(KEY_TAICHI_TROAS, 0f);
    final float newValue = AppUtils.addPrecise(value, amount);
    // The threshold is fixed at 0.01 USD. On reaching it, the whole sum is logged and the cache
    // resets to 0, so nothing carries over. Example: 0.008 + 0.004 logs 0.012 and stores 0.
    if (newValue >= 0.01) {
      // Going through String avoids float widening noise: (double) 0.012f is 0.012000000104308128,
      // but the string is "0.012".
      logTotalAds001(Double.valueOf(String.valueOf(newValue)));
      sharedPreferences
          .edit()
          .putFloat(KEY_TAICHI_TROAS, 0)
          .apply();
    } else {
      sharedPreferences
          .edit()
          .putFloat(KEY_TAICHI_TROAS, newValue)
          .apply();
    }
  }

  public static void updateMTroasCache(final Context context, final double amount) {
    double threshold = OxRemoteConfigHelper.getTotalAdsRevenueM();
    // A non-positive remote threshold disables this cache entirely, and nothing is accumulated.
    if (threshold <= 0) {
      return;
    }
    SharedPreferences sharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context);
    float value = sharedPreferences.getFloat(KEY_TAICHI_TROAS_M, 0f);
    value = AppUtils.addPrecise(value, amount);
    if (value >= threshold) {
      Bundle params = new Bundle();
      params.putDouble("value", Double.valueOf(String.valueOf(value)));
      params.putString("currency", "USD");
      AdLogger.logEvent("Total_Ads_Revenue_m", params);

      sharedPreferences.edit().putFloat(KEY_TAICHI_TROAS_M, 0).apply();
    } else {
      sharedPreferences.edit().putFloat(KEY_TAICHI_TROAS_M, value).apply();
    }
  }

  public static void updateNTroasCache(final Context context, final double amount) {
    double threshold = OxRemoteConfigHelper.getTotalAdsRevenueN();
    if (threshold <= 0) {
      return;
    }
    SharedPreferences sharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context);
    float value = sharedPreferences.getFloat(KEY_TAICHI_TROAS_N, 0f);
    value = AppUtils.addPrecise(value, amount);

    if (value >= threshold) {
      Bundle params = new Bundle();
      params.putDouble("value", Double.valueOf(String.valueOf(value)));
      params.putString("currency", "USD");
      AdLogger.logEvent("Total_Ads_Revenue_n", params);

      sharedPreferences.edit().putFloat(KEY_TAICHI_TROAS_N, 0).apply();
    } else {
      sharedPreferences.edit().putFloat(KEY_TAICHI_TROAS_N, value).apply();
    }
  }

  public static void updateFbTroasCache(final Context context, final double amount) {
    double threshold = OxRemoteConfigHelper.getFBThreshold();
    if (threshold <= 0) {
      return;
    }
    SharedPreferences sharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context);
    float value = sharedPreferences.getFloat(KEY_TAICHI_TROAS_FB, 0f);
    value = AppUtils.addPrecise(value, amount);

    if (value >= threshold) {
      Bundle params = new Bundle();
      params.putDouble("value", Double.valueOf(String.valueOf(value)));
      params.putDouble("revenue", Double.valueOf(String.valueOf(value)));
      params.putString("currency", "USD");
      // Unlike the m and n caches, this event goes only to AdjustTracker.
      AdjustTracker.trackAnalyticsEvent("total_ads_revenue_fb", params);

      sharedPreferences.edit().putFloat(KEY_TAICHI_TROAS_FB, 0).apply();
    } else {
      sharedPreferences.edit().putFloat(KEY_TAICHI_TROAS_FB, value).apply();
    }
  }

  public static void logTotalAds001(final double amount) {
    Bundle params = new Bundle();
    params.putDouble("value", amount);
    params.putDouble("revenue", amount);
    params.putString("currency", "USD");
    AdLogger.logEvent("Total_Ads_Revenue_001", params);
  }
}
