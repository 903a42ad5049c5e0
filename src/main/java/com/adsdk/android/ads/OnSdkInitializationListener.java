package com.adsdk.android.ads;

/**
 * Called once the mediation platform SDK has finished initializing.
 */
public interface OnSdkInitializationListener {
    void onInitializationComplete();
}
