// Stand-in for the Google Mobile Ads SDK: not the real SDK, only the members this project calls.
package com.google.android.gms.ads;

/** Each loaded ad copies the static adapter name, which a test may set. */
public class ResponseInfo {
    public static String adapterClassName = "com.google.ads.mediation.admob.AdMobAdapter";

    private final String mediationAdapterClassName = adapterClassName;

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
