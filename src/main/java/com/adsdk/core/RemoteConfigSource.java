package com.adsdk.core;

/**
 * Typed remote values; each getter answers the default when no remote value applies.
 */
public interface RemoteConfigSource {
    String getString(String key, String defaultValue);

    double getDouble(String key, double defaultValue);

    int getInt(String key, int defaultValue);

    boolean getBoolean(String key, boolean defaultValue);
}
