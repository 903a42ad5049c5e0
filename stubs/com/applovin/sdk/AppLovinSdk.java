// Stand-in for the AppLovin MAX SDK, written for this project; only the members the project calls.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.impl.sdk.k;

/**
 * Initialization contacts no server and always succeeds on a later main-looper turn;
 * setMediationProvider, setUserIdentifier and showMediationDebugger do nothing here, while the SDK
 * applies or opens them.
 */
public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final k coreSdk = new k(); // read by reflection in MaxSdkProvider.disableCoreTracking
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private final AppLovinTargetingData targetingData = new AppLovinTargetingData();
    private volatile boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    /** Completes on the main looper. */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        AppLovinSdk sdk = getInstance(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            sdk.initialized = true;
            if (listener != null) listener.onSdkInitialized(sdk.configuration);
        });
    }

    public boolean isInitialized() { return initialized; }
    public void setMediationProvider(String provider) { }
    public void setUserIdentifier(String id) { }
    public AppLovinSdkSettings getSettings() { return settings; }
    public AppLovinSdkConfiguration getConfiguration() { return configuration; }
    public AppLovinTargetingData getTargetingData() { return targetingData; }
    public void showMediationDebugger() { }
}
