/*
 * An abstract native-ad listener base that adds no members of its own.
 */
package com.adsdk.android.ads.nativead;

import com.adsdk.android.ads.base.AdInternalListener;

public abstract class NativeAdInternalListener implements AdInternalListener {}
