package com.adsdk.android.ads.nativead;

import com.adsdk.android.ads.base.AdListener;

/**
 * Has no members of its own. It gives native-ad callers a listener type of their own.
 */
public abstract class NativeAdListener extends AdListener {

}
