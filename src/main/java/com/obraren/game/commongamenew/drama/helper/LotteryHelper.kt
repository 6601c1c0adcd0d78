/*
 * Runs the lottery flow for one activity and reports results back through LotteryCallback.
 * onLotteryClick reads mLotteryProgressData, which the caller must set first: if the current count
 * is below the target it shows a tips dialog that can play an ad, otherwise it opens
 * LotteryDialog. Each result from that dialog is routed to either a red reward dialog or a cash
 * reward dialog, and both end by asking the host to add points or a level. receiveGold posts a
 * request carrying the given ecpm, adds any returned points to UserConfig.moneyRemain and then
 * shows the red reward dialog.
 */
package com.obraren.game.commongamenew.drama.helper

import android.app.Activity

import com.google.gson.Gson
import com.relax.game.data.callback.DataCallback
import com.relax.game.data.net.RequestNetData
import com.obraren.game.commongamenew.data.LocalDataManager
import com.obraren.game.commongamenew.drama.ad.AdLoader
import com.obraren.game.commongamenew.drama.config.UserConfig
import com.obraren.game.commongamenew.drama.data.LotteryProgressDataBean
import com.obraren.game.commongamenew.drama.data.LotteryRewardDataBean
import com.obraren.game.commongamenew.drama.data.RewardDataBean
import com.obraren.game.commongamenew.drama.dialog.CommonRewardDialog
import com.obraren.game.commongamenew.drama.dialog.LotteryCashRewardDialog
import com.obraren.game.commongamenew.drama.dialog.LotteryDialog
import com.obraren.game.commongamenew.drama.dialog.LotteryTipsDialog
import com.obraren.game.commongamenew.drama.model.AdBaseViewModel
import com.obraren.game.commongamenew.leiting

import org.json.JSONObject

/**
 * source is passed to every dialog and tracking call here and may be null.
 */
class LotteryHelper(
    val activity: Activity, val lotteryCallback: LotteryCallback,
    val source: String? = null
) {

    private val mAdViewModel = AdBaseViewModel()

    /**
     * Stays null until the host assigns it, and onLotteryClick does nothing while it is null.
     */
    var mLotteryProgressData: LotteryProgressDataBean.Data? = null

    interface LotteryCallback {
        fun updateLotteryData()
        fun addPoint(rewardPoint: Int)
        fun addLevel()
        fun pauseVideo()
        fun resumeVideo()
    }

    fun receiveGold(ecpm: Int) {
        RequestNetData.postRequest(JSONObject().apply {
            this.put(
                leiting.huren(""), leiting.huren("")
            )
            this.put(leiting.huren(""), JSONObject().apply {
                this.put(leiting.huren(""), 3)
                this.put(
                    leiting.huren(""), ecpm
                )
                this.put(leiting.huren(""), 2)
            })
        }, object : DataCallback {
            override fun callback(json: JSONObject) {
                // point stays 0 unless the code is 2xx and a reward body is present, and the
                // reward dialog is shown even with 0 points.
                var point = 0
                json.apply {
                    var isSuccess = false
                    val code = this.optInt(leiting.huren(""))
                    // Any code from 200 to 299 counts as success, so 200 passes and 300 does not.
                    if (code in 200..299) {
                        isSuccess = true
                    }
                    val rewardInfoStr: String = this.optString(
                        leiting.huren(""), ""
                    )

                    if (isSuccess && rewardInfoStr.isNotBlank()) {
                        // Gson throws on a body that is not valid JSON for RewardDataBean, and
                        // that exception is raised inside this callback.
                        val rewardInfoBean = Gson().fromJson(
                            rewardInfoStr,
                            RewardDataBean::class.java
                        )
                        rewardInfoBean?.data?.let {
                            // The balance in UserConfig is raised here, while the host is told
                            // about the points separately through addPoint in the reward dialog's
                            // lambda.
                            UserConfig.moneyRemain += it.point
                            point = it.point
                        }
                    }
                }
                showLotteryRedRewardDialog(point)
            }
        })
    }

    private fun showLotteryCashRewardDialog(
        rewardPoint: Int,
        adTimes: Int,
        cashOutId: Long? = null
    ) {
        LotteryCashRewardDialog(
            activity,
            rewardPoint,
            adTimes,
            cashOutId,
            source
        ).apply {
            // Dismissing the cash dialog by any means triggers addLevel.
            setOnDismissListener { lotteryCallback.addLevel() }
            show()
        }

    }

    private fun showLotteryRedRewardDialog(rewardPoint: Int) {
        SensorHelper.trackLottery(leiting.huren(""), source, null, leiting.huren(""), rewardPoint, null)
        CommonRewardDialog(activity,
            rewardPoint
        ) {
            lotteryCallback.addPoint(rewardPoint)
            lotteryCallback.addLevel()
        }.show()
    }

    fun onLotteryClick() {
        mLotteryProgressData?.let { data ->
            if (data.currentTimes < data.nextTargetTimes) {
                LotteryTipsDialog(activity, data.nextTargetTimes - data.currentTimes).apply {
                    setDialogListener(
                        {
                            // Progress data is refreshed only when the ad reports success.
                            mAdViewModel.playUnlockDramaBidAd(activity, leiting.huren("")) { success ->
                                if (success) {
                                    lotteryCallback.updateLotteryData()
                                }
                            }
                        }
                    )
                    show()
                }
                SensorHelper.trackLottery(leiting.huren(""), source, null, null, null, false)
            } else {
                /** 抽奖 */
                SensorHelper.trackLottery(leiting.huren(""), source, null, null, null, true)
                LotteryDialog(activity, source).apply {
                    setLotteryListener(object : LotteryDialog.LotteryListener {
                        override fun onLottery(rewardBean: LotteryRewardDataBean.Data?) {
                            // The data refresh runs for every result, including a null reward
                            // bean.
                            lotteryCallback.updateLotteryData()
                            rewardBean?.let {
                                // Type 2 gets the red reward dialog; every other type gets the
                                // cash dialog, whose ad count is the bean's nextTargetTimes minus
                                // currentTimes, and the local cash counter goes up by one.
                                if (it.type == 2) {
                                    showLotteryRedRewardDialog(it.point)
                                } else {
                                    showLotteryCashRewardDialog(
                                        it.point,
                                        it.nextTargetTimes - it.currentTimes,
                                        it.cashOutId
                                    )
                                    LocalDataManager.setLotteryCashCount(LocalDataManager.getLotteryCashCount() + 1)
                                }
                                SensorHelper.trackLottery(
                                    leiting.huren(""), source, null,
                                    if (it.type == 2) leiting.huren("") else leiting.huren(""), it.point, null
                                )
                            }
                            // If the activity was destroyed while the result was handled, the
                            // lottery dialog is dismissed.
                            if (activity.isDestroyed) {
                                dismiss()
                            }
                        }
                    })
                    setDialogListener {
                        AdLoader.loadInteractionAd(activity, leiting.huren(""))
                    }
                    // The host's video is paused while the lottery dialog is showing and resumed
                    // on dismiss.
                    setOnShowListener {
                        lotteryCallback.pauseVideo()
                    }
                    setOnDismissListener {
                        lotteryCallback.resumeVideo()
                    }
                    show()
                }
            }
        }
    }
}
