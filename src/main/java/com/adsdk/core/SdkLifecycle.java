package com.adsdk.core;

import com.adsdk.android.ads.base.AdInternalListener;

/**
 * A component with a setup step and a matching teardown step.
 */
public interface SdkLifecycle extends AdInternalListener {

    void setUp();

    void tearDown();

}
