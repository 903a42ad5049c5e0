// Stand-in for the AppLovin MAX SDK, written for this project; only the members the project calls.
package com.applovin.mediation;

import java.util.List;

public class MaxAdWaterfallInfo {
    private final String name;
    private final List<?> networkResponses;
    private final long latencyMillis;

    public MaxAdWaterfallInfo(String name, List<?> networkResponses, long latencyMillis) {
        this.name = name;
        this.networkResponses = networkResponses;
        this.latencyMillis = latencyMillis;
    }

    public String getName() { return name; }
    public List<?> getNetworkResponses() { return networkResponses; }
    public long getLatencyMillis() { return latencyMillis; }
}
