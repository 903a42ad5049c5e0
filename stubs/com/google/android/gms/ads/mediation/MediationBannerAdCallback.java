// Stand-in for the Google Mobile Ads SDK (mediation API): not the real SDK, only the members this project calls.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback extends MediationAdCallback {
}
