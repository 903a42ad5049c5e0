/*
 * Shows a privacy or consent screen in one container and turns the user's choice into a stored
 * consent value. The launching intent picks which fragment comes first. Both fragments call back
 * into this activity, which keeps the choice in consentResult and finishes. onDestroy then writes
 * that value through recordConsentResult into the consent manager's preferences, where a change
 * listener reacts to it. Leaving without choosing writes back whatever was stored when the screen
 * opened.
 */
package com.adsdk.android.ads.consent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.adsdk.core.AdLogger;
import com.dalrevex.game.R;

public class ConsentActivity extends AppCompatActivity implements PrivacyFragment.PrivacyListener,
        ConsentFragment.ConsentListener {

    /**
     * Starts as the stored value read in onCreate, so closing without a choice rewrites the
     * earlier answer unchanged.
     */
    public int consentResult = OxAdSdkConsentManager.CONSENT_UNKNOWN;

    /**
     * Builds an intent whose target extra opens the privacy screen first. onCreate also falls back
     * to privacy when the extra is missing.
     */
    public static Intent createPrivacyIntent(Context context) {
        Intent intent = new Intent(context, ConsentActivity.class);
        intent.putExtra(OxAdSdkConsentManager.TARGET_FRAGMENT, OxAdSdkConsentManager.PRIVACY_FRAGMENT);
        return intent;
    }

    public static Intent createConsentIntent(Context context) {
        Intent intent = new Intent(context, ConsentActivity.class);
        intent.putExtra(OxAdSdkConsentManager.TARGET_FRAGMENT, OxAdSdkConsentManager.CONSENT_FRAGMENT);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a touch outside the window from closing the screen before a choice is made.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.oxsdk_consent_activity);

        OxAdSdkConsentManager consentManager = OxAdSdkConsentManager.getInstance(this);
        SharedPreferences sharedPreferences = consentManager.getSharedPreferences();
        // Seeds consentResult from storage, giving CONSENT_UNKNOWN (-1) when nothing has been
        // saved yet.
        consentResult = sharedPreferences.getInt(OxAdSdkConsentManager.CUSTOM_CONSENT_STRING, OxAdSdkConsentManager.CONSENT_UNKNOWN);

        int targetUI = getIntent().getIntExtra(OxAdSdkConsentManager.TARGET_FRAGMENT, OxAdSdkConsentManager.PRIVACY_FRAGMENT);
        // After recreation the fragment manager restores the shown fragment itself, so adding one
        // here again would stack a second copy.
        if (savedInstanceState == null) {
            if (targetUI == OxAdSdkConsentManager.CONSENT_FRAGMENT) {
                getSupportFragmentManager().beginTransaction().replace(R.id.ad_sdk_consent_container,
                        ConsentFragment.newInstance(), ConsentFragment.TAG).commitNow();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.ad_sdk_consent_container, PrivacyFragment.newInstance(),
                        PrivacyFragment.TAG).commitNow();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Every way out, including finishes the user didn't trigger, passes here, so the stored
        // value matches consentResult once the activity is gone. A configuration change only
        // recreates the screen and records nothing.
        if (!isChangingConfigurations()) {
            recordConsentResult(consentResult);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        AdLogger.logEvent("click_sdk_consent_back_key", null);

        // When the consent fragment was pushed from the privacy one, back returns to privacy
        // instead of closing.
        // Closing records the result once, in onDestroy.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackClick(boolean consent) {
        // The button follows the same path as the system back key, including its logged event and
        // back-stack check.
        onBackPressed();
    }

    @Override
    public void onSaveClick(boolean accept) {
        if (accept) {
            AdLogger.logEvent("click_sdk_consent_save_accept", null);
        } else {
            AdLogger.logEvent("click_sdk_consent_save_reject", null);
        }

        // The value is only stored later, in onDestroy; this method only sets it and calls finish.
        consentResult = accept ? OxAdSdkConsentManager.CONSENT_ACCEPT : OxAdSdkConsentManager.CONSENT_REJECT;
        finish();
    }

    @Override
    public void onLinkClick(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            // When no installed app can open the link, the toast is shown instead of the exception
            // ending the activity.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.oxsdk_consent_consent_open_failed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAcceptClick() {
        AdLogger.logEvent("click_sdk_consent_save_accept", null);
        consentResult = OxAdSdkConsentManager.CONSENT_ACCEPT;
        finish();
    }

    @Override
    public void onMoreClick() {
        AdLogger.logEvent("click_sdk_consent_more", null);
        showConsentFragment();
    }

    /**
     * Reuses a consent fragment already known by its tag and puts it on the back stack so back
     * returns to privacy. It uses commit() because commitNow() cannot be combined with
     * addToBackStack.
     */
    public final void showConsentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ConsentFragment.TAG);
        if (fragment == null) {
            fragment = ConsentFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.ad_sdk_consent_container,
                fragment, ConsentFragment.TAG).addToBackStack(ConsentFragment.TAG).commit();
    }


    /**
     * Logs and stores a result. Any value other than ACCEPT, UNKNOWN included, is logged as a no;
     * for example, result -1 logs consent_gdpr_no. If the manager has no preferences, it logs but
     * writes nothing.
     */
    public final void recordConsentResult(int result) {
        if (result == OxAdSdkConsentManager.CONSENT_ACCEPT) {
            AdLogger.logEvent("consent_gdpr_yes", null);
        } else {
            AdLogger.logEvent("consent_gdpr_no", null);
        }

        SharedPreferences sharedPreferences = OxAdSdkConsentManager.getInstance(this).getSharedPreferences();
        if (sharedPreferences == null) {
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        int prevResult = sharedPreferences.getInt(OxAdSdkConsentManager.CUSTOM_CONSENT_STRING,
                OxAdSdkConsentManager.CONSENT_UNKNOWN);
        if (prevResult == OxAdSdkConsentManager.CONSENT_UNKNOWN && result == OxAdSdkConsentManager.CONSENT_UNKNOWN) {
            // Removing the key first makes the following write notify listeners even though the value is unchanged
            editor.remove(OxAdSdkConsentManager.CUSTOM_CONSENT_STRING).apply();
        }
        editor.putInt(OxAdSdkConsentManager.CUSTOM_CONSENT_STRING, result).apply();
    }
}
