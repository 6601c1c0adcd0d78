/*
 * Shows a tip dialog whose content is HTML formatted from the player's level and the experience
 * still needed to reach the target. The OK button and the close icon share one click handler that
 * dismisses the dialog and then reports the click to Sensors analytics.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.app.Activity
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.config.UserConfig
import com.obraren.game.commongamenew.leiting

class LevelGoUpTipDialog(val activity: Activity) : BaseDialog(activity, R.layout.dialog_rank_go_up_tip, false), View.OnClickListener {
    override fun initView() {
        // The content view must exist because !! throws otherwise; the remaining value is
        // targetExp minus currentExp, so 500 minus 320 shows 180.
        findViewById<TextView>(R.id.content)!!.text = Html.fromHtml(
            String.format(
                leiting.huren(""), UserConfig.level.toString(), (UserConfig.targetExp - UserConfig.currentExp).toString()
            )
        )
        findViewById<TextView>(R.id.tv_ok)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_close)?.setOnClickListener(this)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // The handler never checks which view was tapped, so both close the dialog.
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

}
