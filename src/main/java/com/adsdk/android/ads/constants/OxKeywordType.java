package com.adsdk.android.ads.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Defines the types of keywords supported by OxAdSdk.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface OxKeywordType {

    /**
     * No keywords should be applied.
     */
    int NONE = 0;

    /**
     * Applies only the channel keyword.
     */
    int CHANNEL = 1 << 0;

    /**
     * Applies only the campaign keyword.
     */
    int CAMPAIGN = 1 << 1;

    /**
     * Applies only the user group keyword.
     */
    int USER_GROUP = 1 << 2;

    /**
     * Applies only the deep user keyword.
     */
    int DEEP_USER = 1 << 3;

    /**
     * Applies only the ad LTV keyword.
     */
    int AD_LTV = 1 << 4;

    /**
     * Applies only the new user keyword.
     */
    int IS_NEW_USER = 1 << 5;

    /**
     * Applies all supported keywords.
     *
     * <p>This includes:</p>
     * <ul>
     *     <li>{@link #CHANNEL}</li>
     *     <li>{@link #CAMPAIGN}</li>
     *     <li>{@link #USER_GROUP}</li>
     *     <li>{@link #DEEP_USER}</li>
     *     <li>{@link #AD_LTV}</li>
     *     <li>{@link #IS_NEW_USER}</li>
     * </ul>
     */
    int ALL = CHANNEL | CAMPAIGN | USER_GROUP | DEEP_USER | AD_LTV | IS_NEW_USER;
}
