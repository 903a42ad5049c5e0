// Stand-in for the AppLovin MAX SDK, written for this project; only the members the project calls.
package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {
    private final Map<String, String> extraParameters = new HashMap<>();
    private boolean verboseLogging;
    private boolean muted;

    public void setVerboseLogging(boolean enabled) { verboseLogging = enabled; }
    public boolean isVerboseLoggingEnabled() { return verboseLogging; }
    public void setMuted(boolean muted) { this.muted = muted; }
    public boolean isMuted() { return muted; }
    public void setExtraParameter(String key, String value) { extraParameters.put(key, value); }
    public Map<String, String> getExtraParameters() { return extraParameters; }
}
