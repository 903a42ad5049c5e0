/*
 * Single entry point for consent handling. init picks a provider, either the tool saved in
 * GdprPreferences or the given default, then starts it and resets its consent state. The other
 * methods delegate to that provider. Until init runs, onResume does nothing and the two Boolean
 * queries return false.
 */
package com.adsdk.core

import android.app.Activity
import android.content.Context
import com.adsdk.android.ads.gdpr.ConsentCheckResultListener
import com.adsdk.android.ads.gdpr.ConsentDialogDismissCallback
import com.adsdk.android.ads.gdpr.GDPRTool
import com.adsdk.android.ads.gdpr.GdprPreferences
import com.applovin.sdk.AppLovinPrivacySettings

object ConsentManager {

    private var consentProvider: ConsentProvider? = null

    var consentKey: String? = null
        private set

    fun init(
        activity: Activity,
        defaultGDPRTool: GDPRTool,
        key: String?,
        listener: ConsentCheckResultListener?,
    ) {
        // Preferences must be initialized first because the saved tool is read from them right
        // after.
        GdprPreferences.INSTANCE.initialize(activity)
        consentKey = key
        // A previously saved tool wins over the caller's default, so the default only applies when
        // nothing is stored.
        val tool = GdprPreferences.INSTANCE.savedGdprTool ?: defaultGDPRTool

        AdLog.logDebug("Init consent manger with:${tool.name}")
        consentProvider = when (tool) {
            GDPRTool.MAX -> {
                MaxConsentManager()
            }

            GDPRTool.GOOGLE_UMP -> {
                UmpConsentProvider()
            }
        }
        // The provider is started before its state is reset. With MaxConsentManager, the reset
        // needs the context that start stores, so in the other order the reset would do nothing.
        consentProvider?.start(activity, listener)
        consentProvider?.resetConsentState(false)

    }

    /**
     * Passes the user's choice to AppLovin's privacy settings, which take it even before the SDK
     * or a mediation provider is initialized.
     */
    @JvmStatic
    fun applyConsent(context: Context, hasUserConsent: Boolean) {
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context)
    }

    fun onResume(context: Context) {
        consentProvider?.onResume(context)
    }

    fun isSubjectToGdpr(): Boolean {
        return consentProvider?.isSubjectToGdpr() ?: false
    }

    fun showConsentDialog(
        activity: Activity,
        forceShow: Boolean,
        dismissCallback: ConsentDialogDismissCallback?
    ): Boolean {
        return consentProvider?.showConsentDialog(activity, forceShow, dismissCallback) ?: false
    }
}
