/*
 * Static logging front that writes to the Android log under the fixed tag OxAdSdk, and only while
 * debugEnabled is true, so every call is silent by default. Each message is prefixed with the
 * active mediation platform, which is looked up from OxAdSdkManager once that manager reports it
 * is initialized. The tagged variants put the tag in square brackets ahead of that prefix.
 */
package com.adsdk.core;

import android.content.Context;
import android.util.Log;

import com.adsdk.android.ads.constants.Platform;
import com.adsdk.android.ads.OxAdSdkManager;

public abstract class AdLog {
    /**
     * Off by default. Every log method checks it before building the message, so no prefix lookup
     * happens while it is false.
     */
    public static boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enableDebug) {
        debugEnabled = enableDebug;
    }

    public static void logInfo(String message) {
        if (debugEnabled) {
            Log.i("OxAdSdk", getLogPrefix() + message);
        }
    }

    public static void logDebug(String message) {
        if (debugEnabled) {
            Log.d("OxAdSdk", getLogPrefix() + message);
        }
    }

    public static void logWarning(String message) {
        if (debugEnabled) {
            Log.w("OxAdSdk", getLogPrefix() + message);
        }
    }

    public static void logError(String message) {
        if (debugEnabled) {
            Log.e("OxAdSdk", getLogPrefix() + message);
        }
    }

    public static void logDebugTagged(String tag, String message) {
        if (debugEnabled) {
            message = getLogPrefix() + message;
            // Example: tag "Banner" and message "loaded" under MAX give "[Banner] [Mediation:
            // MAX], loaded".
            Log.d("OxAdSdk", "[" + tag + "] " + message);
        }
    }

    public static void logWarningTagged(String tag, String message) {
        if (debugEnabled) {
            message = getLogPrefix() + message;
            Log.w("OxAdSdk", "[" + tag + "] " + message);
        }
    }

    public static void logErrorTagged(String tag, String message) {
        if (debugEnabled) {
            message = getLogPrefix() + message;
            Log.e("OxAdSdk", "[" + tag + "] " + message);
        }
    }

    /**
     * Returns an empty prefix before the manager is initialized, when it has no context, or for
     * any platform other than MAX and AdMob. The trailing comma and space separate a non-empty
     * prefix from the message.
     */
    public static String getLogPrefix() {
        if (!OxAdSdkManager.getInstance().isSdkInitialed()) {
            return "";
        }

        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return "";
        }

        int mediationPlatform = OxAdSdkManager.getInstance().getMediationPlatform(context);
        if (mediationPlatform == Platform.MAX) {
            return "[Mediation: MAX], ";
        } else if (mediationPlatform == Platform.ADMOB) {
            return "[Mediation: AdMob], ";
        } else {
            return "";
        }
    }
}
