/*
 * Acts as a process-wide singleton front for two interchangeable mediation providers, choosing MAX
 * or AdMob from an integer platform code and recording that choice through MediationPlatformStore.
 * Most provider-facing calls are forwarded to the chosen provider and skipped without notice while
 * none has been chosen, so initialize or switchMediationPlatform must run first for them to reach
 * it. Flags such as debug, mute and the logging switches live here and are readable at any time,
 * but a value set before a provider is chosen is not pushed to that provider later. An optional
 * AdEventCallback is stored for other code to fetch.
 */
package com.adsdk.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.constants.OxRemoteConfigKeys;
import com.adsdk.android.ads.constants.Platform;
import com.adsdk.core.AdLogger;
import com.adsdk.core.LtvTracker;
import com.adsdk.core.KeywordsManager;
import com.adsdk.core.AdMobSdkProvider;
import com.adsdk.core.MaxSdkProvider;
import com.adsdk.core.AdLog;
import com.adsdk.core.AppUtils;
import com.adsdk.core.AdSdkProvider;
import com.adsdk.core.LevelProvider;
import com.adsdk.core.RemoteConfigManager;
import com.adsdk.core.ConsentManager;
import com.adsdk.core.AdViewConfigurator;
import com.adsdk.core.MediationPlatformStore;
import com.adsdk.android.ads.config.OxSdkConfigurationImpl;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.amazon.device.ads.AdRegistration;
import com.mobilefuse.sdk.MobileFuseSettings;

public class OxAdSdkManager implements AdSdkProvider {
    private static final String TAG = "AdSdkManager";
    private boolean mDebugEnabled = false;
    private boolean isLogTaEvent = false;
    /**
     * Whether to log ad impressions by Firebase
     */
    private boolean isLogFirebaseAdImpressionEvent = true;
    /**
     * Whether to mute the ad
     */
    private boolean isAdMute = false;
    /**
     * Null until initialize or switchMediationPlatform picks a provider; every null check in this
     * class depends on that.
     */
    private AdSdkProvider mAdManager;
    private Context mContext;
    /**
     * Only written and read by its own setter and getter; it is separate from the platform held by
     * MediationPlatformStore.
     */
    private int mDefaultMediationPlatform = 0;
    private AdEventCallback mAdEventCallback;
    // 单例
    private static volatile OxAdSdkManager instance;
    // 私有构造
    private OxAdSdkManager() {
    }

    // 获取单例实例
    public static OxAdSdkManager getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first read see a
        // fully built instance, and the second check inside the lock stops two threads that both
        // saw null from creating two managers.
        if (instance == null) {
            synchronized (OxAdSdkManager.class) {
                if (instance == null) {
                    instance = new OxAdSdkManager();
                }
            }
        }
        return instance;
    }

    private void handleWebView(Context context) {
        // From Android 9, WebView data directories cannot be shared between processes, so each
        // process whose name differs from the package name, meaning every process but the main
        // one, gets its own suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String process = AppUtils.getProcessName();
            if (!context.getPackageName().equals(process)) {
                WebView.setDataDirectorySuffix(process);
            }
        }
    }

    private void enableApsDebug(boolean debugEnable) {
        AdRegistration.enableLogging(debugEnable);
        AdRegistration.enableTesting(debugEnable);
    }

    @Override
    public void initialize(@NonNull Context context, @Nullable OnSdkInitializationListener onComplete) {
        // Uses whatever platform MediationPlatformStore currently holds for this context.
        int mediationPlatform = getMediationPlatform(context);

        initialize(context, mediationPlatform, onComplete);
    }

    /**
     * Custom Initialization Configuration
     * @param context Android Context
     * @param mediationPlatform Switch ad mediation platform
     * @param onComplete Initialization completion callback
     */
    public void initialize(@NonNull Context context, final int mediationPlatform, @Nullable OnSdkInitializationListener onComplete) {
        // The application context is kept so the singleton does not hold on to an activity.
        mContext = context.getApplicationContext();

        // Initialize SDK based on mediation platform type
        if (mediationPlatform == Platform.MAX) {
            mAdManager = MaxSdkProvider.getInstance();
        } else if (mediationPlatform == Platform.ADMOB) {
            mAdManager = AdMobSdkProvider.getInstance();
        } else {
            // An unknown code throws before the platform is stored, though mContext has already
            // been replaced.
            throw new IllegalArgumentException("Unknown Platform");
        }
        // Stored before the initialized check, so even a repeated call records the platform it was
        // given.
        MediationPlatformStore.setMediationPlatform(context, mediationPlatform);
        // When the chosen provider is already up, the callback fires at once and the WebView,
        // view, level and keyword setup below is skipped, so that setup runs only on the first
        // initialize that finds the provider not yet started.
        if (isSdkInitialed()) {
            if (onComplete != null) {
                onComplete.onInitializationComplete();
            }
            return;
        }
        handleWebView(mContext);
        // Initialize mediation platform SDK
        mAdManager.initialize(context, onComplete);

        // Initialize ad configuration
        AdViewConfigurator.configure(context);

        // Initialize level information
        LevelProvider.getInstance().initialize(context);

        // Initialize interest management
        KeywordsManager.getInstance().initialize(context);
    }

    public void onRemoteConfigFetchCompleted() {
        OxRemoteConfigHelper.saveGdprTool();
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public boolean isSdkInitialed() {
        // False while no provider is chosen, otherwise whatever the chosen provider reports.
        return mAdManager != null && mAdManager.isSdkInitialed();
    }

    public boolean isDebugEnabled() {
        return mDebugEnabled;
    }

    public boolean isLogTaEvent() {
        return isLogTaEvent;
    }

    /**
     * Set whether to log TA sdk
     */
    public void setIsLogTaEvent(boolean logTaEvent) {
        isLogTaEvent = logTaEvent;
    }

    public boolean isLogFirebaseAdImpressionEvent() {
        return isLogFirebaseAdImpressionEvent;
    }

    /**
     * Set whether to log ad impressions by Firebase
     */
    public void setIsLogFirebaseAdImpressionEvent(boolean logFirebaseAdImpressionEvent) {
        isLogFirebaseAdImpressionEvent = logFirebaseAdImpressionEvent;
    }

    @Override
    public void enableDebug(boolean enable) {
        // The local flag and AdLog change even before initialization; the provider only hears of
        // it if one exists at this moment.
        mDebugEnabled = enable;
        AdLog.setDebugEnabled(mDebugEnabled);
        if (mAdManager != null) {
            mAdManager.enableDebug(enable);
        }
        enableApsDebug(enable);
        MobileFuseSettings.setTestMode(enable);
    }

    public AdEventCallback getAdEventCallback() {
        return mAdEventCallback;
    }

    public void setAdEventCallback(AdEventCallback cb) {
        mAdEventCallback = cb;
    }

    @Override
    public void showMediationDebugger(Activity activity) {
        if (mAdManager != null) {
            mAdManager.showMediationDebugger(activity);
        }
    }

    @Override
    public void setHasUserConsent(boolean hasUserConsent, @NonNull Context context) {
        if (mAdManager != null) {
            mAdManager.setHasUserConsent(hasUserConsent, context);
        }

        // ConsentManager is updated whether or not a provider exists.
        ConsentManager.applyConsent(context, hasUserConsent);
    }

    @Override
    public OxSdkConfigurationImpl getSdkConfiguration() {
        if (mAdManager == null) {
            // Before a provider exists, a new default configuration is returned instead of null.
            return new OxSdkConfigurationImpl();
        }

        return mAdManager.getSdkConfiguration();
    }

    @Override
    public void setMute(Context context, boolean muted) {
        // Kept here even without a provider, so getMute always returns the last requested value.
        this.isAdMute = muted;
        if (mAdManager != null) {
            mAdManager.setMute(context, muted);
        }
    }

    public boolean getMute() {
        return this.isAdMute;
    }

    /**
     * Set the default mediation platform
     *
     * @param   mediationPlatform   The default mediation platform for the business
     */
    public void setDefaultMediationPlatform(int mediationPlatform) {
        mDefaultMediationPlatform = mediationPlatform;
    }

    /**
     * Get the default mediation platform for the business
     */
    public int getDefaultMediationPlatform() {
        return this.mDefaultMediationPlatform;
    }

    /**
     * Get the ad mediation platform type
     */
    public int getMediationPlatform(Context context) {
        return MediationPlatformStore.getMediationPlatform(context);
    }

    /**
     * Switch ad mediation platform type, can be switched after initializing the SDK
     */
    public void switchMediationPlatform(Context context, final int mediationPlatform, @Nullable OnSdkInitializationListener onComplete) {
        mContext = context.getApplicationContext();

        // Initialize SDK based on mediation platform type
        if (mediationPlatform == Platform.MAX) {
            mAdManager = MaxSdkProvider.getInstance();
        } else if (mediationPlatform == Platform.ADMOB) {
            mAdManager = AdMobSdkProvider.getInstance();
        } else {
            throw new IllegalArgumentException("Unknown Platform");
        }
        // Read after mAdManager already points at the new provider, so the checks below test
        // whether that provider, not the previous one, is initialized.
        int oldMediationPlatform = getMediationPlatform(context);
        // With the same platform already initialized, onComplete fires without a second initialize.
        if (mediationPlatform == oldMediationPlatform && isSdkInitialed()) {
            if (onComplete != null) {
                onComplete.onInitializationComplete();
            }
            return;
        }
        // Example: stored MAX, switching to ADMOB. ADMOB is stored; if AdMob was initialized
        // earlier in this process the callback fires immediately, otherwise control falls through
        // to AdMob's initialize. The same platform with an uninitialized provider also falls
        // through. Unlike initialize, this path never runs the WebView, view, level or keyword
        // setup.
        if (mediationPlatform != oldMediationPlatform) {
            MediationPlatformStore.setMediationPlatform(context, mediationPlatform);
            if (isSdkInitialed()) {
                if (onComplete != null) {
                    onComplete.onInitializationComplete();
                }
                return;
            }
        }

        // Initialize mediation platform SDK
        mAdManager.initialize(context, onComplete);
    }

    public int switchMediationPlatformByRemoteConfig(Context context, OnSdkInitializationListener onComplete) {
        // Any remote value other than ADMOB resolves to MAX, and a missing key defaults to MAX, so
        // only an explicit ADMOB selects AdMob.
        int mediationPlatform = (RemoteConfigManager.getInstance().getConfig().getInt(OxRemoteConfigKeys.CONFIG_MEDIATION_PLATFORM, Platform.MAX) == Platform.ADMOB) ? Platform.ADMOB : Platform.MAX;
        switchMediationPlatform(context, mediationPlatform, onComplete);

        // Returns the platform that was requested, whichever branch switchMediationPlatform took.
        return mediationPlatform;
    }

    @Override
    public boolean shouldShowConsentDialog() {
        // False when no provider is chosen.
        return mAdManager != null && mAdManager.shouldShowConsentDialog();
    }

    @Override
    public void setGameLevel(Context context, int level) {
        if (mAdManager != null) {
            mAdManager.setGameLevel(context, level);
        }
        // The level is recorded in LevelProvider even when no provider is chosen.
        LevelProvider.getInstance().setLevel(level);
    }

    public int getFrequencyOfEvent(int event) {
        // Reads AdLogger directly, without going through the chosen provider.
        return AdLogger.getFrequency(event);
    }

    public double getLtAdValue() {
        return LtvTracker.getAdValue();
    }

    @Override
    public void setUserId(Context context, String userId) {
        if (mAdManager != null) {
            // Dropped when no provider exists; nothing here keeps the value to apply later.
            mAdManager.setUserId(context, userId);
        }
    }

    @Override
    public void setExtraParameter(Context context, String extraParameterKey, String extraParameterValue) {
        if (mAdManager != null) {
            // Same as setUserId: ignored until a provider is chosen.
            mAdManager.setExtraParameter(context, extraParameterKey, extraParameterValue);
        }
    }

    public void trackEvent(@NonNull String event, @Nullable Bundle params) {
        AdLogger.logEvent(event, params);
    }
}
