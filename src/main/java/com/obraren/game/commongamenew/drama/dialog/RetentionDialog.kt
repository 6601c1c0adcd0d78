/*
 * Shows a dialog asking whether to leave, with a message built from
 * DramaConfig.UNLOCK_INDEX_COUNT, a pulsing continue button and an underlined leave link. initView
 * fills the text, starts the pulse and wires the buttons through click. Continue and close only
 * dismiss, while leave dismisses and then calls LeaveListener.leave. dismiss stops the endless
 * pulse.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Paint
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.HtmlCompat

import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.config.DramaConfig
import com.obraren.game.commongamenew.leiting

class RetentionDialog(
    val activity: Activity,
    var listener: LeaveListener
) : BaseDialog(activity, R.layout.layout_retention_dialog, false) {

    private lateinit var content: TextView
    private lateinit var continueLookDrama: TextView
    private lateinit var leave: TextView
    private lateinit var close: ImageView
    /**
     * Held so dismiss can stop the infinite pulse. It is null until initView runs.
     */
    private var mAnimatorSet: AnimatorSet? = null

    interface LeaveListener {

        fun leave()

    }

    @SuppressLint("WrongViewCast")
    override fun initView() {
        content = findViewById(R.id.tv_count)
        continueLookDrama = findViewById(R.id.tv_continue)
        leave = findViewById(R.id.tv_leave)
        close = findViewById(R.id.close)
        // The unlock count is formatted into the pattern as a string, and the result is parsed as
        // HTML so the pattern can style the number.
        val string = java.lang.String.format(
            leiting.huren(""),
            DramaConfig.UNLOCK_INDEX_COUNT.toString()
        )
        content.text = HtmlCompat.fromHtml(string, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Assigning flags replaces the paint's existing flags with the underline flag alone.
        leave.paint?.flags = Paint.UNDERLINE_TEXT_FLAG

        mAnimatorSet = continueLookDrama.breathAnim()

        click()
    }

    private fun click() {
        continueLookDrama.setOnClickListener { dismiss() }
        close.setOnClickListener { dismiss() }
        // Only this button notifies the listener, after the dialog is already gone.
        leave.setOnClickListener {
            dismiss()
            listener.leave()
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun View.breathAnim(): AnimatorSet {
        val animX = ObjectAnimator.ofFloat(this, leiting.huren(""), 1.0f, 0.8f)
        val animY = ObjectAnimator.ofFloat(this, leiting.huren(""), 1.0f, 0.8f)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animX, animY)
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.duration = 800
        animX.repeatMode = ObjectAnimator.REVERSE
        animY.repeatMode = ObjectAnimator.REVERSE
        animX.repeatCount = ObjectAnimator.INFINITE
        animY.repeatCount = ObjectAnimator.INFINITE
        animatorSet.start()

        return animatorSet
    }


    /**
     * The pulse must be cancelled explicitly because its repeat count is infinite.
     */
    override fun dismiss() {
        super.dismiss()
        mAnimatorSet?.cancel()
    }
}
