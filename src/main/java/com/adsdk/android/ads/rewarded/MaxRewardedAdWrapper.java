/*
 * Wraps an AppLovin MAX rewarded ad for one ad unit and passes its callbacks to the inherited
 * internal listener, along with waterfall details, retries and a fallback reward. The first
 * loadAdInternal call creates the MAX instance and installs the listeners. When an Amazon APS slot
 * exists it fetches that bid first, then loads. Later calls only call loadAd again. showAd checks
 * the network, readiness and a memory limit, resets the per-show reward state and shows after a
 * 100 ms delay. Load-failure retries are posted to the shared main handler with this wrapper as
 * their token, so destroyAd can cancel them.
 */
package com.adsdk.android.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import androidx.core.os.HandlerCompat;

import com.adsdk.core.AdLogger;
import com.adsdk.core.AppUtils;
import com.adsdk.core.ApsAdHelper;
import com.adsdk.core.AdRevenueTracker;
import com.adsdk.core.ThreadHandlers;
import com.adsdk.core.AdViewConfigurator;
import com.adsdk.android.ads.OxAdSdkManager;
import com.adsdk.android.ads.util.OxRemoteConfigHelper;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MaxRewardedAdWrapper extends OxRewardedAdHelper {

  /**
   * Null before the first load and after destroyAd; the delayed show, the APS callbacks and the
   * retry runnable all check it before use.
   */
  public MaxRewardedAd maxRewardedAd;
  /**
   * Counts load failures since the last successful load and sets the backoff delay in
   * onAdLoadFailed.
   */
  public int retryCount;
  /**
   * Once the first load sets this to false, later loadAdInternal calls take the else branch and
   * only call loadAd on the existing instance.
   */
  public boolean loadPending = true;
  /**
   * Written by the reward callback, read in onAdHidden and reset in showAd.
   */
  public volatile boolean userRewarded = false;
  /**
   * Uptime in milliseconds at this show's onRewardedVideoStarted. It is 0 until a video has started
   * in the current show.
   */
  public long videoStartedAt = 0L;
  /**
   * Last loaded ad, which notifyShowFailed reads for network and creative details; cleared on each
   * load and on destroy.
   */
  public MaxAd currentAd;

  public MaxRewardedAdWrapper(Activity activity, String adUnitId) {
    super(activity, adUnitId);
  }

  /**
   * Replays stored parameters onto a newly created instance, so values passed to
   * setExtraParametersForMax before the instance existed still apply.
   */
  public void applyExtraParameters(MaxRewardedAd maxRewardedAd) {
    if (mMaxExtraParameterMap.isEmpty()) {
      return;
    }
    for (Map.Entry<String, String> entry : mMaxExtraParameterMap.entrySet()) {
      maxRewardedAd.setExtraParameter(entry.getKey(), entry.getValue());
    }
  }

  @Override
  public void loadAdInternal(String placement) {
    super.loadAdInternal(placement);
    // Cleared so a show failure during a pending load does not report the previous ad's details.
    currentAd = null;
    if (loadPending) {
      loadPending = false;
      if (maxRewardedAd == null) {
        maxRewardedAd = MaxRewardedAd.getInstance(mAdUnitId, mActivity);
        applyExtraParameters(maxRewardedAd);
      }
      // The callbacks read mLoadPlacement, so onAdLoaded and the retries report the placement of
      // the latest load.
      maxRewardedAd.setListener(new MaxRewardedAdListener() {
        @Override
        public void onRewardedVideoStarted(MaxAd ad) {
          // Uptime, not wall-clock time, so a change to the device clock cannot affect the
          // 15-second check in onAdHidden.
          videoStartedAt = SystemClock.uptimeMillis();
          if (mInternalAdListener != null) {
            mInternalAdListener.onRewardedVideoStarted();
          }
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd ad) {
          if (mInternalAdListener != null) {
            mInternalAdListener.onRewardedVideoCompleted();
          }
        }

        @Override
        public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
          // Set before the listener null check, so a real reward always suppresses the fallback
          // reward in onAdHidden.
          userRewarded = true;
          if (mInternalAdListener != null) {
            AdReward reward = new AdReward();
            reward.setLabel(maxReward.getLabel());
            reward.setAmount(maxReward.getAmount());
            MaxAdWaterfallInfo maxAdWaterfallInfo = maxAd.getWaterfall();
            String waterfallName = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getName() : null;
            // When there is no waterfall info, the network count is reported as -1 and the
            // waterfall name as null. The other callbacks follow the same rule, and latency is -1 as
            // well.
            int networkCount = maxAdWaterfallInfo != null ? maxAdWaterfallInfo
                .getNetworkResponses()
                .size() : -1;
            mInternalAdListener.onUserRewarded(reward, mAdUnitId, mShowPlacement, maxAd.getNetworkName(),
                waterfallName, networkCount, maxAd.getCreativeId(), maxAd.getRevenue());
          }
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
          currentAd = ad;
          // Success resets the backoff, so the next failure waits 2 seconds again.
          retryCount = 0;
          if (mInternalAdListener != null) {
            MaxAdWaterfallInfo maxAdWaterfallInfo = ad.getWaterfall();
            String waterfallName = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getName() : null;
            int networkCount = maxAdWaterfallInfo != null ? maxAdWaterfallInfo
                .getNetworkResponses()
                .size() : -1;
            long latency = maxAdWaterfallInfo != null ? maxAdWaterfallInfo
                .getLatencyMillis() : -1;
            // Reports the load placement and the time since the request; the display, click and
            // close callbacks use the show placement instead.
            mInternalAdListener.onAdLoaded(mAdUnitId, mLoadPlacement, getDuration(mRequestTimestamp), null,
                ad.getNetworkName(), waterfallName, networkCount, latency, ad.getCreativeId(), ad.getRevenue());
          }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
          if (mInternalAdListener != null) {
            MaxAdWaterfallInfo maxAdWaterfallInfo = ad.getWaterfall();
            String waterfallName = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getName() : null;
            int networkCount = maxAdWaterfallInfo != null ? maxAdWaterfallInfo
                .getNetworkResponses()
                .size() : -1;
            long latency = maxAdWaterfallInfo != null ? maxAdWaterfallInfo
                .getLatencyMillis() : -1;

            mInternalAdListener.onAdDisplayed(mAdUnitId, mShowPlacement, null, ad.getNetworkName(), waterfallName,
                networkCount, latency, ad.getCreativeId(), ad.getRevenue());
          }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
          if (mInternalAdListener != null) {
            MaxAdWaterfallInfo maxAdWaterfallInfo = ad.getWaterfall();
            String waterfallName = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getName() : null;
            int networkCount = maxAdWaterfallInfo != null ? maxAdWaterfallInfo
                .getNetworkResponses().size() : -1;
            long latency = maxAdWaterfallInfo != null ? maxAdWaterfallInfo
                .getLatencyMillis() : -1;
            // Grant an empty reward if no reward callback came but this show's video ran for at least 15 seconds
            if (!userRewarded && videoStartedAt != 0 && (SystemClock.uptimeMillis() - videoStartedAt)
                >= TimeUnit.SECONDS.toMillis(15)) {
              mInternalAdListener.onUserRewarded(new AdReward(), mAdUnitId, mShowPlacement,
                  ad.getNetworkName(), waterfallName, networkCount, ad.getCreativeId(), ad.getRevenue());
            }

            // Sent after any fallback reward, with the duration measured from mShowingTimestamp.
            mInternalAdListener.onAdClosed(mAdUnitId, mShowPlacement, null, ad.getNetworkName(), waterfallName,
                networkCount, latency, ad.getCreativeId(), ad.getRevenue(), getDuration(mShowingTimestamp));

          }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
          if (mInternalAdListener != null) {
            MaxAdWaterfallInfo maxAdWaterfallInfo = ad.getWaterfall();
            String waterfallName = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getName() : null;
            int networkCount = maxAdWaterfallInfo != null ? maxAdWaterfallInfo
                .getNetworkResponses().size() : -1;
            mInternalAdListener.onAdClicked(mAdUnitId, mShowPlacement, null, ad.getNetworkName(), waterfallName,
                networkCount, ad.getCreativeId(), ad.getRevenue());
          }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
          if (mInternalAdListener != null) {
            // The failure is reported before any retry is scheduled.
            mInternalAdListener.onAdLoadFailed(adUnitId, error.getMessage(), mLoadPlacement,
                getDuration(mRequestTimestamp));
          }
          if (mReload) {
            mIsReloadingInLoadFailed = true;
            retryCount++;
            // Exponential backoff, capped at 2^6 seconds
            long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math
                .min(6, retryCount)));
            // Passing this wrapper as the token lets destroyAd remove the retry through
            // removeCallbacksAndMessages(this).
            HandlerCompat.postDelayed(ThreadHandlers.getInstance().getMainHandler(), () -> {
              // Skipped if destroyAd ran during the wait. destroyAd also removes this wrapper's
              // pending retries from this handler.
              if (maxRewardedAd != null) {
                reloadAd(mLoadPlacement);
              }
            }, MaxRewardedAdWrapper.this, retryDelay);
          }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
          if (mInternalAdListener != null) {
            MaxAdWaterfallInfo maxAdWaterfallInfo = ad.getWaterfall();
            String waterfallName = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getName() : null;
            int networkCount = maxAdWaterfallInfo != null ? maxAdWaterfallInfo
                .getNetworkResponses()
                .size() : -1;
            // Uses the ad's own unit id and measures the duration from the load request, not from
            // the show.
            mInternalAdListener.onAdDisplayFailed(ad.getAdUnitId(), error.getMessage(), mShowPlacement,
                null, ad.getNetworkName(), waterfallName, networkCount, ad.getCreativeId(),
                getDuration(mRequestTimestamp));
          }
          // A display failure reloads at once, with no backoff, and leaves retryCount unchanged.
          if (mReload) {
            mIsReloadingInDisplayFailed = true;
            reloadAd(mLoadPlacement);
          }
        }
      });
      // Revenue is attributed to the show placement.
      maxRewardedAd.setRevenueListener(ad -> {
        AdRevenueTracker.trackMaxRevenue(ad, mShowPlacement);
      });
      AdViewConfigurator.configure(maxRewardedAd, OxAdSdkManager.getInstance()
          .isDebugEnabled());

      // With an APS slot, the MAX load waits for the Amazon bid. A bid response, or a non-null
      // error, is attached as a local extra parameter. loadAd then runs only if destroyAd has not
      // cleared the instance in the meantime.
      if(ApsAdHelper.hasRewardedSlot(mActivity)) {
        ApsAdHelper.loadRewarded(OxAdSdkManager.getInstance().getContext(), new ApsAdHelper.ApsAdListener() {
          @Override
          public void onSuccess(DTBAdResponse dtbAdResponse) {
            if(maxRewardedAd != null){
              maxRewardedAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
              maxRewardedAd.loadAd();
            }
          }

          @Override
          public void onFailure(AdError adError) {
            if(maxRewardedAd != null){
              if(adError != null){
                maxRewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
              }
              maxRewardedAd.loadAd();
            }
          }
        });
      } else {
        maxRewardedAd.loadAd();
      }
    } else {
      // Later loads reuse the listener installed the first time; after destroyAd the instance is
      // null, so nothing loads.
      if (maxRewardedAd != null) {
        maxRewardedAd.loadAd();
      }
    }
  }

  @Override
  public void showAd() {
    showAd(null);
  }

  @Override
  public void showAd(String showPlacement) {
    // The three checks report differently. No network calls both clientInvokingShowAd and
    // notifyShowFailed. Not ready calls only clientInvokingShowAd. A memory limit calls only
    // notifyShowFailed.
    if (!AppUtils.isNetworkConnected(mActivity)) {
      clientInvokingShowAd(showPlacement, "Network unavailable");
      notifyShowFailed(showPlacement, "Network unavailable");
      return;
    }
    if (!isReady()) {
      clientInvokingShowAd(showPlacement, "Ad Not Ready");
      return;
    }
    if(OxRemoteConfigHelper.isMemoryLimitReached("rewarded")){
      AdLogger.logMemoryLimitReached("rewarded", mAdUnitId, showPlacement);
      notifyShowFailed(showPlacement, "Memory limit reached");
      return;
    }
    // Reset here so that a reward or video start from an earlier show cannot decide the fallback
    // reward in onAdHidden.
    userRewarded = false;
    videoStartedAt = 0L;
    clientInvokingShowAd(showPlacement, null);
    super.showAd(showPlacement);
    // new Handler() binds to the calling thread's Looper, so showAd needs a Looper thread. This
    // handler is not the one destroyAd clears, so the null check is what skips the show after a
    // destroy.
    Handler handler = new Handler();
    handler.postDelayed(() -> {
      if (maxRewardedAd != null) {
        maxRewardedAd.showAd(showPlacement, mActivity);
      }
    }, 100);
  }

  @Override
  public void destroyAd() {
    // The reference is nulled before pending retries are cancelled, so a retry already running
    // sees null and skips its reload.
    if (maxRewardedAd != null) {
      maxRewardedAd.destroy();
    }
    maxRewardedAd = null;
    ThreadHandlers.getInstance().getMainHandler().removeCallbacksAndMessages(this);
    currentAd = null;
    super.destroyAd();
  }

  @Override
  public boolean isReady() {
    // Requires a live network connection as well as a loaded MAX ad.
    return maxRewardedAd != null && maxRewardedAd.isReady() && AppUtils.isNetworkConnected(mActivity);
  }

  /**
   * Starts a MAX load and then runs the base load bookkeeping for the placement. Unlike
   * loadAdInternal, it keeps currentAd and the listener as they are, and it does nothing after
   * destroyAd.
   */
  public final void reloadAd(String placement) {
    if (maxRewardedAd != null) {
      maxRewardedAd.loadAd();
      super.loadAdInternal(placement);
    }
  }

  @Override
  public void setExtraParametersForMax(String key, String value) {
    if(maxRewardedAd != null){
      maxRewardedAd.setExtraParameter(key, value);
    }
    mMaxExtraParameterMap.put(key, value);
  }

  /**
   * With no loaded ad, the network, waterfall and creative fields are reported as null and the
   * network count as -1.
   */
  public final void notifyShowFailed(String showPlacement, String message) {
    if (mInternalAdListener != null) {
      if (currentAd == null) {
        mInternalAdListener.onAdDisplayFailed(mAdUnitId, message, showPlacement, null,
            null, null, -1,
            null, getDuration(mRequestTimestamp));
      } else {
        MaxAdWaterfallInfo maxAdWaterfallInfo = currentAd.getWaterfall();
        String waterfallName = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getName() : null;
        int networkCount = maxAdWaterfallInfo != null ? maxAdWaterfallInfo.getNetworkResponses().size() : -1;
        mInternalAdListener.onAdDisplayFailed(mAdUnitId, message, showPlacement, null,
            currentAd.getNetworkName(), waterfallName, networkCount, currentAd.getCreativeId(), getDuration(
                mRequestTimestamp));
      }
    }
  }
}
