/*
 * Lists the lifecycle states of an ad as readable sentences, so a status can be logged as it is;
 * OxAdHelper starts each helper at IDLE. Source retention limits checking to lint, not runtime.
 */
package com.adsdk.android.ads.constants;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * PackageName: com.adsdk.android.ads.constants
 * Description: Ad status
 */
@StringDef(value = {AdStatus.IDLE, AdStatus.LOADING, AdStatus.LOAD_SUCCESS, AdStatus.LOAD_FAILED, AdStatus.SHOWN})
@Retention(RetentionPolicy.SOURCE)
public @interface AdStatus {
    @NonNull
    String IDLE = "Ad is idle";
    @NonNull
    String LOADING = "Ad is loading";
    @NonNull
    String LOAD_SUCCESS = "Ad load success";
    @NonNull
    String LOAD_FAILED = "Ad load failed";
    @NonNull
    String SHOWN = "Ad has already shown";
}
