/*
 * Source-only int codes naming the mediation platform, MAX or ADMOB.
 */
package com.adsdk.android.ads.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Platform {

    int MAX = 0;
    int ADMOB = 1;
}
