package com.adsdk.android.ads.base;

/**
 * PackageName: com.adsdk.android.ads.base
 * Description: Listener interface for ads
 */
public abstract class AdListener {

    /**
     * Called when an ad has finished loading.
     */
    public void onAdLoaded() {}

    /**
     * Called when an ad fails to load.
     *
     * @param adUnitId  The ad unit ID of the ad that failed to load.
     * @param errorInfo The error message indicating the reason for failure.
     */
    public void onAdLoadFailed(String adUnitId, String errorInfo) {}

    /**
     * Called when an ad is displayed.
     */
    public void onAdDisplayed() {}

    /**
     * Called when an ad fails to display.
     *
     * @param adUnitId The ad unit ID of the ad that failed to display.
     * @param error    The error message indicating the reason for failure.
     */
    public void onAdDisplayFailed(String adUnitId, String error) {}

    /**
     * Called when an ad is clicked.
     */
    public void onAdClicked() {}

    /**
     * Called when an ad is opened.
     */
    public void onAdOpened() {}

    /**
     * Called when an ad is closed.
     */
    public void onAdClosed() {}

}
