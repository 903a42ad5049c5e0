/*
 * Extends the view-ad contract with a setter for the ViewBinder.
 */
package com.adsdk.android.ads.nativead;

import com.adsdk.android.ads.base.IViewAd;

public interface INativeViewAd extends IViewAd {
    void setViewBinder(ViewBinder viewBinder);
}
