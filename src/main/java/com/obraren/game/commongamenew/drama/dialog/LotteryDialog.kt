/*
 * A tap on the draw button disables it, so one dialog draws at most once. The tap runs the dialog
 * listener, then tracks the draw and posts the request. The answer is parsed only on a 2xx code
 * with non-blank data; otherwise, or when data is missing, the lottery listener gets null. The
 * dialog never dismisses itself after a draw.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.LotteryRewardDataBean
import com.obraren.game.commongamenew.drama.helper.SensorHelper
import com.obraren.game.commongamenew.leiting
import com.relax.game.data.callback.DataCallback
import com.relax.game.data.net.RequestNetData
import org.json.JSONObject

/**
 * The lottery: its button draws once, hands on to the dialog listener (the interstitial) and gives
 * the draw, or null when it failed, to the lottery listener.
 */
class LotteryDialog(activity: Activity, private val source: String?) :
    BaseDialog(activity, R.layout.dialog_lottery, false) {

    private var lotteryListener: LotteryListener? = null

    interface LotteryListener {
        fun onLottery(rewardBean: LotteryRewardDataBean.Data?)
    }

    fun setLotteryListener(listener: LotteryListener) {
        lotteryListener = listener
    }

    override fun initView() {
        findViewById<View>(R.id.btn_close).setOnClickListener { dismiss() }
        val draw = findViewById<TextView>(R.id.tv_lottery)
        draw.setOnClickListener {
            // Disabled before anything else, so a second tap can't start another request while the
            // first is pending.
            draw.isEnabled = false
            mDialogListener?.invoke()
            lottery()
        }
    }

    private fun lottery() {
        SensorHelper.trackLottery(leiting.huren(""), source, null, null, null, null)
        RequestNetData.postRequest(JSONObject().put(leiting.huren(""), leiting.huren("")), object : DataCallback {
            override fun callback(json: JSONObject) {
                val isSuccess = json.optInt(leiting.huren("")) in 200..299
                val dataJson = json.optString(leiting.huren(""), "")
                // A Gson result that is null, or one without data, also reaches the listener as
                // null.
                val response = if (isSuccess && dataJson.isNotBlank()) {
                    Gson().fromJson(dataJson, LotteryRewardDataBean::class.java)
                } else null
                // Runs whether or not the dialog is still showing; the listener must cope with a
                // closed screen.
                lotteryListener?.onLottery(response?.data)
            }
        })
    }
}
