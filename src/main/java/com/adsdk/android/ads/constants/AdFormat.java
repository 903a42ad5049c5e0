/*
 * Defines the ad format names as string constants, with a StringDef so lint flags any other
 * literal passed where an AdFormat is expected; source retention means no check happens at
 * runtime.
 */
package com.adsdk.android.ads.constants;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * PackageName: com.adsdk.android.ads.constants
 * Description: Ad type
 */
@StringDef(value = {AdFormat.BANNER, AdFormat.MREC, AdFormat.INTERSTITIAL, AdFormat.NATIVE, AdFormat.REWARDED})
@Retention(RetentionPolicy.SOURCE)
public @interface AdFormat {
    @NonNull
    String BANNER = "banner";
    @NonNull
    String MREC = "mrec";
    @NonNull
    String INTERSTITIAL = "interstitial";
    @NonNull
    String NATIVE = "native";
    @NonNull
    String REWARDED = "rewarded";
}
