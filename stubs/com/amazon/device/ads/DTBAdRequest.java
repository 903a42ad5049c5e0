// Stand-in for the Amazon APS SDK (com.amazon.device.ads), written for this project; only the members the project calls.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DTBAdRequest {
    /** The bid outcome is the network's: when a test sets this, the next loads answer failure with it. */
    public static AdError nextError;
    private final List<DTBAdSize> sizes = new ArrayList<>();

    public void setSizes(DTBAdSize... sizes) {
        this.sizes.clear();
        this.sizes.addAll(Arrays.asList(sizes));
    }

    /** Answers on the main looper: success with the requested sizes, or failure when no size was set. */
    public void loadAd(DTBAdCallback callback) {
        AdError error = sizes.isEmpty() ? new AdError(AdError.ErrorCode.REQUEST_ERROR, "No ad sizes set") : nextError;
        List<DTBAdSize> requested = new ArrayList<>(sizes);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) callback.onFailure(error);
            else callback.onSuccess(new DTBAdResponse(requested));
        });
    }
}
