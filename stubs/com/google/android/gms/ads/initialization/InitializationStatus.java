// Stand-in for the Google Mobile Ads SDK: not the real SDK, only the members this project calls.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

/** The SDK itself, ready. */
public class InitializationStatus {
    private final Map<String, AdapterStatus> adapterStatusMap = Collections.singletonMap(
            "com.google.android.gms.ads.MobileAds", new AdapterStatus(AdapterStatus.State.READY, "", 0));

    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return adapterStatusMap;
    }
}
