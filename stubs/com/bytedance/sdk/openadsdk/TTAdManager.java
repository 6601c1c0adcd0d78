/*
 * The token here is plain text built locally from its arguments, with no SDK init.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for CSJ's ad manager (an ad service, not served): makes the token that a server-side
 * bid sends for a code position, and the ad-native object that loads full-screen ads.
 */
public class TTAdManager {
    TTAdManager() {
    }

    /**
     * A token naming the slot's code position, its render mode and ad type, unique to this call.
     */
    public String getBiddingToken(AdSlot adSlot, boolean isExpress, int adType) {
        return adSlot.getCodeId() + "|" + isExpress + "|" + adType + "|" + UUID.randomUUID();
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
