package com.adsdk.core;

import com.adsdk.android.ads.base.AdInternalListener;

/**
 * An ad listener that also hears the ad view expand and collapse.
 */
public interface SdkLifecycle extends AdInternalListener {

    void onAdExpanded();

    void onAdCollapsed();

}
