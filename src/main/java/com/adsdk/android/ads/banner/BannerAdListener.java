/*
 * Banner callbacks: the shared ad events plus expand and collapse hooks that do nothing unless
 * overridden.
 */
package com.adsdk.android.ads.banner;

import com.adsdk.android.ads.base.AdListener;

public abstract class BannerAdListener extends AdListener {
    public void onAdExpanded() {
    }

    public void onAdCollapsed() {
    }
}
