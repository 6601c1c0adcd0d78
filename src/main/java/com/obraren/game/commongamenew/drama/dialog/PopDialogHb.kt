/*
 * Shows a popup with two looping Lottie animations and a three-second countdown that ends by
 * closing the dialog and reporting confirm. Tapping the open animation does the same without
 * waiting, while the close button reports cancel instead. initView binds the views and starts the
 * animations and the timer. dismiss tears all of them down. The host's onPause and onResume freeze
 * and continue the timer, and the state flag keeps confirm from firing twice.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.helper.SensorHelper
import com.obraren.game.commongamenew.leiting

class PopDialogHb(
    val activity: Activity,
    private val callback: DialogCallback
) :
    BaseDialog(activity, R.layout.dialog_pop_dialog_hb, true) {

    private lateinit var mCloseBtn: ImageView

    private lateinit var mLottieLight: LottieAnimationView

    private lateinit var mLottieOpen: LottieAnimationView

    private lateinit var countDown: TextView

    /**
     * Null until initView starts the countdown. dismiss, onPause and onResume reach it through
     * safe calls.
     */
    private var mCountDownAnim: ValueAnimator? = null

    /**
     * True until showAd reports confirm and clears it, so confirm fires at most once even if the
     * timer end and a tap both happen.
     */
    private var state = true

    interface DialogCallback {
        fun confirm()
        fun cancel()
    }

    private fun showAd() {
        if (state) {
            callback.confirm()
            state = false
        }
    }

    private fun startCountDown() {
        // Counts linearly from 3 to 0 over 3000 ms, so the shown number drops by one about every
        // second: 3, 2, 1, then 0 at the end.
        mCountDownAnim = ValueAnimator.ofInt(3, 0)
        mCountDownAnim?.interpolator = LinearInterpolator()
        mCountDownAnim?.duration = 3000
        mCountDownAnim?.addUpdateListener {
            val value = it.animatedValue as Int
            countDown.text = "$value${leiting.huren("")}"
        }
        mCountDownAnim?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            // Reached only when the timer finishes on its own. dismiss stops the timer and
            // animations first, then confirm is reported.
            override fun onAnimationEnd(animation: Animator) {
                dismiss()
                //直接跳到广告
                showAd()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        mCountDownAnim?.start()
    }

    private fun stopCountDown() {
        // Listeners are removed before cancel because cancelling an Android animator also calls
        // onAnimationEnd, which would otherwise dismiss again and report confirm.
        mCountDownAnim?.removeAllUpdateListeners()
        mCountDownAnim?.removeAllListeners()
        mCountDownAnim?.cancel()
    }

    override fun dismiss() {
        mLottieOpen.cancelAnimation()
        mLottieLight.cancelAnimation()
        stopCountDown()
        super.dismiss()
    }

    override fun initView() {
        mLottieLight = findViewById(R.id.lottie_light)
        countDown = findViewById(R.id.count_down)
        mLottieOpen = findViewById(R.id.lottie_open)
        mCloseBtn = findViewById(R.id.close_btn)
        mLottieLight.playAnimation()
        mLottieOpen.playAnimation()
        startCountDown()
        // Skips the rest of the countdown. dismiss cancels the timer so its end callback cannot
        // also fire.
        mLottieOpen.setOnClickListener {
            dismiss()
            showAd()
        }

        mCloseBtn.setOnClickListener {
            dismiss()
            callback.cancel()
            SensorHelper.trackPush(leiting.huren(""), "")
        }
        SensorHelper.trackPush(leiting.huren(""), "")
    }

    /**
     * Lets the host freeze the countdown while it is paused. This needs initView to have run, or
     * there is nothing to pause.
     */
    fun onPause() {
        mCountDownAnim?.pause()
    }

    fun onResume() {
        mCountDownAnim?.resume()
    }
}
