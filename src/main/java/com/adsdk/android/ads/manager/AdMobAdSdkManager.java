/*
 * Singleton that starts the Google Mobile Ads SDK for the app and tells queued listeners when it
 * is ready. initialize stores the application context and answers at once if a previous run
 * already finished; otherwise it queues the listener. It then asks MobileAds for the current
 * status. If the main MobileAds adapter already reports READY, it completes without a new
 * initialization; otherwise it calls MobileAds.initialize and completes in that callback.
 * Completion sets mSdkInitialed, notifies every queued listener and clears the queue.
 */
package com.adsdk.android.ads.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.base.BaseAdManager;
import com.adsdk.android.ads.config.OxSdkConfiguration;
import com.adsdk.android.ads.config.OxSdkConfigurationImpl;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.ArrayList;
import java.util.Map;

public class AdMobAdSdkManager implements BaseAdManager {
    private static final String TAG = "OxSDK";
    /**
     * Double-checked locking: volatile makes the instance written inside the lock visible to
     * threads that read it outside the lock.
     */
    private static volatile AdMobAdSdkManager instance = null;
    private volatile boolean mSdkInitialed;
    private Context mContext;

    private boolean mDebugEnabled = false;
    private final OxSdkConfigurationImpl mSdkConfiguration = new OxSdkConfigurationImpl();
    /**
     * Listeners waiting for the current initialization; each is called once and then removed when
     * initialization completes.
     */
    private final ArrayList<OnSdkInitializationListener> mInitListeners = new ArrayList<>();

    private AdMobAdSdkManager() {

    }

    public static AdMobAdSdkManager getInstance() {
        if (instance == null) {
            synchronized (AdMobAdSdkManager.class) {
                if (instance == null) {
                    instance = new AdMobAdSdkManager();
                }
            }
        }
        return instance;
    }

    public void initialize(@NonNull Context context, @Nullable OnSdkInitializationListener listener) {
        // Only the application context is kept, so a passed Activity is not held by this
        // long-lived singleton.
        mContext = context.getApplicationContext();
        // With a null listener the early return is skipped, and initialization runs again even
        // when it has already completed.
        if (isSdkInitialed() && listener != null) {
            listener.onInitializationComplete();
            return;
        }
        String sdkPlatform = "AdMob";
        Log.e(TAG, getSdkVersion() + " (" + sdkPlatform + ") is initializing...");
        mSdkInitialed = false;

        if (listener != null) {
            mInitListeners.add(listener);
        }

        try {
            // Any exception from this status probe is swallowed, and control falls through to
            // MobileAds.initialize.
            InitializationStatus initializationStatus = MobileAds.getInitializationStatus();
            if (initializationStatus != null) {
                AdapterStatus googleAdsStatus = initializationStatus.getAdapterStatusMap().get("com.google.android.gms.ads.MobileAds");
                AdapterStatus.State state = googleAdsStatus != null ? googleAdsStatus.getInitializationState() : null;
                // A missing MobileAds entry gives a null state, and any state other than READY
                // also falls through to a full initialization.
                if (AdapterStatus.State.READY == state) {
                    mSdkInitialed = true;
                    Log.e(TAG, getSdkVersion() + " (" + sdkPlatform + ") initialization completed.");
                    for (OnSdkInitializationListener initListener : mInitListeners) {
                        initListener.onInitializationComplete();
                    }
                    mInitListeners.clear();
                    return;
                }
            }
        } catch (Exception ignore) {
        }

        // Listeners queued by overlapping calls are all notified by whichever completion callback
        // runs first; later callbacks find the list empty.
        MobileAds.initialize(context, initializationStatus -> {
            mSdkInitialed = true;
            Log.e(TAG, getSdkVersion() + " (" + sdkPlatform + ") initialization completed.");
            // Per-adapter description, latency and state are logged only when enableDebug(true)
            // was called before completion.
            if (mDebugEnabled) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    if (status != null) {
                        Log.d(TAG, String.format("Adapter name: %s, Description: %s, Latency: %d, Sate: %s",
                                adapterClass, status.getDescription(), status.getLatency(), status.getInitializationState()));
                    }
                }
            }
            for (OnSdkInitializationListener initListener : mInitListeners) {
                initListener.onInitializationComplete();
            }
            mInitListeners.clear();
        });
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isSdkInitialed() {
        return mSdkInitialed;
    }

    public void enableDebug(boolean enableAdNetworkDebug) {
        mDebugEnabled = enableAdNetworkDebug;
    }

    @Override
    public void showMediationDebugger(Activity activity) {

    }

    @Override
    public void setHasUserConsent(boolean hasUserConsent, Context context) {

    }

    public OxSdkConfigurationImpl getSdkConfiguration() {
        return mSdkConfiguration;
    }

    @Override
    public void setMute(Context context, boolean mute) {

    }

    @Override
    public boolean shouldShowConsentDialog() {
        // Nothing in this class writes the consent state, so this is true only if other code set
        // APPLIES on the object returned by getSdkConfiguration.
        return getSdkConfiguration().getConsentDialogState() == OxSdkConfiguration.ConsentDialogState.APPLIES;
    }
}
