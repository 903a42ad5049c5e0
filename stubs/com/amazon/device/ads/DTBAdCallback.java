// Stand-in for the Amazon APS SDK (com.amazon.device.ads), written for this project; only the members the project calls.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onSuccess(DTBAdResponse response);
    void onFailure(AdError error);
}
