// Stand-in for the Google Mobile Ads SDK (mediation API): not the real SDK, only the members this project calls.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;

public class MediationBannerAdConfiguration extends MediationAdConfiguration {
    private final AdSize adSize;

    public MediationBannerAdConfiguration(Context context, Bundle serverParameters, AdSize adSize) {
        super(context, serverParameters);
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
