/*
 * Collects an ad listener's callbacks as short strings in one list, in the order they arrive, so a
 * test can compare the whole sequence with a single assertion. Failures keep their message after
 * "failed ".
 */
package com.xm.ark.adcore.ad;

import com.xm.ark.ext.SimpleAdListenerExt;

import java.util.ArrayList;
import java.util.List;

/**
 * Records an ad's load, show, click, reward, video end and close events in order.
 */
public class RecordingListener extends SimpleAdListenerExt {
    public final List<String> events = new ArrayList<>();

    @Override
    public void onAdLoaded() {
        events.add("loaded");
    }

    @Override
    public void onAdFailed(String msg) {
        events.add("failed " + msg);
    }

    @Override
    public void onAdShowed() {
        events.add("showed");
    }

    @Override
    public void onAdClicked() {
        events.add("clicked");
    }

    @Override
    public void onAdClosed() {
        events.add("closed");
    }

    @Override
    public void onRewardFinish() {
        events.add("rewarded");
    }

    @Override
    public void onVideoFinish() {
        events.add("video finished");
    }
}
