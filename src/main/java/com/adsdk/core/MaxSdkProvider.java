/*
 * Implements AdSdkProvider on AppLovin MAX as a lazily created singleton. initialize stores the
 * application context, answers at once if already done, and otherwise queues the listener, selects
 * max mediation and starts AppLovinSdk.initializeSdk. Its callback applies the disabled ad unit
 * ids, marks the provider initialized, copies AppLovin's consent dialog state into the shared
 * configuration, notifies and clears the queued listeners, and resumes ConsentManager. APS setup
 * starts right after the initializeSdk call when the context is an Activity.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.config.OxSdkConfiguration;
import com.adsdk.android.ads.config.OxSdkConfigurationImpl;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MaxSdkProvider implements AdSdkProvider {
    public static volatile MaxSdkProvider instance;
    /**
     * Volatile, so a value set in the AppLovin callback is visible to callers of isSdkInitialed on
     * any thread.
     */
    public volatile boolean initialized;
    public Context context;
    public boolean debugEnabled = false;

    /**
     * Double-checked locking on a volatile field, so at most one instance is created even when
     * threads race.
     */
    public static MaxSdkProvider getInstance() {
        if (instance == null) {
            synchronized (MaxSdkProvider.class) {
                if (instance == null) {
                    instance = new MaxSdkProvider();
                }
            }
        }
        return instance;
    }

    public final OxSdkConfigurationImpl configuration = new OxSdkConfigurationImpl();
    /**
     * Listeners waiting for initialization, notified once each and then cleared in the callback.
     */
    public final ArrayList<OnSdkInitializationListener> listeners = new ArrayList<>();

    @Override
    public void initialize(Context context, OnSdkInitializationListener listener) {
        // The application context is kept so this singleton does not hold on to an Activity;
        // applyDisabledAdUnitIds and enableDebug read it.
        this.context = context.getApplicationContext();
        String platform = "MAX";
        if (isSdkInitialed()) {
            if (listener != null) {
                listener.onInitializationComplete();
            }
            return;
        }
        Log.i("OxAdSdk", getSdkVersion() + " (" + platform + ") is initializing...");
        initialized = false;
        if (listener != null) {
            listeners.add(listener);
        }
        AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        sdk.setMediationProvider("max");
        AppLovinSdk.initializeSdk(context, configuration -> {
            // The ids are applied before the volatile initialized write, so any thread that sees
            // isSdkInitialed return true also sees the extra parameter set.
            applyDisabledAdUnitIds();
            initialized = true;
            Log.i("OxAdSdk", getSdkVersion() + " (" + platform + ") initialization completed.");
            // AppLovin's three states map onto the SDK's own enum, and any other value, null
            // included, becomes UNKNOWN.
            AppLovinSdkConfiguration.ConsentDialogState state = configuration.getConsentDialogState();
            if (state == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) {
                this.configuration.setConsentDialogState(OxSdkConfiguration.ConsentDialogState.APPLIES);
            } else if (state == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY) {
                this.configuration.setConsentDialogState(OxSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY);
            } else {
                this.configuration.setConsentDialogState(OxSdkConfiguration.ConsentDialogState.UNKNOWN);
            }
            for (OnSdkInitializationListener sdkInitializationListener : listeners) {
                if (sdkInitializationListener != null) {
                    sdkInitializationListener.onInitializationComplete();
                }
            }
            listeners.clear();
            ConsentManager.INSTANCE.onResume(context);
        });

        // init APS
        if (context instanceof Activity) {
            initAps((Activity) context);
        }
    }

    /**
     * Passes the ad unit ids listed under "ox.cache.disabled.ids" to AppLovin as an extra parameter.
     */
    public final void applyDisabledAdUnitIds() {
        String ids = AppUtils.getMetaString(context, "ox.cache.disabled.ids");
        // An absent or empty meta value leaves AppLovin settings untouched; otherwise the string
        // is passed on as is.
        if (TextUtils.isEmpty(ids)) {
            return;
        }

        AppLovinSdkSettings setting = AppLovinSdk.getInstance(context).getSettings();
        if (setting != null) {
            setting.setExtraParameter("disable_b2b_ad_unit_ids", ids);
        }
    }

    @Override
    public boolean isSdkInitialed() {
        return initialized;
    }

    @Override
    public void enableDebug(boolean debug) {
        this.debugEnabled = debug;
        // This reads the context stored by initialize, so initialize must run first.
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(context).getSettings();
        settings.setVerboseLogging(debug);
    }

    @Override
    public void showMediationDebugger(Activity activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

    @Override
    public void setHasUserConsent(boolean hasUserConsent, Context context) {
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context);
    }

    @Override
    public OxSdkConfigurationImpl getSdkConfiguration() {
        return configuration;
    }

    @Override
    public void setMute(Context context, boolean muted) {
        AppLovinSdk.getInstance(context).getSettings().setMuted(muted);
    }

    @Override
    public boolean shouldShowConsentDialog() {
        return getSdkConfiguration().getConsentDialogState() == OxSdkConfiguration.ConsentDialogState.APPLIES;
    }

    @Override
    public void setGameLevel(Context context, int level) {
        // Only levels at or above the remote-config threshold mark a deep user, and the flag is
        // never cleared here. Example: with a threshold of 10, level 9 is ignored and level 10
        // sets it.
        int depthUserLevel = OxRemoteConfigHelper.getDepthUserLevel();
        if (level < depthUserLevel) {
            return;
        }
        KeywordsManager.getInstance().setDeepUser(true);
    }

    @Override
    public void setUserId(Context context, String id) {
        AppLovinSdk.getInstance(context).setUserIdentifier(id);
    }

    @Override
    public void setExtraParameter(Context context, String key, String value) {
        AppLovinSdkSettings setting = AppLovinSdk.getInstance(context).getSettings();
        // A null settings object makes this a no-op.
        if (setting != null) {
            setting.setExtraParameter(key, value);
        }
    }

    public final void initAps(Activity activity) {
        ApsAdHelper.initializeAps(activity);
    }

    // Reaches the internal AppLovin core SDK through reflection and switches off one of its flags.
    public static void disableCoreTracking(Context context) {
        // Reads the private coreSdk field through reflection and makes the call only when the
        // object is of the expected internal type. A missing field or denied access is rethrown as
        // an unchecked exception.
        try {
            AppLovinSdk sdk = AppLovinSdk.getInstance(context);
            Class<?> sdkClass = sdk.getClass();
            Field coreSdkField = sdkClass.getDeclaredField("coreSdk");
            coreSdkField.setAccessible(true);
            Object coreSdk = coreSdkField.get(sdk);
            if (coreSdk instanceof com.applovin.impl.sdk.k) {
                ((com.applovin.impl.sdk.k) coreSdk).E().a(false);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
