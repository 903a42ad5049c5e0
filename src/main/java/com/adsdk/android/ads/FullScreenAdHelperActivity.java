/*
 * Hosts a title-less activity that exists only to be finished on request. It closes when its
 * launch intent, or an intent re-delivered through onNewIntent, carries a true "is_finish" extra,
 * or when an ACTION_FINISH broadcast arrives. Its receiver is registered in onCreate and released
 * in onDestroy, so the receiver lives exactly as long as the activity.
 */
package com.adsdk.android.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.adsdk.core.AdLog;

import java.lang.ref.WeakReference;

public class FullScreenAdHelperActivity extends Activity {
    public String tag;
    public BroadcastReceiver finishReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The tag prefixes every debug log this activity writes; it is null when the launching
        // intent has no "tag" extra.
        tag = getIntent().getStringExtra("tag");
        // finish() only schedules teardown, so the registration below still runs and onDestroy
        // still unregisters it.
        finishIfRequested();
        registerFinishReceiver();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, finishIfRequested would read the original launch intent and miss an
        // "is_finish" flag sent with this one.
        setIntent(intent);
        finishIfRequested();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdLog.logDebugTagged(tag, "FullScreenAdHelperActivity destroy");
        unregisterFinishReceiver();
    }

    public final void finishIfRequested() {
        if (getIntent().getBooleanExtra("is_finish", false)) {
            AdLog.logDebugTagged(tag, "finish fullscreen ad helper activity.");
            finish();
        }
    }

    public final void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oxsdk.intent.ACTION_FINISH");
        finishReceiver = new FinishReceiver(this);
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
    }

    public final void unregisterFinishReceiver() {
        // Clearing the field turns a second call into a no-op, since unregistering a receiver
        // twice throws.
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    public static class FinishReceiver extends BroadcastReceiver {
        /**
         * Held weakly so a registered receiver does not keep the activity reachable after it is
         * destroyed.
         */
        public final WeakReference<Activity> activityRef;

        public FinishReceiver(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.oxsdk.intent.ACTION_FINISH".equals(intent.getAction())) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }
}
