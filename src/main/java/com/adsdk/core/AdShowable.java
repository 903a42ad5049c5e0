package com.adsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.adsdk.android.ads.FullScreenAdHelperActivity;
import com.adsdk.android.ads.base.IFullScreenAd;

/**
 * A full-screen ad shown above {@link FullScreenAdHelperActivity}.
 */
public interface AdShowable extends IFullScreenAd {

    /**
     * Starts the helper activity; the tag labels its log lines.
     */
    default void startHelperActivity(Activity activity, String tag) {
        Intent intent = new Intent(activity, FullScreenAdHelperActivity.class);
        intent.putExtra("tag", tag);
        activity.startActivity(intent);
    }

    /**
     * Finishes the helper activity through the broadcast its receiver handles.
     */
    default void finishHelperActivity(Activity activity, String tag) {
        AdLog.logDebugTagged(tag, "finish fullscreen ad helper activity.");
        activity.sendBroadcast(new Intent("com.oxsdk.intent.ACTION_FINISH"));
    }
}
