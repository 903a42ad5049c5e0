package com.adsdk.android.ads.base;

import android.view.ViewGroup;

/**
 * PackageName: com.adsdk.android.ads.base
 * Description: The interface for View-type ads
 */
public interface IViewAd {

    void showAd(ViewGroup adContainer);

    /**
     * Same as showAd(ViewGroup) but tags the showing with a placement.
     */
    void showAd(ViewGroup adContainer, String placement);

    void hidAd();
}
