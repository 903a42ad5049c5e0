// Stand-in for the Amazon APS SDK (com.amazon.device.ads), written for this project; only the members the project calls.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    private final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) { this.network = network; }
}
