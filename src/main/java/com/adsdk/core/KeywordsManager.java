/*
 * Keeps the user's channel, campaign, daily level and deep-user flag, persisted together as one
 * JSON string in SharedPreferences, and turns them into AppLovin targeting keywords. initialize
 * loads the saved values once, and each setter that changes a value rewrites the JSON through
 * saveKeywords. refreshKeywords runs only under MAX mediation. It updates channel and campaign
 * from attribution, resets the daily level on a new UTC day, then builds the keyword list.
 */
package com.adsdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adsdk.android.ads.constants.OxKeywordType;
import com.adsdk.android.ads.constants.Platform;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeywordsManager {
    public static volatile KeywordsManager instance;
    /**
     * Guards initialize so the stored JSON is read only once; reading it again would overwrite
     * in-memory values with saved ones.
     */
    public boolean initialized;
    public String channel = null;
    public String campaign = null;
    public boolean deepUser = false;
    /**
     * In applyKeywords, values 0, 1 and 2 map to the Low, Medium and High user groups, and any
     * other value gives unknown.
     */
    public int dailyLevel = 0;

    public static KeywordsManager getInstance() {
        if (instance == null) {
            synchronized (KeywordsManager.class) {
                if (instance == null) {
                    instance = new KeywordsManager();
                }
            }
        }
        return instance;
    }

    public void initialize(Context context) {
        if (initialized) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("OxSDK_keywords_and_user_properties", Context.MODE_PRIVATE);
        loadKeywords(sp);
        initialized = true;
    }

    public String getSanitizedChannel() {
        return sanitize(channel);
    }

    public String getSanitizedCampaign() {
        return sanitize(campaign);
    }

    public void refreshKeywords() {
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return;
        }

        // Keywords go to AppLovin targeting data, so nothing is refreshed under other mediation
        // platforms.
        if (OxAdSdkManager.getInstance().getMediationPlatform(context) != Platform.MAX) {
            return;
        }

        updateCampaignFromAttribution();
        // The day reset must come before applyKeywords, because its result decides whether a zero
        // daily level reads as Medium or Low.
        boolean reset = resetIfNewDay(context);
        applyKeywords(context, reset);
    }

    public void setDailyLevel(int dailyLevel) {
        // An unchanged value skips the SharedPreferences write.
        if (dailyLevel == this.dailyLevel) {
            return;
        }
        this.dailyLevel = dailyLevel;
        saveKeywords();
    }

    public void setDeepUser(boolean deepUser) {
        if (this.deepUser == deepUser) {
            return;
        }
        this.deepUser = deepUser;
        saveKeywords();
    }

    public void syncAdjustIdProperty() {
        AdjustAttribution attribution = Adjust.getDefaultInstance().getAttribution();
        // Nothing is set until Adjust has produced an attribution.
        if (attribution == null) {
            return;
        }

        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return;
        }

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        setAdjustIdProperty(attribution.adid, analytics);
    }

    public void setLtvAnalyticsProperty(Context context, String ltvAdValue) {
        FirebaseAnalytics.getInstance(context).setUserProperty("lt_ad_value", ltvAdValue);
        AdLog.logDebug("Setting Analytics User Property:lt_ad_value," + ltvAdValue);
    }

    public final void loadKeywords(SharedPreferences sp) {
        String keywordsJson = sp.getString("keywords_json", null);
        // A missing or empty stored string leaves the field defaults. Invalid JSON fails at
        // construction and changes nothing, but a bad daily_level throws after channel and
        // campaign have already been assigned.
        if (TextUtils.isEmpty(keywordsJson)) {
            return;
        }
        AdLog.logDebug("Applovin Keywords Initialize:" + keywordsJson);
        try {
            JSONObject jsonObject = new JSONObject(keywordsJson);
            if (jsonObject.has("channel")) {
                channel = jsonObject.getString("channel");
            }
            if (jsonObject.has("campaign")) {
                campaign = jsonObject.getString("campaign");
            }
            if (jsonObject.has("daily_level")) {
                dailyLevel = jsonObject.getInt("daily_level");
            }
            if (jsonObject.has("deep_user")) {
                deepUser = jsonObject.getBoolean("deep_user");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only ASCII letters and digits and replaces every other char with an underscore, one
     * for one, so the length is unchanged. Null or empty input is returned as is. Example: "FB
     * Ads-2" becomes "FB_Ads_2".
     */
    public final String sanitize(String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        char[] chars = new char[input.length()];
        for (int i = 0; i < input.length(); ++i) {
            char c = input.charAt(i);
            if (c >= 'a' && c <= 'z') {
                chars[i] = c;
            } else if (c >= 'A' && c <= 'Z') {
                chars[i] = c;
            } else if (c >= '0' && c <= '9') {
                chars[i] = c;
            } else {
                chars[i] = '_'; // Replace invalid characters with '_'
            }
        }
        return new String(chars);
    }

    public final boolean resetIfNewDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences("OxSDK_keywords_and_user_properties", Context.MODE_PRIVATE);
        // Despite the key name, the stored value is a count of whole UTC days since the epoch. The
        // default of 0 differs from today, so the first call always resets.
        long lastLoadDay = sp.getLong("last_load_timestamp", 0);
        // Example: 1,700,000,000,000 ms divided by 86,400,000 gives 19,675 after integer division.
        long nowDay = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
        if (lastLoadDay == nowDay) {
            return false;
        } else {
            // setDailyLevel(0) persists only if the level was not already 0; the day number is
            // saved either way.
            setDailyLevel(0);
            sp.edit().putLong("last_load_timestamp", nowDay).apply();
            return true;
        }
    }

    public final void updateCampaignFromAttribution() {
        String uacCampaign = OxRemoteConfigHelper.getUacCampaign();
        String channel = null;
        String campaign = null;
        // A remote-config UAC campaign other than the placeholder default_campaign wins and sets
        // the channel to google. Otherwise the Adjust attribution's network and campaign are used.
        if (!TextUtils.isEmpty(uacCampaign) && !TextUtils.equals(uacCampaign, "default_campaign")) {
            // google
            channel = "google";
            campaign = uacCampaign;
        } else if (Adjust.getDefaultInstance().getAttribution() != null) {
            channel = Adjust.getDefaultInstance().getAttribution().network;
            campaign = Adjust.getDefaultInstance().getAttribution().campaign;
        }
        // Missing or empty values become unknown before the comparison, so a repeated unknown does
        // not trigger another save.
        channel = orUnknown(channel);
        campaign = orUnknown(campaign);

        if (TextUtils.equals(channel, this.channel) && TextUtils.equals(campaign, this.campaign)) {
            return;
        }
        this.channel = orUnknown(channel);
        this.campaign = orUnknown(campaign);
        saveKeywords();
    }

    public final String orUnknown(String value) {
        return TextUtils.isEmpty(value) ? "unknown" : value;
    }

    public final void saveKeywords() {
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel", channel);
            jsonObject.put("campaign", campaign);
            jsonObject.put("daily_level", dailyLevel);
            jsonObject.put("deep_user", deepUser);
            String keywordsJson = jsonObject.toString();
            SharedPreferences sp = context.getSharedPreferences("OxSDK_keywords_and_user_properties", Context.MODE_PRIVATE);
            sp.edit().putString("keywords_json", keywordsJson).apply();
            AdLog.logDebug("Applovin Keywords Changing:" + keywordsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void applyKeywords(Context context, boolean reset) {
        // Base keywords come from remote config. Each block below appends only when its type bit
        // is allowed by remote config.
        List<String> keywords = OxRemoteConfigHelper.getKeywords();

        if (!TextUtils.isEmpty(channel) && isKeywordTypeAllowed(OxKeywordType.CHANNEL)) {
            keywords.add("channel:" + getSanitizedChannel());
        }
        if (!TextUtils.isEmpty(campaign) && isKeywordTypeAllowed(OxKeywordType.CAMPAIGN)) {
            keywords.add("campaign:" + getSanitizedCampaign());
        }

        if (isKeywordTypeAllowed(OxKeywordType.USER_GROUP)) {
            String keyword = "unknown";
            // Level 2 gives High and level 1 gives Medium. Level 0 gives Medium on the call that
            // just reset for a new day and Low afterwards. Any other number stays unknown.
            switch (dailyLevel) {
                case 2:
                    keyword = "High";
                    break;
                case 1:
                    keyword = "Medium";
                    break;
                case 0:
                    if (reset) {
                        keyword = "Medium";
                    } else {
                        keyword = "Low";
                    }
                    break;
            }
            keywords.add("UserGroup:" + keyword);
        }

        if (deepUser && isKeywordTypeAllowed(OxKeywordType.DEEP_USER)) {
            keywords.add("DepthUser:true");
        }

        if (isKeywordTypeAllowed(OxKeywordType.IS_NEW_USER) && isNewUser()) {
            keywords.add("is_new_user:true");
        }

        if (isKeywordTypeAllowed(OxKeywordType.AD_LTV)) {
            double totalRevenue = LtvTracker.getLtv();
            double adLtvMedium = OxRemoteConfigHelper.getAdLtvMedium();
            double adLtvHigh = OxRemoteConfigHelper.getAdLtvHigh();
            // Thresholds must be strictly increasing, or no LTV keyword is added. Example with
            // medium 0.5 and high 2.0: an LTV of 0.3 is Low, 0.5 is Medium and 2.0 is High.
            if (adLtvMedium >= adLtvHigh) {
                AdLog.logError("High ltv should be bigger than medium ltv");
            } else {
                String ltv_keyword;
                if (totalRevenue < adLtvMedium) {
                    ltv_keyword = "LTV:LTV_Low";
                } else if (totalRevenue < adLtvHigh) {
                    ltv_keyword = "LTV:LTV_Medium";
                } else {
                    ltv_keyword = "LTV:LTV_High";
                }
                keywords.add(ltv_keyword);
            }
        }

        AppLovinSdk.getInstance(context).getTargetingData().setKeywords(keywords);
        AdLog.logDebug("ApplovinKeywords:" + keywords);
    }

    public final boolean isKeywordTypeAllowed(int keywordType) {
        int allowedTypes = OxRemoteConfigHelper.getAllowedKeywordType();
        // Every bit of keywordType must be set in the allowed mask. Example: allowed 0b0110 passes
        // type 0b0010 but fails type 0b0011.
        return (allowedTypes & keywordType) == keywordType;
    }

    public final boolean isNewUser() {
        int installDays = InstallDays.getDaysSinceInstall();
        // A negative day count never counts as new. Otherwise install day N is new while N is at
        // most the configured limit, so with a limit of 3, days 0 to 3 qualify.
        if (installDays < 0) {
            return false;
        }
        int daysOfNewUser = OxRemoteConfigHelper.getDaysOfNewUser();
        return installDays <= daysOfNewUser;
    }

    public final void setAdjustIdProperty(String adjustId, FirebaseAnalytics analytics) {
        // A null or empty id leaves the property untouched.
        if (TextUtils.isEmpty(adjustId)) {
            return;
        }

        analytics.setUserProperty("adjust_id", adjustId);
        AdLog.logDebug("Setting Analytics User Property:adjust_id," + adjustId);
    }
}
