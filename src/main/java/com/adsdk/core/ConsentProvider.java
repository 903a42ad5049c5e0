package com.adsdk.core;

import android.app.Activity;
import android.content.Context;

import com.adsdk.android.ads.gdpr.ConsentCheckResultListener;
import com.adsdk.android.ads.gdpr.ConsentDialogDismissCallback;

/**
 * Interface for managing user consent, particularly for GDPR compliance.
 *
 * <p>This interface defines methods for initializing consent handling,
 * checking if consent is required, displaying the consent dialog,
 * and managing personalized ad preferences.
 */
public interface ConsentProvider {
  /**
   * Checks whether user consent is required.
   *
   * @return true if consent is required, false otherwise
   */
  boolean isSubjectToGdpr();

  /**
   * Displays the consent dialog to the user if consent is required
   * or forced to be shown.
   *
   * @param activity     The activity from which the dialog is presented
   * @param force        Whether to force showing the dialog even if consent was already given
   * @param dismissCallback A callback executed when the dialog is dismissed
   * @return true if the dialog was shown
   */
  public boolean showConsentDialog(final Activity activity, boolean force, final ConsentDialogDismissCallback dismissCallback);

  /**
   * Called once an ad SDK has finished initializing; reports a check still pending.
   *
   * @param context The application context
   */
  public void onResume(Context context);

  /**
   * Checks and collects the user's consent status.
   *
   * @param activity The activity from which to perform the check
   * @param callback Callback notified with the check result
   */
  public void start(Activity activity, final ConsentCheckResultListener callback);

  /**
   * Resets the consent dialog state kept by the provider.
   *
   * @param showDialog the requested "dialog showing" state
   */
  public void resetConsentState(boolean showDialog);
}
