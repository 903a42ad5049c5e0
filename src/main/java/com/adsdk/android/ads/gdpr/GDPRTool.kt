package com.adsdk.android.ads.gdpr

/**
 * Consent tool a host picks in OxConsentManager.initialize; a tool saved from remote
 * configuration (GdprPreferences) wins over it. -1 means no tool.
 */
enum class GDPRTool(val value: Int) {
    MAX(0),
    GOOGLE_UMP(1);

    companion object {
        fun isValid(value: Int): Boolean = fromValue(value) != null

        fun fromValue(value: Int): GDPRTool? = values().firstOrNull { it.value == value }
    }
}
