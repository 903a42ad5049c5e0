/*
 * Runs the example activity under Robolectric and checks its three outcomes: a banner view in the
 * container, an interstitial displayed, and ConsentActivity started by the privacy dialog call.
 */
package com.adsdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adsdk.TestState;
import com.adsdk.android.ads.consent.ConsentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExampleHostActivityTest {

    @Test
    public void exampleShowsBannerInterstitialAndConsentScreen() throws Exception {
        TestState.reset();
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        // setup() runs onCreate; idling the main looper for one simulated second lets the tasks
        // posted there, such as the init and load callbacks, run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, host.bannerContainer.getChildCount());
        assertTrue(host.interstitialShown);
        // Only the activity started from onCreate is checked, by class name.
        assertEquals(ConsentActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
