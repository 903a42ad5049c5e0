// Stand-in for Google User Messaging Platform (UMP), written for this project; only the members the project calls.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener { void onConsentFormDismissed(FormError formError); }
}
