/*
 * Wraps Google Mobile Ads startup behind the AdSdkProvider interface as a lazily created
 * singleton. initialize stores the application context and answers at once if the provider is
 * already initialized; otherwise it queues the listener. It then finishes immediately when
 * MobileAds already reports itself ready, or else calls MobileAds.initialize and finishes in its
 * callback. Finishing sets initialized, notifies and clears the queued listeners, and resumes
 * ConsentManager.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.config.OxSdkConfiguration;
import com.adsdk.android.ads.config.OxSdkConfigurationImpl;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.ArrayList;
import java.util.Map;

public class AdMobSdkProvider implements AdSdkProvider {
    public static volatile AdMobSdkProvider instance;
    /**
     * Volatile, so a value set in the initialization callback is visible to callers of
     * isSdkInitialed on any thread.
     */
    public volatile boolean initialized;
    public boolean debugEnabled = false;
    public Context context;

    /**
     * Double-checked locking. The volatile instance lets the unlocked first check see a fully
     * built object, and the second check inside the lock stops two threads from each creating one.
     */
    public static AdMobSdkProvider getInstance() {
        if (instance == null) {
            synchronized (AdMobSdkProvider.class) {
                if (instance == null) {
                    instance = new AdMobSdkProvider();
                }
            }
        }
        return instance;
    }

    public final OxSdkConfigurationImpl configuration = new OxSdkConfigurationImpl();
    /**
     * Listeners waiting for initialization. initialize fills it, and it is cleared once completion
     * has notified each queued entry.
     */
    public final ArrayList<OnSdkInitializationListener> listeners = new ArrayList<>();

    @Override
    public void initialize(Context context, final OnSdkInitializationListener listener) {
        // The application context is kept instead of the passed one, so this singleton does not
        // hold on to an Activity.
        this.context = context.getApplicationContext();
        String platform = "AdMob";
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
        try {
            // If MobileAds was already started and its own adapter entry reports READY, completion
            // runs synchronously and MobileAds.initialize is skipped. Any exception during this
            // check falls through to a normal initialize.
            InitializationStatus initializationStatus = MobileAds.getInitializationStatus();
            if (initializationStatus != null) {
                AdapterStatus googleMobileAdsStatus = initializationStatus.getAdapterStatusMap().get("com.google.android.gms.ads.MobileAds");
                if (googleMobileAdsStatus != null && AdapterStatus.State.READY.equals(googleMobileAdsStatus.getInitializationState())) {
                    initialized = true;
                    Log.i("OxAdSdk", getSdkVersion() + " (" + platform + ") initialization completed.");
                    for (OnSdkInitializationListener sdkInitializationListener : listeners) {
                        if (sdkInitializationListener != null) {
                            sdkInitializationListener.onInitializationComplete();
                        }
                    }
                    listeners.clear();
                    ConsentManager.INSTANCE.onResume(context);
                    return;
                }
            }
        } catch (Exception e) {

        }

        MobileAds.initialize(context, (InitializationStatus initializationStatus) -> {
            initialized = true;
            Log.i("OxAdSdk", getSdkVersion() + " (" + platform + ") initialization completed.");
            // Each adapter's description, latency and state are logged only when enableDebug(true)
            // was called before the callback fires.
            if (debugEnabled) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapter : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapter);
                    if (status != null) {
                        Log.d("OxAdSdk", String.format(
                                "Adapter name: %s, Description: %s, Latency: %d, Sate: %s",
                                adapter, status.getDescription(), status.getLatency(), status.getInitializationState()));
                    }
                }
            }


            for (OnSdkInitializationListener sdkInitializationListener : listeners) {
                if (sdkInitializationListener != null) {
                    sdkInitializationListener.onInitializationComplete();
                }
            }
            listeners.clear();
            ConsentManager.INSTANCE.onResume(context);
        });
    }

    @Override
    public boolean isSdkInitialed() {
        return initialized;
    }

    @Override
    public void enableDebug(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    @Override
    public void showMediationDebugger(Activity context) {
        MobileAds.openAdInspector(context, adInspectorError -> {
        });
    }

    @Override
    public void setHasUserConsent(boolean hasUserConsent, Context context) {
    }

    @Override
    public OxSdkConfigurationImpl getSdkConfiguration() {
        return this.configuration;
    }

    @Override
    public void setMute(Context context, boolean muted) {
        try {
            // Any Throwable from MobileAds is logged as a warning instead of reaching the caller.
            MobileAds.setAppMuted(muted);
        } catch (Throwable e) {
            AdLog.logWarning("Admob setMute error : " + e.getMessage());
        }
    }

    @Override
    public boolean shouldShowConsentDialog() {
        // True only when the shared configuration's consent dialog state is APPLIES; UNKNOWN and
        // DOES_NOT_APPLY both give false.
        return getSdkConfiguration().getConsentDialogState() == OxSdkConfiguration.ConsentDialogState.APPLIES;
    }
}
