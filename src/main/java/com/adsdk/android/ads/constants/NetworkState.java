/*
 * Two int flags for connectivity, checked only by lint through IntDef: 0 for unavailable and 1 for
 * available.
 */
package com.adsdk.android.ads.constants;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * PackageName: com.adsdk.android.ads.constants
 * Description: Network state
 */
@IntDef(value = {NetworkState.AVAILABLE, NetworkState.UNAVAILABLE})
@Retention(RetentionPolicy.SOURCE)
public @interface NetworkState {
    int UNAVAILABLE = 0x00000000;
    int AVAILABLE = 0x00000001;
}
