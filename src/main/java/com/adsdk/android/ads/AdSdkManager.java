/*
 * Keeps one shared manager around the AppLovin SDK, set to the "max" mediation provider.
 * `initialize` stores the application context, queues the caller's listener and starts SDK
 * initialization. The SDK callback then sets the initialized flag, turns the SDK consent dialog
 * state into an `OxSdkConfigurationImpl`, and notifies and clears the queued listeners. The other
 * methods forward debug, mute, consent and debugger requests to the AppLovin SDK. `enableDebug`
 * reads `mContext`, which only `initialize` sets.
 */
package com.adsdk.android.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.config.OxSdkConfiguration;
import com.adsdk.android.ads.config.OxSdkConfigurationImpl;
import com.adsdk.core.AdLog;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.ArrayList;

/**
 * 广告SDK 管理者类
 */
public class AdSdkManager {

    private static final String TAG = "AdSdkManager";

    /**
     * Volatile is needed for the double-checked locking in `getInstance`, so another thread never
     * sees a reference to a partly built manager.
     */
    private static volatile AdSdkManager instance = null;

    private Context mContext;
    private boolean mDebugEnabled = false;
    /**
     * Volatile so that callers of `isSdkInitialed` on other threads see the value written by the
     * SDK initialization callback.
     */
    private volatile boolean mSdkInitialed;
    private AdEventCallback mAdEventCallback;
    private OxSdkConfigurationImpl mSdkConfiguration;

    /**
     * Listeners waiting for the SDK to finish initializing; `initialize` adds to it and the SDK
     * callback drains it.
     */
    private final ArrayList<OnSdkInitializationListener> mInitListeners = new ArrayList<>();

    private AdSdkManager() {
    }

    /**
     * The unlocked first check skips the lock once the instance exists. The second check, inside
     * the lock, stops two racing threads from each creating a manager.
     */
    public static AdSdkManager getInstance() {
        if (instance == null) {
            synchronized (AdSdkManager.class) {
                if (instance == null) {
                    instance = new AdSdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param context  {@link Context}
     * @param listener {@link OnSdkInitializationListener}
     */
    public void initialize(@NonNull Context context, @Nullable final OnSdkInitializationListener listener) {
        // Only the application context is kept, so the singleton does not hold on to an Activity
        // passed in here.
        mContext = context.getApplicationContext();
        final String sdkName = "MAX";
        // With the SDK already initialized and a listener given, the listener is called at once
        // and no new initialization starts.
        if (isSdkInitialed() && null != listener) {
            listener.onInitializationComplete();
            return;
        }

        Log.e(TAG, getSdkVersion() + " (" + sdkName + ") is initializing...");

        // Reset so `isSdkInitialed` reports false until the SDK callback below runs again.
        mSdkInitialed = false;
        if (null != listener) {
            mInitListeners.add(listener);
        }

        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {

            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                mSdkInitialed = true;
                Log.e(TAG, getSdkVersion() + " (" + sdkName + ") initialization completed.");

                // APPLIES and DOES_NOT_APPLY are copied across, and any other state becomes
                // UNKNOWN. A fresh configuration object replaces the previous one on each
                // callback.
                AppLovinSdkConfiguration.ConsentDialogState state = configuration.getConsentDialogState();
                mSdkConfiguration = new OxSdkConfigurationImpl();
                if (state == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) {
                    mSdkConfiguration.setConsentDialogState(OxSdkConfiguration.ConsentDialogState.APPLIES);
                } else if (state == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY) {
                    mSdkConfiguration.setConsentDialogState(OxSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY);
                } else {
                    mSdkConfiguration.setConsentDialogState(OxSdkConfiguration.ConsentDialogState.UNKNOWN);
                }

                // Each queued listener is called once. Clearing the list afterwards keeps a later
                // `initialize` from notifying them a second time.
                for (OnSdkInitializationListener initListener : mInitListeners) {
                    initListener.onInitializationComplete();
                }
                mInitListeners.clear();
            }

        });
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isSdkInitialed() {
        return mSdkInitialed;
    }

    public boolean isDebugEnabled() {
        return mDebugEnabled;
    }

    public String getSdkVersion() {
        return "OXSDK-Game-Android V1.0.0";
    }

    public void enableDebug(boolean enable) {
        mDebugEnabled = enable;
        AdLog.setDebugEnabled(enable);

        // Uses the stored application context, so `initialize` must have been called first.
        AppLovinSdk.getInstance(mContext).getSettings().setVerboseLogging(enable);
    }

    public AdEventCallback getAdEventCallback() {
        return mAdEventCallback;
    }

    public void setAdEventCallback(AdEventCallback adEventCallback) {
        mAdEventCallback = adEventCallback;
    }

    /**
     * 广告调试类
     *
     * @param activity Activity
     */
    public void showMediationDebugger(Activity activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

    public void setHasUserConsent(boolean hasUserConsent, Context context) {
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context);
    }

    /**
     * Null until the first SDK initialization callback has run.
     */
    public OxSdkConfigurationImpl getSdkConfiguration() {
        return mSdkConfiguration;
    }

    /**
     * 音量
     * @param context Context
     * @param mute boolean
     */
    public void setMute(Context context, boolean mute) {
        AppLovinSdk.getInstance(context).getSettings().setMuted(mute);
    }
}
