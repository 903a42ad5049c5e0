// Stand-in for Firebase Remote Config, written for this project; only the members the project calls.
// Remote values live in a map filled by the stand-in-only setRemoteValue.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private static final Map<String, String> remoteValues = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** Stand-in only: sets a fetched value; null removes it. */
    public static synchronized void setRemoteValue(String key, String value) {
        if (value == null) {
            remoteValues.remove(key);
        } else {
            remoteValues.put(key, value);
        }
    }

    /** Stand-in only: forgets every fetched value. */
    public static synchronized void clearRemoteValues() {
        remoteValues.clear();
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String value = remoteValues.get(key);
        return value == null ? new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC)
                : new FirebaseRemoteConfigValue(value, VALUE_SOURCE_REMOTE);
    }
}
