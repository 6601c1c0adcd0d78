/*
 * Interstitial ad callback for DramaDetailActivity that records the show time on show, resets the
 * activity's page show count to zero on success, and does nothing on failure.
 */
package com.obraren.game.commongamenew.drama.activity

import com.obraren.game.commongamenew.data.LocalDataManager
import com.obraren.game.commongamenew.drama.ad.AdLoader

/**
 * 插页广告检查回调
 */
class DramaDetailInteractionAdCallback internal constructor(
    private val interactionShowCount: Int, private val activity: DramaDetailActivity
) :
    AdLoader.AdCallback {

    override fun onShow() {
        LocalDataManager.dramaInteractionShowTime = System.currentTimeMillis()
        // Stores the count passed in at creation plus one instead of incrementing the stored
        // value, so a callback created with 2 always writes 3.
        LocalDataManager.dramaInteractionShowCountToday = interactionShowCount + 1
    }

    override fun onSuccess(
        ecpm: Int?,
        sameResource: Boolean?,
        adType: Int?,
        adPlatform: String?
    ) {
        activity.mPageShowCount = 0
    }

    override fun onFail() {

    }


}
