package com.adsdk.android.ads.base;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.android.ads.OnSdkInitializationListener;
import com.adsdk.android.ads.config.OxSdkConfigurationImpl;

/**
 * PackageName: com.adsdk.android.ads.base
 * Description: Basic Manager of the OXSDK
 */
public interface BaseAdManager {

    /**
     * Return the version of the SDK.
     *
     * @return the SDK version code
     */
    default String getSdkVersion() {
        // The version text is fixed here, so every implementation that doesn't override this
        // method reports exactly this string, whatever build it ships in. Any change in the
        // version must be made in this literal.
        return "OXSDK-Game-Android V1.0.1";
    }

    /**
     * Initializes the ox sdk.
     */
    void initialize(@NonNull Context context, @Nullable OnSdkInitializationListener listener);

    /**
     * Should show consent dialog.
     *
     * @return true, if consent dialog should be showed
     */
    boolean shouldShowConsentDialog();

    /**
     * Whether the SDK is initialized.
     *
     * @return true, if the SDK is initialized
     */
    boolean isSdkInitialed();

    /**
     * Enable debug.
     *
     * @param isDebug true, if debug
     */
    void enableDebug(boolean isDebug);

    /**
     * Show mediation debugger.
     */
    void showMediationDebugger(Activity activity);

    /**
     * Set has user consent.
     *
     * @param hasUserConsent true, has user consent
     */
    void setHasUserConsent(boolean hasUserConsent, Context context);

    /**
     * Sets mute.
     *
     * @param mute the mute
     */
    void setMute(Context context, boolean mute);

    /**
     * Gets sdk configuration.
     *
     * @return the sdk configuration
     */
    OxSdkConfigurationImpl getSdkConfiguration();
}
