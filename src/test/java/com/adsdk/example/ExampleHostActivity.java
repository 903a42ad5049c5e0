/*
 * Shows a host using the ad SDK, in one onCreate pass. A FrameLayout becomes the content view. The
 * SDK is then started, and only its initialization callback creates, listens to and loads a banner
 * and an interstitial. A loaded banner is placed into the container, and a loaded interstitial is
 * shown at once. The privacy dialog request is made right after initialize is called and does not
 * wait for its callback. The two public fields are what the test reads.
 */
package com.adsdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.banner.BannerAdListener;
import com.adsdk.android.ads.banner.OxBannerAdHelper;
import com.adsdk.android.ads.consent.OxAdSdkConsentManager;
import com.adsdk.android.ads.interstitial.InterstitialAdListener;
import com.adsdk.android.ads.interstitial.OxInterstitialAdHelper;

/** The README's example: a host that starts the SDK, shows a banner and an interstitial, and opens the consent screen. */
public class ExampleHostActivity extends Activity {
    /**
     * Receives the banner view once it loads; the test counts its children.
     */
    public FrameLayout bannerContainer;
    public boolean interstitialShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bannerContainer = new FrameLayout(this);
        setContentView(bannerContainer);

        // Ad helpers are built only inside this callback, so nothing is created or loaded before
        // initialize reports completion.
        OxAdSdkManager.getInstance().initialize(this, () -> {
            OxBannerAdHelper banner = OxBannerAdHelper.createAd(this, "YOUR_BANNER_UNIT_ID");
            // The listener is attached before loadAd, so the load result has a receiver.
            banner.setAdListener(new BannerAdListener() {
                @Override
                public void onAdLoaded() {
                    banner.showAd(bannerContainer);
                }
            });
            banner.loadAd();

            OxInterstitialAdHelper interstitial = OxInterstitialAdHelper.createAd(this, "YOUR_INTERSTITIAL_UNIT_ID");
            interstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded() {
                    // Shows as soon as it loads, with "level_end" passed as the placement.
                    interstitial.showAd("level_end");
                }

                @Override
                public void onAdDisplayed() {
                    // Set on display, not on load, so it stays false if showing fails.
                    interstitialShown = true;
                }
            });
            interstitial.loadAd();
        });

        OxAdSdkConsentManager.getInstance(this).showPrivacyDialog(this);
    }
}
