/*
 * Banner listener that adds expand and collapse events, both no-ops by default.
 */
package com.adsdk.android.ads.banner;

import com.adsdk.android.ads.base.AdInternalListener;

public interface BannerAdInternalListener extends AdInternalListener {
    default void onAdExpanded() {
    }
    default void onAdCollapsed() {
    }
}
