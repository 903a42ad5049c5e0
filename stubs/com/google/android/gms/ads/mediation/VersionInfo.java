// Stand-in for the Google Mobile Ads SDK (mediation API): not the real SDK, only the members this project calls.
package com.google.android.gms.ads.mediation;

public class VersionInfo {
    private final int major;
    private final int minor;
    private final int micro;

    public VersionInfo(int major, int minor, int micro) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }
}
