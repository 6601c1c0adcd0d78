/*
 * Shows the points; OK dismisses the dialog, then runs the callback. Closing it by back or a tap
 * outside runs nothing.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.widget.TextView
import com.obraren.game.commongamenew.R

/**
 * Shows a reward of some points; its button closes it and hands on to what the reward plays next.
 */
class CommonRewardDialog(
    activity: Activity,
    private val rewardPoint: Int,
    private val callback: () -> Unit
) : BaseDialog(activity, R.layout.dialog_common_reward, false) {

    override fun initView() {
        findViewById<TextView>(R.id.tv_reward).text = context.getString(R.string.reward_points, rewardPoint)
        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            dismiss()
            callback()
        }
    }
}
