/*
 * Shows the episode number and, on the unlock button, plays a reward ad through AdLoader, while
 * the close button only dismisses; the outcome reaches the caller only through onUnlockSuccess.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.ad.AdLoader
import com.obraren.game.commongamenew.leiting

/**
 * Offers to unlock an episode with a reward ad; once the ad closed, it hands the ad's eCPM on.
 */
class UnlockDialog(private val activity: Activity, private val index: Int) :
    BaseDialog(activity, R.layout.dialog_unlock, false) {

    /**
     * Set by the caller before the button is pressed, and called with the ad's eCPM, which may be
     * null; while it is unset, a finished ad reaches no one.
     */
    var onUnlockSuccess: ((Int?) -> Unit)? = null

    override fun initView() {
        findViewById<TextView>(R.id.tv_content).text = context.getString(R.string.unlock_episode, index)
        findViewById<View>(R.id.btn_close).setOnClickListener { dismiss() }
        // Each tap starts a new ad load. The dialog is not dismissed here, and a failed ad does
        // nothing, so the dialog stays open with no message.
        findViewById<TextView>(R.id.tv_unlock).setOnClickListener {
            AdLoader.loadVideoAd(activity, leiting.huren(""), object : AdLoader.AdCallback {
                override fun onShow() {}

                override fun onSuccess(ecpm: Int?, sameResource: Boolean?, adType: Int?, adPlatform: String?) {
                    onUnlockSuccess?.invoke(ecpm)
                }

                override fun onFail() {}
            })
        }
    }
}
