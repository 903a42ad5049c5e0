package com.adsdk.android.ads.constants;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * PackageName: com.adsdk.android.ads.constants
 * Description: Event level
 */
@IntDef(value = {EventLevel.NONE, EventLevel.BASIC, EventLevel.SDK, EventLevel.MEDIATION})
@Retention(RetentionPolicy.SOURCE)
public @interface EventLevel {

    /**
     * SDK无行为事件
     */
    int NONE = 0x00000000;

    /**
     * SDK基础行为事件
     */
    int BASIC = 0x00000001;

    /**
     * SDK内部交互事件
     */
    int SDK = 0x00000002;

    /**
     * SDK和中介间行为事件
     */
    int MEDIATION = 0x00000003;
}
