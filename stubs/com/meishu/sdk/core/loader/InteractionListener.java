package com.meishu.sdk.core.loader;

/**
 * Stand-in for the click listener of a Meishu ad (an ad service, not served).
 */
public interface InteractionListener {
    void onAdClicked();
}
