package com.adsdk.core;

/**
 * Empty base; concrete subclasses must supply the AdComponent methods.
 */
public abstract class BaseAdComponent implements AdComponent{

}
