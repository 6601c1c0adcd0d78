/*
 * Stand-in for the business SDK's (com.relax.game, not served) ad preloader: hands on to the ad
 * SDK's AdWorkerExt, keeping one worker a position so that its loaded ad is held.
 */
package com.relax.game.business.ad;

import android.app.Activity;

import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.ext.AdWorkerExt;

import java.util.HashMap;
import java.util.Map;

public class PreloadAdManager {

    private static final Map<String, AdWorkerExt> WORKERS = new HashMap<>();

    /** Loads an ad of the position ahead of its show, unless one is already held. */
    public static void load(String adPosition, Activity activity) {
        AdWorkerExt worker = WORKERS.get(adPosition);
        if (worker == null) {
            worker = new AdWorkerExt(activity.getApplicationContext(), new SceneAdRequest(adPosition));
            WORKERS.put(adPosition, worker);
        }
        worker.loadWithRiskCheck();
    }
}
