/*
 * Pairs a fixed ad position id with an optional path that can be replaced. The path stays null
 * until setAdPath is called.
 */
package com.xm.ark.base.common.ad;

/**
 * A request for one ad position, with the path it is opened from.
 */
public class SceneAdRequest {
    private final String adPosId;
    private SceneAdPath adPath;

    public SceneAdRequest(String adPosId) {
        this.adPosId = adPosId;
    }

    public String getAdPosId() {
        return adPosId;
    }

    public SceneAdPath getAdPath() {
        return adPath;
    }

    public void setAdPath(SceneAdPath adPath) {
        this.adPath = adPath;
    }
}
