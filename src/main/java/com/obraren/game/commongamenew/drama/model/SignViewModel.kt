/*
 * Wraps reward ads and the sign requests. playRewardAd loads an ad through AdWorkerExt, shows it
 * as soon as it loads and reports success with its eCPM when it closes; both public ad methods
 * build on it. sign and getSignData share request, which calls back only with parsed data.
 * DramaFeedFragment chains them: getSignData, then playSignAd, then sign with the ad's eCPM.
 */
package com.obraren.game.commongamenew.drama.model

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.relax.game.data.callback.DataCallback
import com.relax.game.data.net.RequestNetData
import com.xm.ark.base.common.ad.SceneAdRequest
import com.xm.ark.ext.AdWorkerExt
import com.xm.ark.ext.SimpleAdListenerExt
import com.obraren.game.commongamenew.drama.data.SignRewardBean
import com.obraren.game.commongamenew.leiting
import org.json.JSONObject

/**
 * The earn tab's sign-in and task ads: reward ads through the SDK, the sign requests through the
 * business SDK.
 */
class SignViewModel : ViewModel() {

    /**
     * Plays the sign ad; the callback gets true and the ad's eCPM once it closes, false if it
     * could not load or show.
     */
    fun playSignAd(activity: Activity, callback: (Boolean, Int?) -> Unit) {
        // Always uses the one sign ad position.
        playRewardAd(activity, leiting.huren(""), callback)
    }

    /**
     * Plays a reward ad of this position; the callback gets the ad's eCPM once it closes.
     */
    fun playUnlockDramaBidAd(activity: Activity, adPosition: String, callback: (Int?) -> Unit) {
        // Failure is dropped here: when the ad fails to load or show, the callback is never
        // called. On success it passes the eCPM, which may be null.
        playRewardAd(activity, adPosition) { status, ecpm ->
            if (status) callback(ecpm)
        }
    }

    /**
     * Signs in for today, with the eCPM of the sign ad.
     */
    fun sign(adEcpm: Int?, callback: (SignRewardBean.Data) -> Unit) {
        val params = JSONObject()
        params.put(leiting.huren(""), leiting.huren(""))
        val data = JSONObject()
        // A null eCPM leaves the key out, but the data object is still sent.
        if (adEcpm != null) data.put(leiting.huren(""), adEcpm)
        params.put(leiting.huren(""), data)
        request(params, callback)
    }

    /**
     * The sign-in state of the week.
     */
    fun getSignData(callback: (SignRewardBean.Data) -> Unit) {
        val params = JSONObject()
        params.put(leiting.huren(""), leiting.huren(""))
        request(params, callback)
    }

    private fun request(params: JSONObject, callback: (SignRewardBean.Data) -> Unit) {
        RequestNetData.postRequest(params, object : DataCallback {
            override fun callback(json: JSONObject) {
                val isSuccess = json.optInt(leiting.huren("")) in 200..299
                val dataJson = json.optString(leiting.huren(""), "")
                // A failed or empty answer returns without calling back, so callers get no reply
                // at all on failure.
                if (!isSuccess || dataJson.isBlank()) return
                val response = Gson().fromJson(dataJson, SignRewardBean::class.java) ?: return
                // A response without data also ends without a callback.
                callback(response.data ?: return)
            }
        })
    }

    private fun playRewardAd(activity: Activity, adPosition: String, callback: (Boolean, Int?) -> Unit) {
        // Declared before the worker exists so that the listener, created in the same statement,
        // can reach it once it is assigned.
        var adWorker: AdWorkerExt? = null
        adWorker = AdWorkerExt(activity, SceneAdRequest(adPosition), null, object : SimpleAdListenerExt() {
            override fun onAdLoaded() {
                // Shows the ad as soon as it loads, on the activity passed in.
                adWorker?.show(activity)
            }

            // Load failure: the worker is released and the callback gets false with no eCPM.
            override fun onAdFailed(msg: String?) {
                adWorker?.release()
                callback(false, null)
            }

            // A show failure after a good load ends the same way.
            override fun onAdShowFailed() {
                adWorker?.release()
                callback(false, null)
            }

            override fun onAdClosed() {
                // The eCPM is read before the worker is released. Closing is the only path that
                // reports true.
                val ecpm = adWorker?.getEcpm()?.toInt()
                adWorker?.release()
                callback(true, ecpm)
            }
        })
        // Loading starts only here, after the listener was given to the worker.
        adWorker.loadAd()
    }
}
