/*
 * Abstract interstitial listener type over AdInternalListener, adding no members.
 */
package com.adsdk.android.ads.interstitial;

import com.adsdk.android.ads.base.AdInternalListener;

public abstract class InterstitialAdInternalListener implements AdInternalListener {}
