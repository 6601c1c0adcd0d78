/*
 * A base for IAdListener2 in which every callback is empty, including both onAdShowFailed
 * overloads. A subclass overrides only the events it cares about; every other event is dropped
 * without effect.
 */
package com.xm.ark.adcore.ad.listener;

import com.xm.ark.adcore.core.IAdListener2;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.adcore.core.bean.ExtraRewardInfo;

/**
 * An IAdListener2 whose methods do nothing; override the events you need.
 */
public class SimpleAdListener implements IAdListener2 {
    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailed(String msg) {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdShowed() {
    }

    @Override
    public void onAdShowFailed() {
    }

    /**
     * AdLoader.notifyShowError calls this overload, with an ErrorInfo, on any IAdListener2. A
     * subclass that overrides only the no-argument onAdShowFailed misses show errors reported by
     * loaders.
     */
    @Override
    public void onAdShowFailed(ErrorInfo errorInfo) {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onRewardFinish() {
    }

    @Override
    public void onSkippedVideo() {
    }

    @Override
    public void onStimulateSuccess() {
    }

    @Override
    public void onStimulateFail(ErrorInfo errorInfo) {
    }

    @Override
    public void onAdExtraReward(ExtraRewardInfo info) {
    }

    @Override
    public void onVideoFinish() {
    }
}
