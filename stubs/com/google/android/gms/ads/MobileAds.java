// Stand-in for the Google Mobile Ads SDK: not the real SDK, only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    /** Null until initialize completes; a test may reset it. */
    public static InitializationStatus initializationStatus;
    public static boolean appMuted;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        StandInAd.post(() -> {
            initializationStatus = new InitializationStatus();
            if (listener != null) {
                listener.onInitializationComplete(initializationStatus);
            }
        });
    }

    public static InitializationStatus getInitializationStatus() {
        return initializationStatus;
    }

    /** Opens nothing: the listener hears a close without error. */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        StandInAd.post(() -> listener.onAdInspectorClosed(null));
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}
