/*
 * Robolectric tests of the consent flows for both GDPR tools, MAX and Google UMP. They cover the
 * start-up consent check, the custom consent screens and UMP forms, how a choice is stored and
 * which events are logged. setUp resets static state, makes the AppLovin consent dialog apply and
 * sets every UMP field to unknown or false. It then records each tracked event name and each
 * status listener result. Screens are driven by taking the host's next started intent, building
 * that activity and clicking its views, with the main looper idled so posted work finishes before
 * assertions.
 */
package com.adsdk.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.adsdk.TestState;
import com.adsdk.android.ads.consent.ConsentActivity;
import com.adsdk.android.ads.consent.ConsentFragment;
import com.adsdk.android.ads.consent.OxAdSdkConsentManager;
import com.adsdk.android.ads.consent.PrivacyFragment;
import com.adsdk.android.ads.gdpr.GDPRTool;
import com.adsdk.android.ads.gdpr.GdprPreferences;
import com.adsdk.android.ads.gdpr.OxConsentManager;
import com.adsdk.android.ads.gdpr.custom.CustomConsentActivity;
import com.adsdk.core.ConsentManager;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.dalrevex.game.R;
import com.google.android.ump.ConsentInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /**
     * Event names in arrival order; most assertions check membership, not order.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Mixes Boolean consent-check results, status listener strings and dismiss markers, so order
     * assertions cover all three sources together.
     */
    private final List<Object> results = new ArrayList<>();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        // Each test starts with GDPR applying on the AppLovin side and UMP reporting nothing,
        // unless it overrides these before initializing.
        AppLovinSdkConfiguration.dialogState = AppLovinSdkConfiguration.ConsentDialogState.APPLIES;
        ConsentInformation.consentStatus = ConsentInformation.ConsentStatus.UNKNOWN;
        ConsentInformation.consentFormAvailable = false;
        ConsentInformation.privacyOptionsRequirementStatus = ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN;
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Only event names are kept; params are ignored.
        OxAdSdkManager.getInstance().setAdEventCallback(new AdEventCallback() {
            public OxAdjustTokens getAdjustTokens() { return null; }
            public int getDayCountSinceInstall() { return 0; }
            public void onTrackEvent(String event, Bundle params) { events.add(event); }
        });
        OxAdSdkConsentManager.getInstance(host).addStatusListener(new OxAdSdkConsentManager.ConsentStatusListener() {
            public void onConsentReject() { results.add("reject"); }
            public void onConsentAccept() { results.add("accept"); }
            public void onConsentUnknown() { results.add("unknown"); }
        });
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type) {
        // Consumes the next started intent, so each call must match one activity start. A null
        // intent, when nothing was started, fails with a NullPointerException, and an activity of
        // another type fails the assert.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private void click(ActivityController<?> c, int id) {
        // Idling after the click lets callbacks posted by it run before the caller asserts.
        c.get().findViewById(id).performClick();
        idle();
    }

    private void startMax() {
        // Consent is initialized with MAX before the ad SDK, and the looper is idled so the
        // consent check has delivered its result before the test goes on.
        OxConsentManager.getInstance().initialize(host, GDPRTool.MAX, "https://example.com/privacy", results::add);
        OxAdSdkManager.getInstance().initialize(host, null);
        idle();
    }

    @Test
    public void maxStartShowsCustomScreensAndDismisses() {
        OxConsentManager.getInstance().initialize(host, GDPRTool.MAX, "https://example.com/privacy", results::add);
        idle();
        assertTrue(results.isEmpty()); // waits for an ad SDK
        OxAdSdkManager.getInstance().initialize(host, null);
        idle();
        // Exactly one true result, because the APPLIES dialog state set in setUp makes the user
        // subject to GDPR.
        assertEquals(List.of(true), results);
        ConsentManager.INSTANCE.onResume(host); // no second result
        assertTrue(OxConsentManager.getInstance().isSubjectToGDPR());

        // A non-forced show returns true because no choice is stored yet, and it launches
        // CustomConsentActivity rather than a platform form.
        assertTrue(OxConsentManager.getInstance().showConsentDialog(host, false, () -> results.add("dismissed")));
        ActivityController<CustomConsentActivity> screen = open(CustomConsentActivity.class);
        click(screen, R.id.oxsdk_consent_privacy_accept);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // The order shows the accept result reaches the status listener before the dismiss
        // callback runs.
        assertEquals(List.of(true, "accept", "dismissed"), results);
        // Accepting also writes consent into AppLovin's privacy settings.
        assertTrue(AppLovinPrivacySettings.hasUserConsent(host));
        assertTrue(events.containsAll(List.of("adsdk_consent_init", "adsdk_consent_init_finish",
                "adsdk_consent_show_dialog", "adsdk_consent_dialog_dismissed")));
    }

    @Test
    public void umpStartShowsFormAndDismisses() {
        // All three UMP fields are set so both the GDPR check and the non-forced consent form path
        // take their true branch.
        ConsentInformation.privacyOptionsRequirementStatus = ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        ConsentInformation.consentStatus = ConsentInformation.ConsentStatus.REQUIRED;
        ConsentInformation.consentFormAvailable = true;
        OxConsentManager.getInstance().initialize(host, GDPRTool.GOOGLE_UMP, "https://example.com/privacy", results::add);
        idle();
        // No ad SDK initialization is needed for UMP; the update result arrives after one idle.
        assertEquals(List.of(true), results);
        assertTrue(OxConsentManager.getInstance().showConsentDialog(host, false, () -> results.add("dismissed")));
        idle();
        assertEquals(List.of(true, "dismissed"), results);
        assertTrue(events.contains("adsdk_consent_dialog_dismissed"));
        // With the consent status no longer REQUIRED, a non-forced show returns false even though
        // a form is still available.
        ConsentInformation.consentStatus = ConsentInformation.ConsentStatus.UNKNOWN;
        assertFalse(OxConsentManager.getInstance().showConsentDialog(host, false, null));
    }

    @Test
    public void consentScreenStoresChoiceOnce() {
        OxAdSdkManager.getInstance().initialize(host, null);
        idle();
        OxAdSdkConsentManager manager = OxAdSdkConsentManager.getInstance(host);
        assertTrue(manager.isSupportedGDPR());
        // Consent is seeded as true so the final false assertion shows the reject was written
        // through to AppLovin.
        AppLovinPrivacySettings.setHasUserConsent(true, host);
        manager.showConsentDialog(host);
        ActivityController<ConsentActivity> screen = open(ConsentActivity.class);
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag(ConsentFragment.TAG));

        // checkActivities(true) makes Robolectric throw when an intent resolves to no activity, so
        // tapping a demand link fails and the screen shows the open-failed toast.
        shadowOf(host.getApplication()).checkActivities(true);
        ListView links = screen.get().findViewById(R.id.oxsdk_consent_demand_links);
        links.performItemClick(null, 0, 0);
        assertEquals(host.getString(R.string.oxsdk_consent_consent_open_failed), ShadowToast.getTextOfLatestToast());

        // Checkbox then save yields a single reject, stored as 0 under pref_custom_consent_string,
        // and isSupportedGDPR turns false.
        click(screen, R.id.oxsdk_consent_cb);
        click(screen, R.id.oxsdk_consent_save);
        screen.pause().stop().destroy();
        assertEquals(List.of("reject"), results);
        assertTrue(manager.isConsentReject());
        assertFalse(manager.isConsentUnset() || manager.isConsentAccept() || manager.isSupportedGDPR());
        // -1 as the default tells an absent key apart from a stored 0.
        assertEquals(0, manager.getSharedPreferences().getInt("pref_custom_consent_string", -1));
        assertFalse(AppLovinPrivacySettings.hasUserConsent(host));
    }

    @Test
    public void forcedShowSkipsStoredChoiceAndFlagBlocksSecondShow() {
        startMax();
        // A stored 1 counts as an earlier choice, so the non-forced show declines and starts no
        // activity.
        OxAdSdkConsentManager.getInstance(host).getSharedPreferences().edit().putInt("pref_custom_consent_string", 1).commit();
        assertFalse(OxConsentManager.getInstance().showConsentDialog(host, false, null));
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(OxConsentManager.getInstance().showConsentDialog(host, true, null));
        ActivityController<CustomConsentActivity> screen = open(CustomConsentActivity.class);
        screen.recreate(); // a rotation: no choice made, the screen stays open
        assertFalse(events.contains("consent_gdpr_no"));
        assertFalse(OxConsentManager.getInstance().showConsentDialog(host, true, null)); // already showing
        // The forced show at the end succeeds only after this screen has gone through back and
        // destroy.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertTrue(OxConsentManager.getInstance().showConsentDialog(host, true, null));
    }

    @Test
    public void savedToolWinsOverDefault() {
        // AppLovin says GDPR does not apply while UMP says privacy options are required, so a true
        // result can only come from UMP.
        AppLovinSdkConfiguration.dialogState = AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY;
        ConsentInformation.privacyOptionsRequirementStatus = ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        GdprPreferences.INSTANCE.initialize(host);
        // UMP is saved while MAX is passed to initialize below, and the result shows the saved
        // value wins.
        GdprPreferences.INSTANCE.saveGdprTool(GDPRTool.GOOGLE_UMP);
        OxConsentManager.getInstance().initialize(host, GDPRTool.MAX, "https://example.com/privacy", results::add);
        idle();
        assertEquals(List.of(true), results); // UMP answers without an ad SDK; MAX would not
    }

    @Test
    public void closingWithoutChoiceReportsUnknownEachTime() {
        // Each round opens a fresh ConsentActivity from the privacy dialog and backs out without
        // any ad SDK initialized.
        for (int i = 0; i < 2; i++) {
            OxAdSdkConsentManager.getInstance(host).showPrivacyDialog(host);
            ActivityController<ConsentActivity> screen = open(ConsentActivity.class);
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
        }
        assertEquals(List.of("unknown", "unknown"), results);
    }

    @Test
    public void backFromOptionsReturnsToPrivacy() {
        OxAdSdkConsentManager.getInstance(host).showPrivacyDialog(host);
        ActivityController<ConsentActivity> screen = open(ConsentActivity.class);
        // More swaps PrivacyFragment for ConsentFragment inside the same activity, and back then
        // restores the privacy fragment instead of finishing.
        click(screen, R.id.oxsdk_consent_privacy_more);
        assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag(ConsentFragment.TAG).isVisible());
        click(screen, R.id.oxsdk_consent_back);
        assertFalse(screen.get().isFinishing());
        assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag(PrivacyFragment.TAG).isVisible());
        click(screen, R.id.oxsdk_consent_privacy_accept);
        screen.pause().stop().destroy();
        // Accepting from the restored privacy fragment gives a single accept, with no unknown from
        // the back step.
        assertEquals(List.of("accept"), results);
    }
}
