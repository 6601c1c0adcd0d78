/*
 * Both public entry points share one load. It builds an AdWorkerExt for the position and loads it,
 * shows the ad once loaded unless the activity is finishing or destroyed, and releases the worker
 * on every ending: load failure, show failure or close. The callback hears of the show, the
 * failure or the close. On close, the eCPM, type code and source name are read from the worker
 * before it is released.
 */
package com.obraren.game.commongamenew.drama.ad

import android.app.Activity
import com.xm.ark.base.common.ad.SceneAdRequest
import com.xm.ark.ext.AdWorkerExt
import com.xm.ark.ext.SimpleAdListenerExt

/**
 * Loads an ad of a position through the SDK and shows it once loaded.
 */
object AdLoader {

    /**
     * onFail covers both load and show failures; an ad dropped because the activity was closing
     * calls no method.
     */
    interface AdCallback {
        fun onShow()

        /**
         * The ad closed: its eCPM, its type and its network.
         */
        fun onSuccess(ecpm: Int?, sameResource: Boolean?, adType: Int?, adPlatform: String?)

        fun onFail()
    }

    fun loadVideoAd(activity: Activity, adPosition: String, callback: AdCallback) {
        load(activity, adPosition, callback)
    }

    fun loadInteractionAd(activity: Activity, adPosition: String, callback: AdCallback? = null) {
        load(activity, adPosition, callback)
    }

    private fun load(activity: Activity, adPosition: String, callback: AdCallback?) {
        // Declared first as null so that the listener, built in the same expression, can reach the
        // worker it belongs to.
        var adWorker: AdWorkerExt? = null
        adWorker = AdWorkerExt(activity, SceneAdRequest(adPosition), null, object : SimpleAdListenerExt() {
            override fun onAdLoaded() {
                if (activity.isFinishing || activity.isDestroyed) {
                    adWorker?.release()
                    return
                }
                adWorker?.show(activity)
            }

            override fun onAdShowed() {
                callback?.onShow()
            }

            override fun onAdFailed(msg: String?) {
                adWorker?.release()
                callback?.onFail()
            }

            override fun onAdShowFailed() {
                adWorker?.release()
                callback?.onFail()
            }

            override fun onAdClosed() {
                // Read before release, because the values come from the worker. eCPM is narrowed
                // to Int, and sameResource is always passed as null here.
                val ecpm = adWorker?.getEcpm()?.toInt()
                val adType = adWorker?.getAdTypeCode()
                val platform = adWorker?.getSourceName()
                adWorker?.release()
                callback?.onSuccess(ecpm, null, adType, platform)
            }
        })
        adWorker.loadAd()
    }
}
