package com.adsdk.core;

import com.adsdk.android.ads.base.AdInternalListener;

/**
 * A component whose ad can be shown and hidden on demand.
 */
public interface AdController extends AdInternalListener {

    void show();

    void hide();
}
