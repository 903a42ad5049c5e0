package com.adsdk.android.ads.interstitial;

import com.adsdk.android.ads.base.AdListener;

/**
 * Has no members of its own. It gives interstitial callers a listener type of their own.
 */
public abstract class InterstitialAdListener extends AdListener {

}
