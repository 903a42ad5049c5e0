package com.adsdk.core;

import android.app.Activity;
import android.content.Context;

import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.config.OxSdkConfigurationImpl;

/**
 * Contract for the underlying ad SDK wrapper; the default setters do nothing unless an
 * implementation overrides them.
 */
public interface AdSdkProvider {
    // 初始化
    void initialize(Context context, OnSdkInitializationListener onDoneCallback);

    // 判断 sdk 是否初始化
    boolean isSdkInitialed();

    // 开启测试模式
    void enableDebug(boolean enable);

    // 显示聚合调试工具
    void showMediationDebugger(Activity activity);

    // 是否允许广告跟踪
    void setHasUserConsent(boolean hasUserConsent, Context context);

    // 是否静音
    void setMute(Context context, boolean isMute);

    OxSdkConfigurationImpl getSdkConfiguration();

    /**
     * 设置关卡等级
     * @param context Context
     * @param gameLevel 关卡等级
     */
    default void setGameLevel(Context context, int gameLevel) {
    }

    /**
     * 设置游戏用户Id
     * @param context Context
     * @param userId 用户Id
     */
    default void setUserId(Context context, String userId) {
    }
    /**
     * 额外设置参数
     * @param context Context
     * @param key String
     * @param value String
     */
    default void setExtraParameter(Context context, String key, String value) {
    }

    /**
     * 获取 sdk 版本号
     */
    default String getSdkVersion() {
        // Fixed string reported unless an implementation overrides it.
        return "OXSDK-Game-Android 1.1.4.2";
    }

    // 是否显示数据收集弹窗
    boolean shouldShowConsentDialog();
}
