/*
 * Runs the custom GDPR consent screen. It opens on either the privacy summary fragment or the
 * detailed consent fragment, as the intent extra chooses. It takes button callbacks from both
 * fragments and writes the user's choice to the consent manager's shared preferences when the
 * screen closes. The field consentResult is the shared state: onCreate loads it from preferences,
 * the accept and save clicks overwrite it, and onDestroy persists it. The details fragment goes on
 * the back stack, so back returns to the summary, and back with an empty stack closes the screen.
 */
package com.adsdk.android.ads.gdpr.custom;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.adsdk.android.ads.consent.ConsentFragment;
import com.adsdk.android.ads.consent.OxAdSdkConsentManager;
import com.adsdk.android.ads.consent.PrivacyFragment;
import com.adsdk.core.AdLogger;
import com.adsdk.core.ConsentDialogHelper;
import com.dalrevex.game.R;

/**
 * 隐私协议活动
 */
public class CustomConsentActivity extends AppCompatActivity implements
        PrivacyFragment.PrivacyListener, ConsentFragment.ConsentListener {

    /**
     * Callers use this to start on the summary fragment; createDetailsIntent below differs only in
     * choosing the consent fragment.
     */
    public static Intent createMainIntent(Context context) {
        Intent intent = new Intent(context, CustomConsentActivity.class);
        intent.putExtra(OxAdSdkConsentManager.TARGET_FRAGMENT, OxAdSdkConsentManager.PRIVACY_FRAGMENT);
        return intent;
    }

    public static Intent createDetailsIntent(Context context) {
        Intent intent = new Intent(context, CustomConsentActivity.class);
        intent.putExtra(OxAdSdkConsentManager.TARGET_FRAGMENT, OxAdSdkConsentManager.CONSENT_FRAGMENT);
        return intent;
    }

    /**
     * Starts as unknown but is replaced by the stored value in onCreate, so closing without any
     * click saves the previous result again.
     */
    public int consentResult = OxAdSdkConsentManager.CONSENT_UNKNOWN;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.oxsdk_consent_activity);
        SharedPreferences sp = OxAdSdkConsentManager.getInstance(this).getSharedPreferences();
        consentResult = sp.getInt(OxAdSdkConsentManager.CUSTOM_CONSENT_STRING, OxAdSdkConsentManager.CONSENT_UNKNOWN);

        // 0: 主界面, 1: 详情界面
        int targetUI = getIntent().getIntExtra(OxAdSdkConsentManager.TARGET_FRAGMENT, OxAdSdkConsentManager.PRIVACY_FRAGMENT);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the current fragment and adding another would stack a duplicate;
        // commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            if (targetUI == OxAdSdkConsentManager.CONSENT_FRAGMENT) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.ad_sdk_consent_container,
                                ConsentFragment.newInstance(),
                                ConsentFragment.TAG)
                        .commitNow();
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.ad_sdk_consent_container,
                                PrivacyFragment.newInstance(), PrivacyFragment.TAG)
                        .commitNow();
            }

        }
    }

    @Override
    public void onDestroy() {
        // Runs on every way the screen closes, so the current consentResult is always persisted
        // here, after any finish(). A configuration change only recreates the screen: nothing is
        // saved and the request stays open.
        boolean closing = !isChangingConfigurations();
        if (closing) {
            saveConsent(consentResult);
        }
        super.onDestroy();
        // 重置隐私协议请求标识
        if (closing) {
            ConsentDialogHelper.getInstance(this).resetConsentRequest();
        }
    }

    @Override
    public void onBackPressed() {
        AdLogger.logEvent("click_sdk_consent_back_key", null);
        // 回退栈为空时直接关闭，onDestroy 保存结果
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
            return;
        }
        // With entries on the stack, super pops the details fragment and shows the summary again
        // instead of closing.
        super.onBackPressed();
    }

    @Override
    public void onBackClick(boolean consent) {
        // The consent flag is ignored; a fragment's back button acts exactly like the system back
        // key.
        onBackPressed();
    }

    @Override
    public void onSaveClick(boolean accept) {
        AdLogger.logEvent(accept ? "click_sdk_consent_save_accept" : "click_sdk_consent_save_reject", null);
        // Only the field changes here; finish() triggers onDestroy, which does the actual write.
        consentResult = accept ? OxAdSdkConsentManager.CONSENT_ACCEPT : OxAdSdkConsentManager.CONSENT_REJECT;
        finish();
    }

    @Override
    public void onLinkClick(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // If no installed app can open the URL, the user gets a toast instead of a crash.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.oxsdk_consent_consent_open_failed),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAcceptClick() {
        AdLogger.logEvent("click_sdk_consent_save_accept", null);
        // 用户全部接受
        consentResult = OxAdSdkConsentManager.CONSENT_ACCEPT;
        finish();
    }

    @Override
    public void onMoreClick() {
        AdLogger.logEvent("click_sdk_consent_more", null);
        showDetailsFragment();
    }

    public final void showDetailsFragment() {
        String tag = ConsentFragment.TAG;
        // An existing ConsentFragment found by tag is reused rather than created again;
        // addToBackStack lets back return to the summary, and commit runs asynchronously.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = ConsentFragment.newInstance();
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.ad_sdk_consent_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * The parameter shadows the field, so this writes whatever value it is given, for example
     * CONSENT_ACCEPT from onDestroy after onAcceptClick.
     */
    public final void saveConsent(int consentResult) {
        // 隐私协议结果埋点
        if (consentResult == OxAdSdkConsentManager.CONSENT_ACCEPT) {
            AdLogger.logEvent("consent_gdpr_yes", null);
        } else {
            AdLogger.logEvent("consent_gdpr_no", null);
        }

        // 持久化隐私协议结果
        SharedPreferences sp = OxAdSdkConsentManager.getInstance(this)
                .getSharedPreferences();
        // Without preferences the result is logged above but not persisted.
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();

            int preConsentResult = sp.getInt(OxAdSdkConsentManager.CUSTOM_CONSENT_STRING, OxAdSdkConsentManager.CONSENT_UNKNOWN);
            if (preConsentResult == OxAdSdkConsentManager.CONSENT_UNKNOWN && consentResult == OxAdSdkConsentManager.CONSENT_UNKNOWN) {
                editor.remove(OxAdSdkConsentManager.CUSTOM_CONSENT_STRING).apply();
            }
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after the screen closes sees the new value.
            editor.putInt(OxAdSdkConsentManager.CUSTOM_CONSENT_STRING, consentResult).apply();
        }
    }
}
