/*
 * Keeps the user's consent choice in private preferences and passes each change on to the ad SDK
 * and to registered status listeners. Opening a dialog starts the consent activity and registers
 * this object for preference changes. When the activity later writes the key, the callback maps
 * the stored value to a third-party consent flag and to listener calls, then unregisters. One
 * process-wide instance, built from the application context, serves all callers, and the
 * is-methods read the stored value on demand.
 */
package com.adsdk.android.ads.consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.adsdk.android.ads.OxAdSdkManager;

import java.util.HashSet;
import java.util.Set;

public class OxAdSdkConsentManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Intent extra key; its value is PRIVACY_FRAGMENT or CONSENT_FRAGMENT.
     */
    public static final String TARGET_FRAGMENT = "target_ui";
    public static final int PRIVACY_FRAGMENT = 0;
    public static final int CONSENT_FRAGMENT = 1;
    public static final String CUSTOM_CONSENT_STRING = "pref_custom_consent_string";

    public static final int CONSENT_ACCEPT = 1;
    public static final int CONSENT_REJECT = 0;
    /**
     * Stored consent values; UNKNOWN is also the default read when the key is absent.
     */
    public static final int CONSENT_UNKNOWN = -1;

    private static volatile OxAdSdkConsentManager instance;
    private final Context mContext;
    private final SharedPreferences mSharedPreferences;
    private final Set<ConsentStatusListener> mStatusListeners = new HashSet<>();

    private OxAdSdkConsentManager(Context context) {
        // The application context outlives any activity passed in, so the singleton holds no
        // activity.
        mContext = context.getApplicationContext();
        mSharedPreferences = mContext.getSharedPreferences("oxsdk_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the volatile field builds at most one instance. The context passed
     * on later calls is ignored.
     */
    public static OxAdSdkConsentManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OxAdSdkConsentManager.class) {
                if (instance == null) {
                    instance = new OxAdSdkConsentManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Called by each show method; the registration lasts until the first change of the consent
     * key.
     */
    public void registerConsentListener() {
        if (mSharedPreferences != null) {
            mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    private void unRegisterConsentListener() {
        if (mSharedPreferences != null) {
            mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    private void enableGdprForThirdPart() {
        OxAdSdkManager.getInstance().setHasUserConsent(true, mContext);
    }

    private void disableGdprForThirdPart() {
        OxAdSdkManager.getInstance().setHasUserConsent(false, mContext);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (CUSTOM_CONSENT_STRING.equals(key)) {
            // Reads from its own preferences rather than the parameter; an absent key yields
            // UNKNOWN.
            int status = mSharedPreferences.getInt(CUSTOM_CONSENT_STRING, CONSENT_UNKNOWN);
            // Only a definite answer updates the ad SDK; UNKNOWN leaves the earlier third-party
            // flag as it was.
            switch (status) {
                case CONSENT_REJECT:
                    disableGdprForThirdPart();
                    break;
                case CONSENT_ACCEPT:
                    enableGdprForThirdPart();
                    break;
                default:
                    break;
            }

            // Uses the same lock as add and remove, so another thread cannot change the set during
            // the loop. A listener must not add or remove listeners from inside its callback.
            synchronized (this) {
                for (ConsentStatusListener listener : mStatusListeners) {
                    switch (status) {
                        case CONSENT_REJECT:
                            listener.onConsentReject();
                            break;
                        case CONSENT_ACCEPT:
                            listener.onConsentAccept();
                            break;
                        case CONSENT_UNKNOWN:
                            listener.onConsentUnknown();
                            break;
                        default:
                            break;
                    }
                }
            }

            // One change ends the dialog round; a later answer reaches the listeners only after
            // another show call registers again.
            unRegisterConsentListener();
        }
    }

    /**
     * Listeners sit in a HashSet, so adding the same one twice keeps a single entry, and the call
     * order is not fixed.
     */
    public void addStatusListener(ConsentStatusListener listener) {
        synchronized (this) {
            mStatusListeners.add(listener);
        }
    }

    public void removeStatusListener(ConsentStatusListener listener) {
        synchronized (this) {
            mStatusListeners.remove(listener);
        }
    }

    public void removeAllListener() {
        synchronized (this) {
            mStatusListeners.clear();
        }
    }

    public void showConsentDialog(final Activity activity) {
        activity.startActivity(ConsentActivity.createConsentIntent(activity));
        registerConsentListener();
    }

    public void showPrivacyDialog(final Activity activity) {
        activity.startActivity(ConsentActivity.createPrivacyIntent(activity));
        registerConsentListener();
    }

    /**
     * True only when the SDK asks for a dialog and no answer is stored; for example, a stored
     * REJECT (0) gives false.
     */
    public boolean isSupportedGDPR() {
        return OxAdSdkManager.getInstance().shouldShowConsentDialog() && isConsentUnset();
    }

    public boolean isConsentReject() {
        // All three is-methods return false when there are no preferences, so none of them reports
        // a state then.
        if (mSharedPreferences != null) {
            return mSharedPreferences.getInt(CUSTOM_CONSENT_STRING, CONSENT_UNKNOWN) == CONSENT_REJECT;
        }
        return false;
    }

    public boolean isConsentAccept() {
        if (mSharedPreferences != null) {
            return mSharedPreferences.getInt(CUSTOM_CONSENT_STRING, CONSENT_UNKNOWN) == CONSENT_ACCEPT;
        }
        return false;
    }

    public boolean isConsentUnset() {
        if (mSharedPreferences != null) {
            return mSharedPreferences.getInt(CUSTOM_CONSENT_STRING, CONSENT_UNKNOWN) == CONSENT_UNKNOWN;
        }
        return false;
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    public interface ConsentStatusListener {
        void onConsentReject();

        void onConsentAccept();

        void onConsentUnknown();
    }
}
