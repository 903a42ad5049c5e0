// Stand-in for Google User Messaging Platform (UMP), written for this project; only the members the project calls.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    /** What Google's servers would decide; a test or example sets these. */
    public static int consentStatus = ConsentStatus.UNKNOWN;
    public static boolean consentFormAvailable;
    public static PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.UNKNOWN;

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int REQUIRED = 2;
    }

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener { void onConsentInfoUpdateSuccess(); }

    public interface OnConsentInfoUpdateFailureListener { void onConsentInfoUpdateFailure(FormError formError); }

    /** The update always succeeds, posted to the main looper. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(success::onConsentInfoUpdateSuccess);
    }

    public int getConsentStatus() { return consentStatus; }
    public boolean isConsentFormAvailable() { return consentFormAvailable; }
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() { return privacyOptionsRequirementStatus; }
}
