// Stand-in for the AppLovin MAX SDK, written for this project; only the members the project calls.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    /** What the network would decide; a test or example sets these. */
    public static ConsentDialogState dialogState = ConsentDialogState.UNKNOWN;
    public static String country = "";

    public enum ConsentDialogState { UNKNOWN, APPLIES, DOES_NOT_APPLY }

    public ConsentDialogState getConsentDialogState() { return dialogState; }
    public String getCountryCode() { return country; }
}
