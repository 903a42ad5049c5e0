/*
 * Integer codes for the kind of connection: 0 for no usable network, 1 to 4 for 2G to 5G, and 5
 * for WiFi, limited by lint through IntDef.
 */
package com.adsdk.android.ads.constants;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * PackageName: com.adsdk.android.ads.constants
 * Description: Network type
 */
@IntDef(value = {NetworkType.UNKNOWN, NetworkType.DATA_2G, NetworkType.DATA_3G, NetworkType.DATA_4G, NetworkType.DATA_5G, NetworkType.WIFI, NetworkType.DATA})
@Retention(RetentionPolicy.SOURCE)
public @interface NetworkType {
    /**
     * 网络不可用
     */
    int UNKNOWN = 0x00000000;

    /**
     * 2g模式
     */
    int DATA_2G = 0x00000001;

    /**
     * 3g模式
     */
    int DATA_3G = 0x00000002;

    /**
     * 4g模式
     */
    int DATA_4G = 0x00000003;

    /**
     * 5g模式
     */
    int DATA_5G = 0x00000004;

    /**
     * WiFi模式
     */
    int WIFI = 0x00000005;


    // DATA takes code 6, separate from the generation-specific codes 1 to 4.
    int DATA = 0x00000006;
}
