package com.adsdk.android.ads.base;

/**
 * PackageName: com.adsdk.android.ads.base
 * Description: Full screen ad interface
 */
public interface IFullScreenAd {

    /**
     * Display full screen ad
     */
    void showAd();

    /**
     * Display full screen ad, and mark ad describing string
     *
     * @param placement Ad describing string
     */
    void showAd(String placement);

    /**
     * Set reload policy when ad load failed
     *
     * @param reloadAfterFailed true, reload ad after failed;
     *                          false, never reload ad
     */
    void setReloadAfterFailed(boolean reloadAfterFailed);

}
