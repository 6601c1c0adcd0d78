/*
 * Reads UserConfig.level when the dialog is first created, so the level must be raised before
 * show. OK dismisses it.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.widget.TextView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.config.UserConfig

/**
 * Tells the user the level they rose to.
 */
class LevelUpgradeDialog(activity: Activity) : BaseDialog(activity, R.layout.dialog_level_upgrade, false) {

    override fun initView() {
        findViewById<TextView>(R.id.tv_level).text = context.getString(R.string.level_up, UserConfig.level)
        findViewById<TextView>(R.id.tv_ok).setOnClickListener { dismiss() }
    }
}
