/*
 * Wraps UMP's ConsentInformation. start requests a consent info update and, on success or failure
 * alike, reports whether privacy options are required. showConsentDialog chooses between the
 * privacy options form and the consent form. One Bundle is reused for every AdLogger event, so
 * keys put by one step (subject_to_gdpr, force_to_show, will_show) ride along on later events.
 * start must run before isSubjectToGdpr or showConsentDialog, because both read the
 * consentInformation it sets.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.adsdk.android.ads.gdpr.ConsentCheckResultListener;
import com.adsdk.android.ads.gdpr.ConsentDialogDismissCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Consent provider over Google's User Messaging Platform. The listener gets one result, when the
 * consent information update of start finishes.
 */
public class UmpConsentProvider implements ConsentProvider {

    /**
     * Null until start runs.
     */
    private ConsentInformation consentInformation;
    /**
     * Shared, mutable log payload that gathers keys over the provider's life and is never cleared.
     */
    private final Bundle consentBundle = new Bundle();

    public UmpConsentProvider() {
        consentBundle.putString("platform", "ump");
    }

    @Override
    public void start(Activity activity, ConsentCheckResultListener listener) {
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        AdLogger.logEvent("adsdk_consent_init", consentBundle);
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // A failed update still reports what the consent information holds.
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> onCheckFinished(listener),
                formError -> onCheckFinished(listener));
    }

    private void onCheckFinished(ConsentCheckResultListener listener) {
        // Read once so the listener and the logged event carry the same value.
        boolean subjectToGdpr = isSubjectToGdpr();
        if (listener != null) {
            listener.onConsentCheckResult(subjectToGdpr);
        }
        consentBundle.putBoolean("subject_to_gdpr", subjectToGdpr);
        AdLogger.logEvent("adsdk_consent_init_finish", consentBundle);
    }

    @Override
    public void onResume(Context context) {
    }

    @Override
    public boolean isSubjectToGdpr() {
        // GDPR status comes from the privacy options requirement, not the consent status, so
        // UNKNOWN and NOT_REQUIRED both give false.
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    @Override
    public void resetConsentState(boolean showDialog) {
    }

    /**
     * forceShow opens the privacy options form; otherwise the consent form shows only while
     * consent is required and a form is available.
     */
    @Override
    public boolean showConsentDialog(Activity activity, boolean forceShow, ConsentDialogDismissCallback dismissCallback) {
        boolean willShow;
        if (forceShow) {
            willShow = isSubjectToGdpr();
            if (willShow) {
                // The lambda ignores formError, so the dismiss callback runs whether or not the
                // form reported an error.
                UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> onDismissed(dismissCallback));
            }
        } else {
            willShow = consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED
                    && consentInformation.isConsentFormAvailable();
            if (willShow) {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> onDismissed(dismissCallback));
            }
        }
        // Logged after the decision, so the event records whether a form was actually requested.
        consentBundle.putBoolean("force_to_show", forceShow);
        consentBundle.putBoolean("will_show", willShow);
        AdLogger.logEvent("adsdk_consent_show_dialog", consentBundle);
        return willShow;
    }

    private void onDismissed(ConsentDialogDismissCallback dismissCallback) {
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
        AdLogger.logEvent("adsdk_consent_dialog_dismissed", consentBundle);
    }
}
