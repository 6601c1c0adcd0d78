/*
 * Offers a reward popup to users who arrive from a notification, and turns a confirmed popup into
 * a rewarded video ad, a server reward claim and fly animations. checkShowRedPacket decides
 * whether to offer it, using intent extras, a config flag and a once-per-day date stamp in
 * LocalDataManager. showRedPacketDialog shows PopDialogHb and, after a successful ad, starts the
 * level animation and receivePopReward. Every outcome reaches the caller through one Int callback
 * carrying the STATUS_ constants.
 */
package com.obraren.game.commongamenew.drama.helper

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Intent
import android.graphics.PointF
import android.media.MediaPlayer

import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson
import com.relax.game.data.callback.DataCallback
import com.relax.game.data.net.RequestNetData
import com.relax.game.utils.util.DateTimeUtil
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.data.LocalDataManager
import com.obraren.game.commongamenew.drama.ad.AdLoader
import com.obraren.game.commongamenew.drama.config.NotificationConfig
import com.obraren.game.commongamenew.drama.config.UserConfig
import com.obraren.game.commongamenew.drama.data.RewardDataBean
import com.obraren.game.commongamenew.drama.dialog.PopDialogHb
import com.obraren.game.commongamenew.drama.widget.LevelRewardFlyView
import com.obraren.game.commongamenew.drama.widget.RedRewardFlyView
import com.obraren.game.commongamenew.leiting

import org.json.JSONObject

object NoticeShowRedPacketHelper {

    /**
     * CONFIRM and CANCEL come from the dialog buttons, REFRESH_LEVEL and REFRESH_MONEY fire when
     * the matching fly animation ends, and DISMISS fires once a reward is credited.
     */
    const val STATUS_CONFIRM = 1
    const val STATUS_CANCEL = 2
    const val STATUS_REFRESH_LEVEL = 3
    const val STATUS_REFRESH_MONEY = 4
    const val STATUS_DISMISS = 5

    private fun isRunning(activity: FragmentActivity) : Boolean {
        return !activity.isFinishing && !activity.isDestroyed
    }

    private fun playCoinSound(activity: FragmentActivity) {
        if (!isRunning(activity)) return
        // The completion listener releases each player after its sound has played.
        MediaPlayer.create(activity, R.raw.coin).run {
            setOnCompletionListener { it.release() }
            start()
        }
    }

    /**
     * Posts the reward claim with the ad eCPM; on a usable reply it credits the balance and plays
     * the money animation.
     */
    private fun receivePopReward(
        adEcpm: Int?,
        activity: FragmentActivity,
        mRewardFlyViewList: MutableList<RedRewardFlyView>,
        mRewardFlyAnimList: MutableList<Animator>,
        mRewardAnimatorSet: AnimatorSet,
        mRewardAnimStartPoint: PointF,
        mRewardAnimEndPoint: PointF,
        callback: (Int) -> Unit
    ) {
        val json = JSONObject()
        json.put(leiting.huren(""), leiting.huren(""))
        val data = JSONObject()
        // A missing eCPM is sent as 0.
        data.put(leiting.huren(""), adEcpm ?: 0)
        data.put(leiting.huren(""), 1)
        data.put(leiting.huren(""), 1)
        json.put(leiting.huren(""), data)
        RequestNetData.postRequest(json, object : DataCallback {
            override fun callback(jsonObject: JSONObject) {
                val status = jsonObject.optInt(leiting.huren(""))
                // Any 2xx status counts as success, so 204 passes and 302 fails.
                val success = status in 200..299
                val bodyString = jsonObject.optString(leiting.huren(""), "") ?: ""
                // A non-2xx status, a blank body, or a null bean or data credits nothing and never
                // invokes the callback.
                if (success && bodyString.isNotBlank()) {
                    val resultBean = Gson().fromJson(bodyString, RewardDataBean::class.java)
                    if (resultBean != null) {
                        val reward = resultBean.data
                        if (reward != null) {
                            // The balance is raised before the animation starts, so the
                            // REFRESH_MONEY handler already sees the new total.
                            UserConfig.moneyRemain += reward.point
                            FlyAnimHelper.playRewardAnim(
                                start = { playCoinSound(activity) },
                                end = { callback.invoke(STATUS_REFRESH_MONEY) },
                                mRewardFlyViewList,
                                mRewardFlyAnimList,
                                mRewardAnimatorSet,
                                mRewardAnimStartPoint,
                                mRewardAnimEndPoint,
                                reward.point
                            )
                            // Sent right after the animation starts, not when it ends, so DISMISS
                            // reaches the caller before REFRESH_MONEY.
                            callback.invoke(STATUS_DISMISS)
                        }
                    }
                }
            }
        })
    }

    // Reports whether the intent came from a notification; the red packet is offered at most once per day
    fun checkShowRedPacket(intent: Intent, callback: (Boolean) -> Unit) : Boolean {
        // The return value depends only on these extras; the flag and date checks below affect
        // only the callback.
        val hasExtras = intent.hasExtra(leiting.huren("")) || intent.hasExtra(leiting.huren(""))
        if (hasExtras) {
            if (NotificationConfig.CLICK_NOTICE_SHOW_RED_PACKET_VALUE) {
                val todayFirstStartDate = LocalDataManager.todayFirstStartDate
                // Compares the day strings of the stored first-start time and now. A stored time
                // from yesterday gives different strings, so the popup is offered and today is
                // stored. A second notification on the same day gives equal strings and invokes no
                // callback.
                if (!DateTimeUtil.machi(
                        todayFirstStartDate,
                        DateTimeUtil.FormatTimeType.yyyyMMdd_en
                    ).equals(
                        DateTimeUtil.machi(
                            System.currentTimeMillis(),
                            DateTimeUtil.FormatTimeType.yyyyMMdd_en
                        )
                    )
                ) {
                    callback.invoke(true)
                    // The stamp is written after the callback, so the callback runs while the old
                    // date is still stored.
                    LocalDataManager.setTodayFirstStartDate()
                    SensorHelper.trackPush(leiting.huren(""), "")
                }
            } else {
                // With the flag off, every launch with these extras gets false, and no date check
                // is made.
                callback.invoke(false)
            }
        }
        return hasExtras
    }

    fun showRedPacketDialog(
        activity: FragmentActivity,
        adPosition: String,
        levelFlyViewList: MutableList<LevelRewardFlyView>,
        levelFlyAnimList: MutableList<Animator>,
        levelAnimatorSet: AnimatorSet,
        levelAnimStartPoint: PointF,
        levelAnimEndPoint: PointF,
        rewardFlyViewList: MutableList<RedRewardFlyView>,
        rewardFlyAnimList: MutableList<Animator>,
        rewardAnimatorSet: AnimatorSet,
        rewardAnimStartPoint: PointF,
        rewardAnimEndPoint: PointF,
        callback: (Int) -> Unit
    ) : PopDialogHb {
        val popDialogHb = PopDialogHb(activity, object : PopDialogHb.DialogCallback {
            override fun cancel() {
                callback.invoke(STATUS_CANCEL)
            }
            // STATUS_CONFIRM is reported right after the ad request, without waiting for the ad
            // result. onShow and onFail do nothing, so a failed ad sends no further status.
            override fun confirm() {
                AdLoader.loadVideoAd(
                    activity = activity,
                    adPosition = adPosition,
                    callback = object : AdLoader.AdCallback {
                        override fun onSuccess(ecpm: Int?, sameResource: Boolean?, adType: Int?, adPlatform: String?) {
                            // If the activity is finishing or destroyed when the ad succeeds, both
                            // animations and the reward claim are skipped.
                            if (!isRunning(activity)) return
                            FlyAnimHelper.playLevelAnim(
                                start = {},
                                end = { callback.invoke(STATUS_REFRESH_LEVEL) },
                                levelFlyViewList,
                                levelFlyAnimList,
                                levelAnimatorSet,
                                levelAnimStartPoint,
                                levelAnimEndPoint,
                                activity
                            )
                            // The level animation and the reward claim run side by side, so
                            // REFRESH_LEVEL and REFRESH_MONEY may arrive in either order.
                            receivePopReward(
                                ecpm,
                                activity,
                                rewardFlyViewList,
                                rewardFlyAnimList,
                                rewardAnimatorSet,
                                rewardAnimStartPoint,
                                rewardAnimEndPoint,
                                callback
                            )
                        }
                        override fun onShow() {}
                        override fun onFail() {}
                    },
                )
                callback.invoke(STATUS_CONFIRM)
            }
        })
        popDialogHb.show()
        // The shown dialog is returned so the caller can hold or dismiss it.
        return popDialogHb
    }
}
