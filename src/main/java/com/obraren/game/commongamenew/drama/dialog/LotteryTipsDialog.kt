/*
 * Puts the remaining ad count into the tips text. The close button only dismisses, while the ok
 * button dismisses and then calls the base dialog's listener, if one is set.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.obraren.game.commongamenew.R

/**
 * Tells how many more ads the next draw needs; its button closes it and hands on to the ad.
 */
class LotteryTipsDialog(activity: Activity, private val remainTimes: Int) :
    BaseDialog(activity, R.layout.dialog_lottery_tips, false) {

    override fun initView() {
        findViewById<TextView>(R.id.tv_tips).text = context.getString(R.string.lottery_tips, remainTimes)
        findViewById<View>(R.id.btn_close).setOnClickListener { dismiss() }
        // Dismissed before the listener runs, so whatever the listener opens appears with this
        // dialog already gone.
        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            dismiss()
            mDialogListener?.invoke()
        }
    }
}
