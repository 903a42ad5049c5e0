/*
 * Loads one AdMob native ad through an AdLoader, builds a NativeAdView from the layout and view
 * ids in mViewBinder, and passes load, click, impression, close and open events, plus paid-event
 * revenue, to mInternalAdListener and AdRevenueTracker. The loaded ad and its view are kept in
 * mNativeAd and mNativeAdView, which showAd, hidAd, destroyAd and isReady all read. The view is
 * built inside the load callback, so mViewBinder must be set before a load finishes. Otherwise
 * mNativeAdView stays null, and showAd reports "Ad Not Ready" even though isReady returns true.
 */
package com.adsdk.android.ads.nativead;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.adsdk.core.AdLog;
import com.adsdk.core.AdRevenueTracker;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdmobNativeAdHelper extends OxNativeAdHelper {
    private static final String TAG = "AdmobNativeAdHelper";

    private NativeAdView mNativeAdView;
    private NativeAd mNativeAd;

    public AdmobNativeAdHelper(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void loadAdInternal(final String scene) {
        // Success arrives through the forNativeAd callback. Failures and later user events arrive
        // through the AdListener attached to this same loader.
        AdLoader adLoader = new AdLoader.Builder(mActivity.getApplicationContext(), mAdUnitId)
                .forNativeAd(nativeAd -> {
                    AdLog.logDebugTagged(TAG, "The ad was loaded.");
                    // A new load overwrites the previous ad and view here; the earlier ad is not
                    // destroyed at this point.
                    mNativeAd = nativeAd;
                    // This is null when no view binder is set.
                    mNativeAdView = registerNativeAdView(mActivity.getApplicationContext(), nativeAd);

                    // The network name is read from this ad when its paid event fires, even after a
                    // newer ad has loaded. It falls back to "unknown" without response info.
                    mNativeAd.setOnPaidEventListener(adValue -> {
                        String networkName = "unknown";
                        if (nativeAd.getResponseInfo() != null) {
                            networkName = nativeAd.getResponseInfo().getMediationAdapterClassName();
                        }
                        AdRevenueTracker.trackAdMobRevenue(mAdUnitId, "native", networkName, adValue, mShowPlacement);
                    });

                    if (mInternalAdListener != null) {
                        ResponseInfo responseInfo = nativeAd.getResponseInfo();
                        // The network name is the mediation adapter class name, or null without
                        // response info. Fields this helper does not have are passed as nulls and
                        // zeros.
                        String networkName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
                        mInternalAdListener.onAdLoaded(mAdUnitId, scene, getDuration(mRequestTimestamp), null, networkName, null, 0, 0, null, 0.0);
                    }
                }).withAdListener(new AdListener() {
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        AdLog.logDebugTagged(TAG, "The ad failed to load.");
                        if (mInternalAdListener != null) {
                            // No ad is stored on failure, so whatever was loaded earlier stays in
                            // mNativeAd and isReady is unchanged.
                            mInternalAdListener.onAdLoadFailed(mAdUnitId, adError.getMessage(), scene, getDuration(mRequestTimestamp));
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        if (mInternalAdListener != null) {
                            // The name comes from the current mNativeAd. That may be a newer ad
                            // than the one clicked, or null after destroyAd, which gives a null
                            // network name.
                            ResponseInfo responseInfo = mNativeAd != null ? mNativeAd.getResponseInfo() : null;
                            String networkName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
                            mInternalAdListener.onAdClicked(mAdUnitId, scene, null, networkName, null, 0, null, 0);
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        if (mInternalAdListener != null) {
                            ResponseInfo responseInfo = mNativeAd != null ? mNativeAd.getResponseInfo() : null;
                            String networkName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
                            mInternalAdListener.onAdDisplayed(mAdUnitId, scene, null, networkName, null, 0, 0, null, 0);
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        if (mInternalAdListener != null) {
                            ResponseInfo responseInfo = mNativeAd != null ? mNativeAd.getResponseInfo() : null;
                            String networkName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
                            // The close duration is measured from mShowingTimestamp rather than
                            // from the request time.
                            mInternalAdListener.onAdClosed(mAdUnitId, scene, null, networkName, null, 0, 0, null, 0, getDuration(mShowingTimestamp));
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        if (mInternalAdListener != null) {
                            mInternalAdListener.onAdOpened();
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        AdRequest.Builder builder = new AdRequest.Builder();
        // A binder whose media id is 0 asks the Facebook mediation adapter for its native-banner
        // format. Without a binder, or with any other media id, the request carries no extras.
        if (mViewBinder != null && mViewBinder.getMediaId() == 0) {
            Bundle facebookExtras = new FacebookExtras().setNativeBanner(true).build();
            builder.addNetworkExtrasBundle(FacebookAdapter.class, facebookExtras);
        }
        // AdLoader.loadAd returns before any result, so super.loadAdInternal runs before any
        // callback above fires.
        adLoader.loadAd(builder.build());
        super.loadAdInternal(scene);
    }

    /**
     * The layout is inflated with a null root, so the layout_* attributes of its top view are
     * dropped, and it is wrapped in a NativeAdView. Each asset is optional: if an id is not found,
     * that asset is skipped. For example, a layout without the body id leaves the body
     * unregistered.
     */
    private NativeAdView registerNativeAdView(Context context, NativeAd nativeAd) {
        if (mViewBinder == null) {
            return null;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View adLayout = inflater.inflate(mViewBinder.getLayoutId(), null);
        NativeAdView adView = new NativeAdView(context);
        adView.addView(adLayout);

        TextView titleView = adView.findViewById(mViewBinder.getTitleId());
        if (titleView != null) {
            titleView.setText(nativeAd.getHeadline());
            adView.setHeadlineView(titleView);
        }

        TextView bodyView = adView.findViewById(mViewBinder.getBodyId());
        if (bodyView != null) {
            bodyView.setText(nativeAd.getBody());
            adView.setBodyView(bodyView);
        }

        TextView ctaView = adView.findViewById(mViewBinder.getActionId());
        if (ctaView != null) {
            ctaView.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(ctaView);
        }

        ImageView iconView = adView.findViewById(mViewBinder.getIconId());
        if (iconView != null) {
            // The icon view is registered even when the ad has no icon; it then keeps whatever
            // drawable the layout gave it.
            if (nativeAd.getIcon() != null) {
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            }
            adView.setIconView(iconView);
        }

        View mediaPlaceHolder = adView.findViewById(mViewBinder.getMediaId());
        MediaView mediaView = changeMediaView(mediaPlaceHolder);
        if (mediaView != null) {
            adView.setMediaView(mediaView);
        }
        // This is called only after every asset view has been registered on adView.
        adView.setNativeAd(nativeAd);
        return adView;
    }

    /**
     * An existing MediaView is reused as it is. Any other view is replaced in place: a new
     * MediaView goes right after it in the same parent, with its layout params. For example, a
     * placeholder at index 2 gives a MediaView at index 3. The placeholder must have a ViewGroup
     * parent, which holds here because it was found inside adView.
     */
    private static MediaView changeMediaView(View mediaPlaceHolder) {
        if (mediaPlaceHolder == null) {
            return null;
        }
        if (mediaPlaceHolder instanceof MediaView) {
            return (MediaView) mediaPlaceHolder;
        }

        Context context = mediaPlaceHolder.getContext();
        ViewGroup.LayoutParams placeHolderParams = mediaPlaceHolder.getLayoutParams();
        MediaView mediaView = new MediaView(context.getApplicationContext());

        ViewGroup placeHolderParent = (ViewGroup) mediaPlaceHolder.getParent();
        int index = placeHolderParent.indexOfChild(mediaPlaceHolder);

        // INVISIBLE rather than GONE keeps the placeholder's space in the layout, so siblings
        // positioned against it do not move.
        mediaPlaceHolder.setVisibility(View.INVISIBLE);
        placeHolderParent.addView(mediaView, index + 1, placeHolderParams);
        return mediaView;
    }

    @Override
    public void showAd(ViewGroup container) {
        // With no scene, the event is reported with a null scene.
        showAd(container, null);
    }

    @Override
    public void showAd(ViewGroup container, String scene) {
        // The ready check comes before the container check. Each failure is reported with its
        // reason, and success is reported with a null reason.
        if (mNativeAdView == null) {
            clientInvokingShowAd(scene, "Ad Not Ready");
            return;
        }
        if (container == null) {
            clientInvokingShowAd(scene, "Ad Container Not Found");
            return;
        }
        clientInvokingShowAd(scene, null);
        // A view can have only one parent: it is detached from its earlier container first, so it
        // can be shown again after hidAd or moved to another container.
        if (mNativeAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mNativeAdView.getParent()).removeView(mNativeAdView);
        }
        // Anything else already in the container is cleared, so the container holds only the ad.
        container.removeAllViews();
        container.addView(mNativeAdView);
        // This undoes a GONE set by hidAd.
        mNativeAdView.setVisibility(View.VISIBLE);
        super.showAd(container, scene);
    }

    @Override
    public void hidAd() {
        // Hiding keeps the view attached and the ad loaded. A view that is not attached is left as
        // it is.
        if (mNativeAdView != null) {
            if (mNativeAdView.getParent() != null) {
                mNativeAdView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void destroyAd() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
        // With the ad and view dropped, isReady is false and showAd reports "Ad Not Ready" until
        // the next load builds a new view.
        mNativeAd = null;
        mNativeAdView = null;
        super.destroyAd();
    }

    @Override
    public boolean isReady() {
        // Readiness depends only on the ad, not on whether a view was built.
        return mNativeAd != null;
    }
}
