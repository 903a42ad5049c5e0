/*
 * Listener type for app-open ads, with no callbacks beyond AdListener's.
 */
package com.adsdk.android.ads.openads;

import com.adsdk.android.ads.base.AdListener;

public abstract class OpenAdsListener extends AdListener {

}
