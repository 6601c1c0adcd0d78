/*
 * The price is rounded to whole cents: an eCPM of 8.5 gives 850.
 */
package com.bytedance.sdk.openadsdk;

import java.util.Collections;
import java.util.Map;

import standin.StandInAdNetwork;

/**
 * Part of the CSJ stand-in (an ad service, not served): what its reward and full-screen videos
 * share, the code position, its price in cents under "price" of the media extra info, and the
 * listener of the shown ad.
 */
abstract class StandInVideoAd<L> {
    final String codeId;
    L listener;

    StandInVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return Collections.<String, Object>singletonMap("price", Math.round(StandInAdNetwork.ecpm(codeId) * 100));
    }
}
