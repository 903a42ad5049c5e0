// Stand-in for the MobileFuse SDK (com.mobilefuse.sdk), written for this project; only the members the project calls.
package com.mobilefuse.sdk;

public class MobileFuseSettings {
    private static boolean testMode;

    public static void setTestMode(boolean enabled) { testMode = enabled; }
}
