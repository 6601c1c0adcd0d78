/*
 * Loading answers at once on the calling thread from StandInAdNetwork and ignores the context and
 * parameters, where Baidu's SDK fetches the ad over the network.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.ViewGroup;

import standin.StandInAdNetwork;

/**
 * Stand-in for Baidu's splash ad (an ad service, not served): loads the code position from the
 * configs the run supplied to StandInAdNetwork, gives its price in cents, and shows a placeholder
 * with a skip button; it tells its listener when the ad is on screen, tapped and skipped.
 */
public class SplashAd {
    private final String adPlaceId;
    private SplashInteractionListener listener;
    private boolean loaded;

    public SplashAd(Context context, String adPlaceId, RequestParameters parameters, SplashInteractionListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void load() {
        String error = StandInAdNetwork.error(adPlaceId);
        if (listener == null) {
            return;
        }
        if (error != null) {
            listener.onAdFailed(error);
        } else {
            loaded = true;
            listener.onADLoaded();
        }
    }

    /**
     * The price of the loaded ad in cents, empty before one loaded.
     */
    public String getECPMLevel() {
        return loaded ? String.valueOf(Math.round(StandInAdNetwork.ecpm(adPlaceId) * 100)) : "";
    }

    public void show(ViewGroup container) {
        SplashInteractionListener shown = listener;
        if (!loaded || shown == null) {
            return;
        }
        container.addView(StandInAdNetwork.placeholder(container.getContext(), "百度开屏广告 " + adPlaceId, "跳过",
                shown::onAdPresent, shown::onAdClick, shown::onAdDismissed));
    }

    public void destroy() {
        listener = null;
    }
}
