package com.adsdk.android.ads;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Host apps subclass this to supply Adjust tokens and install age; onTrackEvent is an optional
 * no-op hook.
 */
public abstract class AdEventCallback {
    /**
     * The Token converted by Adjust
     */
    @Nullable
    public abstract OxAdjustTokens getAdjustTokens();

    /**
     * Get number of days since app installation
     */
    public abstract int getDayCountSinceInstall();

    public void onTrackEvent(@NonNull String event, @Nullable Bundle params) {
    }
}
