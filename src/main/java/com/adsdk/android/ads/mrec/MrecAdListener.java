package com.adsdk.android.ads.mrec;

import com.adsdk.core.AdEventListener;

/**
 * Expand and collapse hooks do nothing unless a subclass overrides them.
 */
public abstract class MrecAdListener extends AdEventListener {
    public void onAdExpanded() {
    }

    public void onAdCollapsed() {
    }
}
