/*
 * Converts the points to money with the current exchangeRate and passes the quotient and 2 to
 * MathHelper.numberFormat; for example 250 points at rate 100 give 2.5 before formatting. The tip
 * shows adTimes, and OK dismisses the dialog.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.widget.TextView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.config.UserConfig
import com.obraren.game.commongamenew.drama.helper.MathHelper

/**
 * Shows the lottery's cash reward and the ads to the next draw; its button closes it.
 */
class LotteryCashRewardDialog(
    activity: Activity,
    private val rewardPoint: Int,
    private val adTimes: Int,
    cashOutId: Long?,
    source: String?
) : BaseDialog(activity, R.layout.dialog_lottery_cash_reward, false) {

    override fun initView() {
        val cash = MathHelper.numberFormat(rewardPoint.toDouble() / UserConfig.exchangeRate.toDouble(), 2)
        findViewById<TextView>(R.id.tv_reward).text = cash.toString()
        findViewById<TextView>(R.id.tv_tips).text = context.getString(R.string.lottery_tips, adTimes)
        findViewById<TextView>(R.id.tv_ok).setOnClickListener { dismiss() }
    }
}
