package com.adsdk.core;

/**
 * A component with a setup step and a matching teardown step.
 */
public interface SdkLifecycle extends AdComponent {

    void setUp();

    void tearDown();

}
