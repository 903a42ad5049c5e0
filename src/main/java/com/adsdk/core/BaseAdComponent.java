package com.adsdk.core;

import com.adsdk.android.ads.base.AdInternalListener;

/**
 * Empty base; concrete subclasses must supply the AdComponent methods.
 */
public abstract class BaseAdComponent implements AdInternalListener {

}
