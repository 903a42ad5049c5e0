/*
 * Persists the chosen GDPRTool as an int in the AdSdkCommon shared preferences, held in a static
 * field shared by all callers; reads and writes do nothing until initialize has run with a
 * non-null context.
 */
package com.adsdk.android.ads.gdpr;

import android.content.Context;
import android.content.SharedPreferences;

public final class GdprPreferences {

  public static final GdprPreferences INSTANCE = new GdprPreferences();
  public static SharedPreferences preferences;

  public final void initialize(Context context) {
    if (context != null) {
      if (preferences == null) {
        preferences = context.getSharedPreferences("AdSdkCommon", Context.MODE_PRIVATE);
      }
    }
  }

  public final GDPRTool getSavedGdprTool() {
    int val = -1;
    if (preferences != null) {
      // The key defaults to -1; any value that fails isValid, including the default when nothing
      // is stored, yields null.
      val = preferences.getInt("gdpr_tool", -1);
    }
    if (GDPRTool.Companion.isValid(val)) {
      return GDPRTool.Companion.fromValue(val);
    }

    return null;
  }

  public final void saveGdprTool(GDPRTool gdprTool) {
    if (preferences != null) {
      final SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        final SharedPreferences.Editor putValueEditor =
                editor.putInt("gdpr_tool", gdprTool != null ? gdprTool.getValue() : -1);
        if (putValueEditor != null) {
          putValueEditor.apply();
        }
      }
    }
  }
}
