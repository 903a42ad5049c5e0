package com.adsdk.android.ads.mrec;

import com.adsdk.android.ads.base.AdInternalListener;

/**
 * MREC listener that adds expand and collapse events; both default to no-op.
 */
public interface MrecAdInternalListener extends AdInternalListener {
    /**
     * Invoked when the MREC ad has been expanded.
     */
    default void onAdExpanded() {
    }

    /**
     * Invoked when the MREC ad has been collapsed.
     */
    default void onAdCollapsed() {
    }
}
