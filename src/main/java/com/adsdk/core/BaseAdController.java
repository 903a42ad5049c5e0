package com.adsdk.core;

/**
 * Empty base implementing AdComponent, not AdController; subclasses supply the interface methods.
 */
public abstract class BaseAdController implements AdComponent{

}
