// Stand-in for the Amazon APS SDK (com.amazon.device.ads), written for this project; only the members the project calls.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdRegistration {
    private static AdRegistration instance;
    private static volatile boolean initialized;
    private static boolean testMode;

    /** Registration completes on the main looper. */
    public static synchronized AdRegistration getInstance(String appId, Context context) {
        if (instance == null) {
            instance = new AdRegistration();
            new Handler(Looper.getMainLooper()).post(() -> initialized = true);
        }
        return instance;
    }

    public static boolean isInitialized() { return initialized; }
    public static void setAdNetworkInfo(DTBAdNetworkInfo info) { }
    public static void setMRAIDSupportedVersions(String[] versions) { }
    public static void setMRAIDPolicy(MRAIDPolicy policy) { }
    public static void enableLogging(boolean enable) { }
    public static void enableTesting(boolean enable) { testMode = enable; }
}
