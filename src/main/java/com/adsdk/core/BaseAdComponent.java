package com.adsdk.core;

import com.adsdk.android.ads.base.AdInternalListener;

/**
 * Empty base; concrete subclasses must supply the AdInternalListener methods.
 */
public abstract class BaseAdComponent implements AdInternalListener {

}
