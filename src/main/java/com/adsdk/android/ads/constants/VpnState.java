/*
 * Two IntDef codes for the VPN connection state.
 */
package com.adsdk.android.ads.constants;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * PackageName: com.adsdk.android.ads.constants
 * Description: VPN connection type
 */
@IntDef(value = {VpnState.DISCONNECTED, VpnState.CONNECTED})
@Retention(RetentionPolicy.SOURCE)
public @interface VpnState {
    int DISCONNECTED = 0x00000000;
    // Connected is 0x0A, decimal 10, not 1, so compare against the constant rather than a literal.
    int CONNECTED = 0x0000000A;
}
