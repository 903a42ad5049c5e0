/*
 * Shared helpers for the adapters: a builder for AdError values with a fixed domain, and an
 * extension that reads the placement ID from the server parameters.
 */
package com.adsdk.core

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import org.json.JSONObject

abstract class AdmobUtils {

    companion object {

        fun createAdError(errorCode: Int, errorMessage: String): AdError {
            return AdError(errorCode, errorMessage, "com.adsdk.customadapters.admob.admob2admob")
        }

        /**
         * Parses the "parameter" entry as JSON and reads its placementId; for example,
         * {"placementId":"abc"} gives abc. A missing entry, invalid JSON or a missing key all give
         * an empty string, which each adapter's loadAd rejects.
         */
        val MediationAdConfiguration.placementId: String
            get() {
                val jsonString = this.serverParameters.getString("parameter") ?: return ""

                val json = try {
                    JSONObject(jsonString)
                } catch (e: Exception) {
                    null
                } ?: return ""

                return try {
                    json.getString("placementId")
                } catch (e: Exception) {
                    ""
                }
            }
    }
}
