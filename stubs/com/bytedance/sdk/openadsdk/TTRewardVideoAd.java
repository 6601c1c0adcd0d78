/*
 * Closing always reports a valid reward (type 0, empty bundle), then video complete, then close,
 * however little was watched.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import standin.StandInAdNetwork;

/**
 * Stand-in for CSJ's reward video (an ad service, not served): a placeholder shown over the
 * activity's content, whose close button takes it off and tells the reward, the video's end and
 * the close.
 */
public class TTRewardVideoAd extends StandInVideoAd<TTRewardVideoAd.RewardAdInteractionListener> {

    TTRewardVideoAd(String codeId) {
        super(codeId);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener shown = listener;
        StandInAdNetwork.showOver(activity, "穿山甲激励视频 " + codeId, shown::onAdShow, shown::onAdVideoBarClick, () -> {
            shown.onRewardArrived(true, 0, new Bundle());
            shown.onVideoComplete();
            shown.onAdClose();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
    }
}
