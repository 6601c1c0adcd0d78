/*
 * No init is needed before getAdManager here.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for CSJ's (Pangle's) SDK entry, an ad service that is not served: hands out the ad
 * manager, with the members the SDK calls.
 */
public final class TTAdSdk {
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
