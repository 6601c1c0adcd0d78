/*
 * Mutable holder with no checks; both fields start null. AdWorker reads the scene only for manual
 * prepare tracking, and this type never uses the container itself.
 */
package com.xm.ark.adcore.core;

import android.view.ViewGroup;

/**
 * What the caller gives an AdWorker besides the position: the container that view ads are shown
 * in, and the scene the ad is requested for.
 */
public class AdWorkerParams {
    private ViewGroup bannerContainer;
    private String adScene;

    public ViewGroup getBannerContainer() {
        return bannerContainer;
    }

    public void setBannerContainer(ViewGroup bannerContainer) {
        this.bannerContainer = bannerContainer;
    }

    public String getAdScene() {
        return adScene;
    }

    public void setAdScene(String adScene) {
        this.adScene = adScene;
    }
}
