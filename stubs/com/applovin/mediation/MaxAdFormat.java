// Stand-in for the AppLovin MAX SDK, written for this project; only the members the project calls.
package com.applovin.mediation;

import android.content.Context;

import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Fixed ad formats, each with a label, display name and size; native and full-screen formats carry
 * -1 by -1.
 */
public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", "Banner", 320, 50);
    public static final MaxAdFormat LEADER = new MaxAdFormat("LEADER", "Leader", 728, 90);
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC", "MREC", 300, 250);
    public static final MaxAdFormat NATIVE = new MaxAdFormat("NATIVE", "Native", -1, -1);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", "Interstitial", -1, -1);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", "Rewarded", -1, -1);
    public static final MaxAdFormat APP_OPEN = new MaxAdFormat("APPOPEN", "App Open", -1, -1);

    private final String label;
    private final String displayName;
    private final AppLovinSdkUtils.Size size;

    private MaxAdFormat(String label, String displayName, int width, int height) {
        this.label = label;
        this.displayName = displayName;
        this.size = new AppLovinSdkUtils.Size(width, height);
    }

    public String getLabel() { return label; }
    public String getDisplayName() { return displayName; }
    public AppLovinSdkUtils.Size getSize() { return size; }
    /** The stand-in's adaptive size is the fixed size. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) { return size; }
}
