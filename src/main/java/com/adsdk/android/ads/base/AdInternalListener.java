package com.adsdk.android.ads.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * PackageName: com.adsdk.android.ads.base
 * Description: Listener interface for ads
 */
public interface AdInternalListener {

    /**
     * Called when an ad has finished loading.
     *
     * @param adUnitId         The ad unit ID of the ad that loaded.
     * @param placement        The placement associated with this ad.
     * @param loadedDuration   The duration it took for the ad to load, in milliseconds.
     * @param adSize           The size dimensions of the ad.
     * @param networkName      The name of the ad network providing the ad.
     * @param waterfallName    The name of the waterfall from which the ad was displayed.
     * @param networkResponses The number of network responses received before the ad was displayed.
     * @param latencyMillis    The latency in milliseconds for the ad network to respond.
     * @param creativeId       The ID of the creative that was served.
     * @param estimatedPrice   The estimated revenue from this ad impression.
     */
    default void onAdLoaded(@NonNull String adUnitId, @Nullable String placement, long loadedDuration, @Nullable String adSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double estimatedPrice) {
    }

    /**
     * Called when an ad fails to load.
     *
     * @param adUnitId       The ad unit ID of the ad that failed to load.
     * @param errorInfo      The error message indicating the reason for failure.
     * @param placement      The placement associated with this ad.
     * @param failedDuration The duration it took before the load failed, in milliseconds.
     */
    default void onAdLoadFailed(@NonNull String adUnitId, String errorInfo, @Nullable String placement, long failedDuration) {
    }

    /**
     * Called when an ad is displayed.
     *
     * @param adUnitId         The ad unit ID of the ad being displayed.
     * @param placement        The placement associated with this ad.
     * @param adSize           The size dimensions of the ad.
     * @param networkName      The name of the ad network providing the ad.
     * @param waterfallName    The name of the waterfall from which the ad was displayed.
     * @param networkResponses The number of network responses received before the ad was displayed.
     * @param latencyMillis    The latency in milliseconds for the ad network to respond.
     * @param creativeId       The ID of the creative that was served.
     * @param estimatedPrice   The estimated revenue from this ad impression.
     */
    default void onAdDisplayed(@NonNull String adUnitId, @Nullable String placement, @Nullable String adSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double estimatedPrice) {
    }

    /**
     * Called when an ad fails to display.
     *
     * @param adUnitId         The ad unit ID of the ad that failed to display.
     * @param error            The error message indicating the reason for failure.
     * @param placement        The placement associated with this ad.
     * @param adSize           The size dimensions of the ad.
     * @param networkName      The name of the ad network providing the ad.
     * @param waterfallName    The name of the waterfall from which the ad was displayed.
     * @param networkResponses The number of network responses received before the ad was displayed.
     * @param creativeId       The ID of the creative that was served.
     * @param failedDuration   The duration it took before the display failed, in milliseconds.
     */
    default void onAdDisplayFailed(@NonNull String adUnitId, @Nullable String error, @Nullable String placement, @Nullable String adSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, long failedDuration) {
    }

    /**
     * Called when an ad is clicked.
     *
     * @param adUnitId         The ad unit ID of the ad that was clicked.
     * @param placement        The placement associated with this ad.
     * @param adSize           The size dimensions of the ad.
     * @param networkName      The name of the ad network providing the ad.
     * @param waterfallName    The name of the waterfall from which the ad was displayed.
     * @param networkResponses The number of network responses received before the ad was displayed.
     * @param creativeId       The ID of the creative that was served.
     * @param estimatedPrice   The estimated revenue from this ad impression.
     */
    default void onAdClicked(@NonNull String adUnitId, @Nullable String placement, @Nullable String adSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, @Nullable String creativeId, double estimatedPrice) {
    }

    /**
     * Called when an ad is opened.
     */
    default void onAdOpened() {
    }

    /**
     * Called when an ad is closed.
     *
     * @param adUnitId         The ad unit ID of the ad that was closed.
     * @param placement        The placement associated with this ad.
     * @param adSize           The size dimensions of the ad.
     * @param networkName      The name of the ad network providing the ad.
     * @param waterfallName    The name of the waterfall from which the ad was displayed.
     * @param networkResponses The number of network responses received before the ad was displayed.
     * @param latencyMillis    The latency in milliseconds for the ad network to respond.
     * @param creativeId       The ID of the creative that was served.
     * @param estimatedPrice   The estimated revenue from this ad impression.
     * @param showingDuration   The duration it took before the ad was closed, in milliseconds.
     */
    default void onAdClosed(@NonNull String adUnitId, @Nullable String placement, @Nullable String adSize, @Nullable String networkName, @Nullable String waterfallName, int networkResponses, long latencyMillis, @Nullable String creativeId, double estimatedPrice, long showingDuration) {
    }


}
