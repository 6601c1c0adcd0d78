/*
 * Only show, bar click and close are reported here; there are no skip or video-complete callbacks.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import standin.StandInAdNetwork;

/**
 * Stand-in for CSJ's full-screen video (an ad service, not served), which also serves its
 * interstitials: a placeholder shown over the activity's content, whose close button takes it off
 * and tells the close.
 */
public class TTFullScreenVideoAd extends StandInVideoAd<TTFullScreenVideoAd.FullScreenVideoAdInteractionListener> {

    TTFullScreenVideoAd(String codeId) {
        super(codeId);
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        FullScreenVideoAdInteractionListener shown = listener;
        StandInAdNetwork.showOver(activity, "穿山甲全屏视频 " + codeId, shown::onAdShow, shown::onAdVideoBarClick, shown::onAdClose);
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();
    }
}
