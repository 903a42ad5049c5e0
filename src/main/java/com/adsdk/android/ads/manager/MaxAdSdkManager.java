/*
 * Singleton that starts the AppLovin SDK with MAX as the mediation provider and reports completion
 * to queued listeners. initialize keeps the application context and answers immediately when
 * already initialized; otherwise it queues the listener and starts the SDK. The completion
 * callback sets mSdkInitialed, copies AppLovin's consent dialog state into the shared
 * configuration, then notifies and clears the queue. When the passed context is an Activity, it
 * also starts APS. The other methods forward debug, muting and consent settings to AppLovin.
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
import com.adsdk.core.ApsAdHelper;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.ArrayList;

public class MaxAdSdkManager implements BaseAdManager {
    private static final String TAG = "OxSDK";
    private static volatile MaxAdSdkManager instance = null;
    private Context mContext;
    /**
     * Volatile, so the completion callback's write is seen by callers of isSdkInitialed on other
     * threads.
     */
    private volatile boolean mSdkInitialed;
    private boolean mDebugEnabled = false;
    private final OxSdkConfigurationImpl mSdkConfiguration = new OxSdkConfigurationImpl();
    private final ArrayList<OnSdkInitializationListener> mInitListeners = new ArrayList<>();

    private MaxAdSdkManager() {
    }

    public static MaxAdSdkManager getInstance() {
        if (instance == null) {
            synchronized (MaxAdSdkManager.class) {
                if (instance == null) {
                    instance = new MaxAdSdkManager();
                }
            }
        }
        return instance;
    }

    public void initialize(@NonNull Context context, @Nullable OnSdkInitializationListener listener) {
        mContext = context.getApplicationContext();
        if (isSdkInitialed() && listener != null) {
            listener.onInitializationComplete();
            return;
        }

        String sdkPlatform = "MAX";
        Log.e(TAG, getSdkVersion() + " (" + sdkPlatform + ") is initializing...");
        mSdkInitialed = false;

        if (listener != null) {
            mInitListeners.add(listener);
        }

        // The provider is set on the SDK instance before initializeSdk so that it applies to this
        // initialization.
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(context, appLovinSdkConfiguration -> {
            mSdkInitialed = true;
            Log.e(TAG, getSdkVersion() + " (" + sdkPlatform + ") initialization completed.");
            // Maps the three AppLovin states onto the SDK's own enum; any other value, including a
            // null state, becomes UNKNOWN.
            AppLovinSdkConfiguration.ConsentDialogState consentDialogState = appLovinSdkConfiguration.getConsentDialogState();
            if (consentDialogState == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) {
                mSdkConfiguration.setConsentDialogState(OxSdkConfiguration.ConsentDialogState.APPLIES);
            } else if (consentDialogState == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY) {
                mSdkConfiguration.setConsentDialogState(OxSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY);
            } else {
                mSdkConfiguration.setConsentDialogState(OxSdkConfiguration.ConsentDialogState.UNKNOWN);
            }
            for (OnSdkInitializationListener initListener : mInitListeners) {
                initListener.onInitializationComplete();
            }
            mInitListeners.clear();
        });
        // APS starts only for an Activity context; initialize called with an application context
        // skips it.
        if (context instanceof Activity) {
            initApsSdk((Activity) context);
        }
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public boolean isSdkInitialed() {
        return mSdkInitialed;
    }

    @Override
    public void enableDebug(boolean enableDebug) {
        mDebugEnabled = enableDebug;
        // Uses the context stored by initialize, so initialize is expected to have run first.
        AppLovinSdk.getInstance(mContext).getSettings().setVerboseLogging(enableDebug);
    }

    @Override
    public void showMediationDebugger(Activity activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

    @Override
    public void setHasUserConsent(boolean hasUserConsent, Context context) {
        // Forwards the user's consent choice to AppLovin's privacy settings for the given context.
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context);
    }

    @Override
    public OxSdkConfigurationImpl getSdkConfiguration() {
        return mSdkConfiguration;
    }

    @Override
    public void setMute(Context context, boolean mute) {
        AppLovinSdk.getInstance(context).getSettings().setMuted(mute);
    }

    private void initApsSdk(Activity activity) {
        ApsAdHelper.initializeAps(activity);
    }

    @Override
    public boolean shouldShowConsentDialog() {
        // True only once the completion callback has stored APPLIES; before completion the
        // configuration holds its initial state.
        return getSdkConfiguration().getConsentDialogState() == OxSdkConfiguration.ConsentDialogState.APPLIES;
    }
}
