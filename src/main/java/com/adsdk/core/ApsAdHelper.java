/*
 * Static wrapper over the Amazon APS SDK for banner, MREC, interstitial and rewarded bids.
 * initializeAps registers the app id from manifest meta-data on the UI thread and sets the shared
 * initialized flag. Each hasXxxSlot call reads its slot id from meta-data into a shared static
 * field that the matching loadXxx then uses, so the check must run before the load. Each load
 * waits for AdRegistration through runWhenInitialized, builds a DTBAdRequest with the format's
 * size, and passes the result to the listener through a per-format callback.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdkUtils;

public abstract class ApsAdHelper {
    /**
     * Set only once an app id is found inside the UI-thread task; until then every hasXxxSlot
     * reports false.
     */
    public static boolean initialized = false;
    public static String bannerSlotId;
    public static String mrecSlotId;
    public static String interstitialSlotId;
    public static String rewardedSlotId;


    public static void initializeAps(Activity context) {
        // Called off the UI thread, this work is queued, so initialized may still be false right
        // after initializeAps returns.
        context.runOnUiThread(()-> {
            String appId = getApsAppId(context);
            // Without "aps.appid" meta-data APS is never registered and initialized stays false,
            // which turns off every slot.
            if (TextUtils.isEmpty(appId)) {
                return;
            }
            initialized = true;
            AdRegistration.getInstance(appId, context);
            // Tells APS that bids are used through AppLovin MAX mediation.
            AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
            AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);

        });
    }

    public static String getApsAppId(Context context) {
        return getSlotId(context, "aps.appid");
    }


    public static boolean hasBannerSlot(Context context) {
        if (!initialized) {
            return false;
        }
        // Side effect: stores the slot id that loadBanner reads; a load without this call uses a
        // null slot id.
        bannerSlotId = getSlotId(context, "aps.banner.slotid");
        return !TextUtils.isEmpty(bannerSlotId);
    }

    public static void loadBanner(Context context, ApsAdListener listener) {
        runWhenInitialized((result) -> {
            if (!result) {
                if (listener != null) {
                    // A null error marks that APS was not ready, as opposed to a failure reported
                    // by APS itself.
                    listener.onFailure(null);
                }
                return;
            }
            // Tablets request the MAX leader size, other devices the banner size, so the APS slot
            // matches the MAX ad size.
            MaxAdFormat adFormat = AppLovinSdkUtils.isTablet(context) ? MaxAdFormat.LEADER : MaxAdFormat.BANNER;
            AppLovinSdkUtils.Size maxSize = adFormat.getSize();
            DTBAdSize size = new DTBAdSize(maxSize.getWidth(), maxSize.getHeight(), bannerSlotId);
            DTBAdRequest adRequest = new DTBAdRequest();
            adRequest.setSizes(size);
            adRequest.loadAd(new ApsBannerCallback(listener));
        });
    }

    public static boolean hasMrecSlot(Context context) {
        if (!initialized) {
            return false;
        }
        mrecSlotId = getSlotId(context, "aps.mrec.slotid");
        return !TextUtils.isEmpty(mrecSlotId);
    }

    public static void loadMrec(Context context, ApsAdListener listener) {
        runWhenInitialized((result) -> {
            if (!result) {
                if (listener != null) {
                    listener.onFailure(null);
                }
                return;
            }
            AppLovinSdkUtils.Size maxSize = MaxAdFormat.MREC.getSize();
            DTBAdSize size = new DTBAdSize(maxSize.getWidth(), maxSize.getHeight(), mrecSlotId);
            DTBAdRequest adRequest = new DTBAdRequest();
            adRequest.setSizes(size);
            adRequest.loadAd(new ApsMrecCallback(listener));
        });
    }

    public static boolean hasInterstitialSlot(Context context) {
        if (!initialized) {
            return false;
        }
        interstitialSlotId = getSlotId(context, "aps.interstitial.slotid");
        return !TextUtils.isEmpty(interstitialSlotId);
    }

    public static void loadInterstitial(Context context, ApsAdListener listener) {
        runWhenInitialized((result) -> {
            if (!result) {
                if (listener != null) {
                    listener.onFailure(null);
                }
                return;
            }
            DTBAdSize size;
            int adStyle = getInterstitialStyle(context);
            // Style 1 asks for a display interstitial, style 2 for a 320x480 video; any other
            // value logs a warning and returns, and the listener gets no callback.
            if (adStyle == 1) {
                size = new DTBAdSize.DTBInterstitialAdSize(interstitialSlotId);
            } else if (adStyle == 2) {
                size = new DTBAdSize.DTBVideo(320, 480, interstitialSlotId);
            } else {
                AdLog.logWarning("Aps interstitial type not found");
                return;
            }
            DTBAdRequest adRequest = new DTBAdRequest();

            adRequest.setSizes(size);
            adRequest.loadAd(new ApsInterstitialCallback(listener));
        });
    }

    /**
     * Throws IllegalArgumentException when "aps.interstitial.style" is missing; this runs inside
     * the loadInterstitial callback, not when the load is called.
     */
    public static int getInterstitialStyle(Context context) {
        int style = readInterstitialStyle(context);
        if (style != -1) {
            return style;
        }
        throw new IllegalArgumentException("aps.interstitial.style must be declared in AndroidManifest.xml");
    }

    public static boolean hasRewardedSlot(Context context) {
        if (!initialized) {
            return false;
        }
        rewardedSlotId = getSlotId(context, "aps.rewarded.slotid");
        return !TextUtils.isEmpty(rewardedSlotId);
    }

    public static void loadRewarded(Context context, ApsAdListener listener) {
        runWhenInitialized((result) -> {
            if (!result) {
                if (listener != null) {
                    listener.onFailure(null);
                }
                return;
            }
            DTBAdSize rewardedSize = new DTBAdSize.DTBVideo(320, 480, rewardedSlotId);
            DTBAdRequest rewardedRequest = new DTBAdRequest();
            rewardedRequest.setSizes(rewardedSize);
            rewardedRequest.loadAd(new ApsRewardedCallback(listener));
        });
    }

    /**
     * String.valueOf turns a numeric meta-data value into its decimal text; a missing key gives
     * null, which hasXxxSlot treats as no slot.
     */
    public static String getSlotId(Context context, String slotIdKey) {
        Object style = AppUtils.getMetaData(context, slotIdKey);
        if (style == null) {
            return null;
        }
        return String.valueOf(style);
    }

    public static int readInterstitialStyle(Context context) {
        Object style = AppUtils.getMetaData(context, "aps.interstitial.style");
        if (style == null) {
            return -1;
        }
        // A value that is not a whole number throws NumberFormatException.
        return Integer.parseInt(String.valueOf(style));
    }

    /**
     * Checks once now and once more 100 ms later on the main handler, with no further retries.
     * When APS is already ready, the callback runs at once on the caller's thread.
     */
    public static void runWhenInitialized(InitCallback initCallback) {
        if (AdRegistration.isInitialized()) {
            initCallback.onResult(true);
        } else {
            ThreadHandlers.getInstance().getMainHandler().postDelayed(() -> {
                initCallback.onResult(AdRegistration.isInitialized());
            }, 100);
        }
    }

    /**
     * onFailure(null) comes from ApsAdHelper when APS is not initialized; errors from APS come
     * through the per-format callbacks.
     */
    public interface ApsAdListener {
        void onSuccess(DTBAdResponse response);

        void onFailure(AdError error);
    }

    public interface InitCallback {
        void onResult(boolean result);
    }

}
