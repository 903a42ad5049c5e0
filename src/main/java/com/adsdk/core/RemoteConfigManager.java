/*
 * Eagerly created singleton holding one RemoteConfigReader, which every caller shares as its
 * RemoteConfigSource.
 */
package com.adsdk.core;

public class RemoteConfigManager {
    private static final RemoteConfigManager instance = new RemoteConfigManager();
    private final RemoteConfigSource config = new RemoteConfigReader();

    public static RemoteConfigManager getInstance() {
        return instance;
    }

    public RemoteConfigSource getConfig() {
        return config;
    }
}
