/*
 * Both loads call the listener synchronously before returning, with no request made, where CSJ's
 * SDK calls back asynchronously after fetching the ad.
 */
package com.bytedance.sdk.openadsdk;

import standin.StandInAdNetwork;

/**
 * Stand-in for CSJ's ad-native object (an ad service, not served): loads the reward video or the
 * full-screen video of the slot's code position from the configs the run supplied to
 * StandInAdNetwork, or fails with the code position's error.
 */
public class TTAdNative {
    TTAdNative() {
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        String error = StandInAdNetwork.error(adSlot.getCodeId());
        if (error != null) {
            listener.onError(StandInAdNetwork.NO_FILL, error);
        } else {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot.getCodeId()));
        }
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        String error = StandInAdNetwork.error(adSlot.getCodeId());
        if (error != null) {
            listener.onError(StandInAdNetwork.NO_FILL, error);
        } else {
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(adSlot.getCodeId()));
        }
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
    }
}
