/*
 * A lazily created singleton facade that forwards consent setup, GDPR applicability checks and
 * consent dialog display unchanged to ConsentManager.INSTANCE.
 */
package com.adsdk.android.ads.gdpr;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adsdk.core.ConsentManager;

public class OxConsentManager {

  /**
   * Volatile together with the double-checked lock in getInstance, so every thread sees a fully
   * built instance and only one is ever created.
   */
  private static volatile OxConsentManager instance;

  private OxConsentManager() {
  }

  public static OxConsentManager getInstance() {
    if (instance == null) {
      synchronized (OxConsentManager.class) {
        if (instance == null) {
          instance = new OxConsentManager();
        }
      }
    }
    return instance;
  }

  public void initialize(@NonNull Activity activity
          , @NonNull GDPRTool gdprTool
          , @NonNull String privacyPolicyUrl
          , @Nullable ConsentCheckResultListener listener) {
    ConsentManager.INSTANCE.init(activity
            , gdprTool
            , privacyPolicyUrl
            , listener);
  }

  public boolean isSubjectToGDPR() {
    return ConsentManager.INSTANCE.isSubjectToGdpr();
  }

  public boolean showConsentDialog(@NonNull Activity activity
          , boolean forceShow
          , @Nullable ConsentDialogDismissCallback callback) {
    // Returns ConsentManager's result, with forceShow and the nullable callback passed through as
    // given.
    return ConsentManager.INSTANCE.showConsentDialog(activity, forceShow, callback);
  }
}
