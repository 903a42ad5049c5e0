package com.adsdk.core;

/**
 * A component whose ad can be shown and hidden on demand.
 */
public interface AdController extends AdComponent{

    void show();

    void hide();
}
