/*
 * Callbacks an ad loader fires for one ad. A load failure arrives as a plain message string, while
 * the other events carry no data.
 */
package com.xm.ark.adcore.core;

/**
 * Receives the events of one ad: load result, show, click, close and the video and reward steps.
 */
public interface IAdListener {
    void onAdLoaded();

    void onAdFailed(String msg);

    void onAdClicked();

    void onAdShowed();

    void onAdShowFailed();

    void onAdClosed();

    void onRewardFinish();

    void onSkippedVideo();

    void onStimulateSuccess();

    void onVideoFinish();
}
