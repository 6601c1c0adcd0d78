/*
 * Stand-in for the business SDK's (com.relax.game, not served) ad preloader: hands each position
 * on to the SDK's AdWorkerExt and keeps the worker, so the loaded ad stays ready for a later show.
 */
package com.relax.game.business.ad;

import android.app.Activity;

import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.ext.AdWorkerExt;

import java.util.HashMap;
import java.util.Map;

public class PreloadAdManager {

    private static final Map<String, AdWorkerExt> WORKERS = new HashMap<>();

    public static void load(String adPosId, Activity activity) {
        AdWorkerExt worker = new AdWorkerExt(activity, new SceneAdRequest(adPosId));
        WORKERS.put(adPosId, worker);
        worker.loadAd();
    }
}
