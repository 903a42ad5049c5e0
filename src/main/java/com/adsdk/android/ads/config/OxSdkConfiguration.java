package com.adsdk.android.ads.config;

/**
 * The SDK configuration known after initialization.
 */
public interface OxSdkConfiguration {

    enum ConsentDialogState {
        UNKNOWN,
        APPLIES,
        DOES_NOT_APPLY
    }

    ConsentDialogState getConsentDialogState();
}
