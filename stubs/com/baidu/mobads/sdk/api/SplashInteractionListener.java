/*
 * Declares just the five callbacks this stub's SplashAd calls.
 */
package com.baidu.mobads.sdk.api;

/**
 * Stand-in for the events of Baidu's splash ad (an ad service, not served).
 */
public interface SplashInteractionListener {
    void onADLoaded();

    void onAdFailed(String message);

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();
}
