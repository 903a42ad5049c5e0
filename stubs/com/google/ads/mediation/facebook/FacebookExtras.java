// Stand-in for the Facebook (Meta Audience Network) mediation adapter of Google Mobile Ads: not the real adapter, only the members this project calls.
package com.google.ads.mediation.facebook;

import android.os.Bundle;

public class FacebookExtras {
    public static final String NATIVE_BANNER = "nativeBanner";

    private boolean nativeBanner;

    public FacebookExtras setNativeBanner(boolean nativeBanner) {
        this.nativeBanner = nativeBanner;
        return this;
    }

    public Bundle build() {
        Bundle extras = new Bundle();
        extras.putBoolean(NATIVE_BANNER, nativeBanner);
        return extras;
    }
}
