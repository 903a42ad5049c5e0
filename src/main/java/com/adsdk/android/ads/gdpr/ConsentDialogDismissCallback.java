package com.adsdk.android.ads.gdpr;

/**
 * Called when a consent dialog opened by OxConsentManager.showConsentDialog closes.
 */
public interface ConsentDialogDismissCallback {
  void onDismiss();
}
