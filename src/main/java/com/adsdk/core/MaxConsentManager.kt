/*
 * Consent provider backed by AppLovin MAX. start records the application context and listener;
 * when either the MAX or the AdMob SDK provider is already initialized, it runs onResume at once,
 * otherwise the result waits for a later onResume. onResume delivers the GDPR result once,
 * initializes the SDK when GDPR applies and logs completion. showConsentDialog asks the dialog
 * helper to show either the initial dialog or a pending one. Every logged event shares one Bundle,
 * so keys written for one event are still present in later ones.
 */
package com.adsdk.core

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.adsdk.android.ads.constants.Platform
import com.adsdk.android.ads.gdpr.ConsentCheckResultListener
import com.adsdk.android.ads.gdpr.ConsentDialogDismissCallback
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration

class MaxConsentManager() : ConsentProvider {
    companion object {
        private const val TAG = "MaxConsentManager"
    }

    /**
     * Application context stored by start. While it is null, isSubjectToGdpr returns false and
     * resetConsentState does nothing.
     */
    private var context: Context? = null

    /**
     * Cleared after its first result, so onResume reports at most once per start.
     */
    private var consentListener: ConsentCheckResultListener? = null

    private val consentBundle = Bundle().apply {
        putString("platform", "max")
    }

    override fun start(
        activity: Activity,
        listener: ConsentCheckResultListener?,
    ) {
        context = activity.applicationContext

        logConsentInit(activity)

        consentListener = listener

        // If neither SDK is ready yet, no result is delivered here; it comes from a later onResume
        // call.
        if (MaxSdkProvider.getInstance().isSdkInitialed() || AdMobSdkProvider.getInstance()
                .isSdkInitialed()
        ) {
            onResume(activity)
        }
    }

    override fun onResume(context: Context) {
        // Runs only while a listener is pending, so repeated onResume calls after the first result
        // do nothing.
        consentListener?.let {
            val subjectToGDPR = isSubjectToGdpr()
            consentListener?.onConsentCheckResult(subjectToGDPR)
            consentListener = null
            // Initialize the SDK when the user is subject to GDPR.
            if (subjectToGDPR) {
                SdkInitHelper.initialize(context)
            }

            logConsentInitFinish(context, subjectToGDPR)
        }
    }

    /**
     * True only when the mediation platform is MAX and AppLovin's configuration says the consent
     * dialog applies. A missing configuration compares unequal and gives false.
     */
    override fun isSubjectToGdpr(): Boolean {
        val appContext = context ?: return false

        var subjectToGdpr = false
        val mediationPlatform = ConsentStatusHelper.getMediationPlatform(appContext)
        if (mediationPlatform == Platform.MAX) {
            // The check still proceeds when AppLovin is not yet initialized; it only logs a
            // warning.
            if (!AppLovinSdk.getInstance(appContext).isInitialized) {
                AdLog.logWarningTagged(
                    TAG,
                    "Checking gdpr subject before consent initialized"
                )
            }
            subjectToGdpr =
                AppLovinSdk.getInstance(appContext).configuration?.consentDialogState == AppLovinSdkConfiguration.ConsentDialogState.APPLIES
        }
        return subjectToGdpr
    }

    override fun resetConsentState(showDialog: Boolean) {
        context?.let {
            ConsentDialogHelper.getInstance(it).setShowDialog(false)
        }
    }

    override fun showConsentDialog(
        activity: Activity,
        forceShow: Boolean,
        dismissCallback: ConsentDialogDismissCallback?
    ): Boolean {
        val subjectToGdpr = isSubjectToGdpr()
        AdLog.logDebug("DemoKit isShowDialog = ${ConsentDialogHelper.getInstance(activity).isShowDialog}")
        // No dialog is started when the user is not subject to GDPR or the helper already reports
        // isShowDialog. In both cases the method returns false without logging.
        if (subjectToGdpr && !ConsentDialogHelper.getInstance(activity).isShowDialog) {
            AdLog.logDebug("DemoKit isShowDialog == ")
            ConsentDialogHelper.getInstance(activity).setForceShow(forceShow)
            AdLog.logDebug("DemoKit isShowDialog == ")
            ConsentDialogHelper.getInstance(activity).setForceShow(forceShow)
            var willShowDialog = false
            // Forcing shows the initial dialog unconditionally. Otherwise a dialog is shown only
            // when the helper has one pending, and that answer becomes the return value.
            if (forceShow) {
                willShowDialog = true
                ConsentDialogHelper.getInstance(activity).showInitDialog(activity) {
                    dismissCallback?.onDismiss()
                    logConsentDismissed(activity)
                }
            } else {
                willShowDialog =
                    ConsentDialogHelper.getInstance(activity).hasDialogToShow()
                if (willShowDialog) {
                    ConsentDialogHelper.getInstance(activity).showDialog(activity) {
                        dismissCallback?.onDismiss()
                        logConsentDismissed(activity)
                    }
                }
            }

            logConsentShowDialog(activity, forceShow, willShowDialog)

            return willShowDialog
        } else {
            return false
        }
    }

    /**
     * Writes into the shared bundle, so later events such as the show-dialog one also carry
     * subject_to_gdpr.
     */
    private fun logConsentInitFinish(context: Context, subjectToGdpr: Boolean) {
        consentBundle.putBoolean("subject_to_gdpr", subjectToGdpr)
        AdLogger.logEvent("adsdk_consent_init_finish", consentBundle)
    }

    private fun logConsentShowDialog(context: Context, forceShow: Boolean, willShow: Boolean) {
        consentBundle.putBoolean("force_to_show", forceShow)
        consentBundle.putBoolean("will_show", willShow)
        AdLogger.logEvent("adsdk_consent_show_dialog", consentBundle)
    }

    /**
     * Sends the shared bundle unchanged, so it carries whatever force_to_show and will_show the
     * last show call wrote.
     */
    private fun logConsentDismissed(context: Context) {
        AdLogger.logEvent("adsdk_consent_dialog_dismissed", consentBundle)
    }

    private fun logConsentInit(context: Context) {
        AdLogger.logEvent("adsdk_consent_init", consentBundle)
    }
}
