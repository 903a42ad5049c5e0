package com.adsdk.core;

import com.adsdk.android.ads.base.AdInternalListener;

/**
 * Empty base implementing AdInternalListener, not AdController; subclasses supply the interface methods.
 */
public abstract class BaseAdController implements AdInternalListener {

}
