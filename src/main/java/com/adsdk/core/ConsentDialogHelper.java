package com.adsdk.core;

import android.app.Activity;
import android.content.Context;

import com.adsdk.android.ads.consent.OxAdSdkConsentManager;
import com.adsdk.android.ads.gdpr.ConsentDialogDismissCallback;
import com.adsdk.android.ads.gdpr.custom.CustomConsentActivity;

/**
 * Shows the library's own consent screens (CustomConsentActivity) for MaxConsentManager and keeps
 * the "dialog showing" flag, which CustomConsentActivity clears when it closes.
 */
public class ConsentDialogHelper {

    private static volatile ConsentDialogHelper instance;
    private final Context mContext;
    private boolean mShowDialog;
    private boolean mForceShow;
    private ConsentDialogDismissCallback mDismissCallback;

    private ConsentDialogHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ConsentDialogHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ConsentDialogHelper.class) {
                if (instance == null) {
                    instance = new ConsentDialogHelper(context);
                }
            }
        }
        return instance;
    }

    public boolean isShowDialog() {
        return mShowDialog;
    }

    public void setShowDialog(boolean showDialog) {
        mShowDialog = showDialog;
    }

    public void setForceShow(boolean forceShow) {
        mForceShow = forceShow;
    }

    /**
     * A dialog is due when it is forced or when no choice is stored yet.
     */
    public boolean hasDialogToShow() {
        return mForceShow || OxAdSdkConsentManager.getInstance(mContext).isConsentUnset();
    }

    public void showInitDialog(Activity activity, ConsentDialogDismissCallback callback) {
        mShowDialog = true;
        mDismissCallback = callback;
        OxAdSdkConsentManager.getInstance(activity).registerConsentListener();
        activity.startActivity(CustomConsentActivity.createMainIntent(activity));
    }

    public void showDialog(Activity activity, ConsentDialogDismissCallback callback) {
        showInitDialog(activity, callback);
    }

    /**
     * Called when CustomConsentActivity closes: clears the flag and runs the dismiss callback once.
     */
    public void resetConsentRequest() {
        mShowDialog = false;
        ConsentDialogDismissCallback callback = mDismissCallback;
        mDismissCallback = null;
        if (callback != null) {
            callback.onDismiss();
        }
    }
}
