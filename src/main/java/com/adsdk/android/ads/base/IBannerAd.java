/*
 * Banner contract on top of IViewAd: showing in a container with an optional placement, hiding,
 * and turning auto-refresh on or off.
 */
package com.adsdk.android.ads.base;

import android.view.ViewGroup;

public interface IBannerAd extends IViewAd {
  @Override
  void showAd(ViewGroup adContainer);
  void showAd(ViewGroup adContainer, String placement);
  @Override
  void hidAd();
  void stopAutoRefresh();
  void startAutoRefresh();
}
