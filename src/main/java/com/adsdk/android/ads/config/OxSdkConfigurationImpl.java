/*
 * Holds the consent dialog state as a plain mutable value; it reads UNKNOWN until
 * setConsentDialogState stores another.
 */
package com.adsdk.android.ads.config;

public class OxSdkConfigurationImpl implements OxSdkConfiguration {
    private ConsentDialogState mConsentDialogState = ConsentDialogState.UNKNOWN;

    @Override
    public ConsentDialogState getConsentDialogState() {
        return mConsentDialogState;
    }

    /**
     * Stores the value as given, so passing null makes getConsentDialogState return null.
     */
    public void setConsentDialogState(ConsentDialogState consentDialogState) {
        mConsentDialogState = consentDialogState;
    }
}
