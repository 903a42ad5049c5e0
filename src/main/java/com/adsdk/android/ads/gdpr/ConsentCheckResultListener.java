package com.adsdk.android.ads.gdpr;

/**
 * Gets the result of the consent check started by OxConsentManager.initialize, once per start.
 */
public interface ConsentCheckResultListener {
  void onConsentCheckResult(boolean isSubjectToGDPR);
}
