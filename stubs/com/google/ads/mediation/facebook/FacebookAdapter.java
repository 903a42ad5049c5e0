// Stand-in for the Facebook (Meta Audience Network) mediation adapter of Google Mobile Ads: not the real adapter, only the members this project calls.
package com.google.ads.mediation.facebook;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class FacebookAdapter implements MediationExtrasReceiver {
}
