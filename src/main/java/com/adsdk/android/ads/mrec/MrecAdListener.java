/*
 * Adds empty expand and collapse hooks that clients may override.
 */
package com.adsdk.android.ads.mrec;

import com.adsdk.android.ads.base.AdListener;

public abstract class MrecAdListener extends AdListener {
    public void onAdExpanded() {
    }

    public void onAdCollapsed() {
    }
}
