/*
 * Turns AdLoader's callbacks for a reward ad at a given position into a single yes or no for the
 * caller.
 */
package com.obraren.game.commongamenew.drama.model

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.obraren.game.commongamenew.drama.ad.AdLoader

/**
 * Plays the reward ads that count towards the lottery.
 */
open class AdBaseViewModel : ViewModel() {

    /**
     * The callback gets true once the ad of this position closed, false if it could not load or show.
     */
    fun playUnlockDramaBidAd(activity: Activity, adPosition: String, callback: (Boolean) -> Unit) {
        AdLoader.loadVideoAd(activity, adPosition, object : AdLoader.AdCallback {
            // Showing reports nothing, so the caller hears only at the end.
            override fun onShow() {}

            // The eCPM and the other ad details are dropped; only the outcome reaches the caller.
            override fun onSuccess(ecpm: Int?, sameResource: Boolean?, adType: Int?, adPlatform: String?) {
                callback(true)
            }

            override fun onFail() {
                callback(false)
            }
        })
    }
}
