/*
 * Builds and runs staggered fly animations that move a list of reward views from a start point to
 * an end point, shrinking them as they go and fading them in and out. playLevelAnim and
 * playRewardAnim each rebuild the caller's animator list with one ValueAnimator per view, hand
 * that list to the caller's AnimatorSet to play together, and forward the set's start and end
 * events to the given lambdas. The caller owns the view list, the animator list and the set, so
 * all three are state shared across calls. After the level animation ends, setLevelUpgradeListener
 * compares the stored user level with UserConfig.level, and an upgrade dialog is shown for a
 * positive level while the activity is alive.
 */
package com.obraren.game.commongamenew.drama.helper

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.PointF
import android.view.animation.AccelerateDecelerateInterpolator

import com.obraren.game.base.util.LogUtil
import com.obraren.game.commongamenew.data.LocalDataManager
import com.obraren.game.commongamenew.drama.config.UserConfig
import com.obraren.game.commongamenew.drama.dialog.LevelUpgradeDialog
import com.obraren.game.commongamenew.drama.widget.LevelRewardFlyView
import com.obraren.game.commongamenew.drama.widget.RedRewardFlyView
import com.obraren.game.commongamenew.leiting
import com.obraren.game.commongamenew.listener.EventListener

object FlyAnimHelper {

    private fun getSingleLevelAnim(
        index: Int,
        mLevelFlyViewList: MutableList<LevelRewardFlyView>,
        mLevelAnimStartPoint: PointF,
        mLevelAnimEndPoint: PointF
    ): Animator {
        // Spreads the start times over 600 ms by integer division, so 4 views start at 0, 150, 300
        // and 450 ms, while 7 views step by 85 ms. An empty list would divide by zero, so callers
        // only build these when the list has at least one view.
        val delay = 600 / mLevelFlyViewList.size * index.toLong()
        // The evaluator is plain linear interpolation, because the ValueAnimator feeds it a
        // fraction already eased by the interpolator set below.
        val progressAnim = ValueAnimator.ofObject(
            object : TypeEvaluator<PointF> {
                override fun evaluate(fraction: Float, startValue: PointF, endValue: PointF): PointF {
                    return PointF(
                        startValue.x + fraction * (endValue.x - startValue.x),
                        startValue.y + fraction * (endValue.y - startValue.y)
                    )
                }
            },
            mLevelAnimStartPoint,
            mLevelAnimEndPoint
        )
        progressAnim.interpolator = AccelerateDecelerateInterpolator()
        progressAnim.addUpdateListener {
            val curPoint = it.animatedValue as PointF
            val fraction = it.animatedFraction
            // The view is looked up by index on every frame, so the list must keep at least index
            // + 1 entries while this animator runs.
            mLevelFlyViewList[index].let { v ->
                v.x = curPoint.x
                v.y = curPoint.y
                // Scale shrinks from 1.5 at fraction 0 to 1.0 at fraction 1, so at fraction 0.5
                // the view is drawn at 1.25.
                val scale = -0.5f * fraction + 1.5f
                v.scaleX = scale
                v.scaleY = scale
                // fade in during the first tenth, hide once finished
                if (fraction < 0.1) {
                    // At fraction 0.05 the alpha is 0.5.
                    v.alpha = fraction * 10
                } else if (fraction >= 1) {
                    v.alpha = 0f
                } else {
                    v.alpha = 1f
                }
            }
        }
        // Each view flies for 600 ms after its own delay, so the whole set ends before 1200 ms.
        progressAnim.duration = 600
        progressAnim.startDelay = delay
        return progressAnim
    }

    /**
     * Same motion, scale and alpha rules as getSingleLevelAnim, applied to RedRewardFlyView items.
     */
    private fun getSingleRewardAnim(
        index: Int,
        mRewardFlyViewList: MutableList<RedRewardFlyView>,
        mRewardAnimStartPoint: PointF,
        mRewardAnimEndPoint: PointF
    ): Animator {
        val delay = 600 / mRewardFlyViewList.size * index.toLong()
        val progressAnim = ValueAnimator.ofObject(
            object : TypeEvaluator<PointF> {
                override fun evaluate(fraction: Float, startValue: PointF, endValue: PointF): PointF {
                    return PointF(
                        startValue.x + fraction * (endValue.x - startValue.x),
                        startValue.y + fraction * (endValue.y - startValue.y)
                    )
                }
            },
            mRewardAnimStartPoint,
            mRewardAnimEndPoint
        )
        progressAnim.interpolator = AccelerateDecelerateInterpolator()
        progressAnim.addUpdateListener {
            val curPoint = it.animatedValue as PointF
            val fraction = it.animatedFraction
            mRewardFlyViewList[index].let { v ->
                v.x = curPoint.x
                v.y = curPoint.y
                val scale = -0.5f * fraction + 1.5f
                v.scaleX = scale
                v.scaleY = scale
                // fade in during the first tenth, hide once finished
                if (fraction < 0.1) {
                    v.alpha = fraction * 10
                } else if (fraction >= 1) {
                    v.alpha = 0f
                } else {
                    v.alpha = 1f
                }
            }
        }
        progressAnim.duration = 600
        progressAnim.startDelay = delay
        return progressAnim
    }

    fun playLevelAnim(
        start: () -> Unit,
        end: () -> Unit,
        mLevelFlyViewList: MutableList<LevelRewardFlyView>,
        mLevelFlyAnimList: MutableList<Animator>,
        mLevelAnimatorSet: AnimatorSet,
        mLevelAnimStartPoint: PointF,
        mLevelAnimEndPoint: PointF,
        activity:Activity,
    ) {
        // The list is emptied and refilled on each call, so the set only receives animators built
        // for the current views and points.
        mLevelFlyAnimList.clear()
        val count = mLevelFlyViewList.size
        if (count > 0) {
            mLevelFlyAnimList.apply {
                for (i in 0 until count) {
                    add(
                        getSingleLevelAnim(
                            i,
                            mLevelFlyViewList,
                            mLevelAnimStartPoint,
                            mLevelAnimEndPoint
                        )
                    )
                }
            }
        }
        // playTogether starts every animator at once; the stagger comes only from each animator's
        // startDelay.
        mLevelAnimatorSet?.playTogether(mLevelFlyAnimList)
        mLevelAnimatorSet?.addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator?) {
                start()
            }

            override fun onAnimationEnd(animation: Animator?) {
                // end() runs before the level check, so the caller's cleanup finishes before any
                // upgrade dialog appears.
                end()
                setLevelUpgradeListener(object : EventListener.OnLevelUpgradeListener {
                    override fun onUpgrade(level: Int) {
                        LogUtil.logE(leiting.huren(""), level.toString())
                        // A dialog needs a live window, so nothing is shown once the activity is
                        // finishing or destroyed.
                        if (activity.isFinishing || activity.isDestroyed) return
                        // Zero means no upgrade, which is what setLevelUpgradeListener reports
                        // when the stored level is not behind UserConfig.level.
                        if (level > 0) {
                            LevelUpgradeDialog(activity).show()
                        }
                    }
                })
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationRepeat(animation: Animator?) {}
        })
        mLevelAnimatorSet?.start()
    }

    /**
     * Runs synchronously: with a stored level of 3 and UserConfig.level 5 it calls onUpgrade(5)
     * and then stores 5, so the next call reports 0.
     */
    fun setLevelUpgradeListener(listener: EventListener.OnLevelUpgradeListener) {
        if (LocalDataManager.getUserLevel()<UserConfig.level){
            listener.onUpgrade(UserConfig.level)
            LocalDataManager.setUserLevel(UserConfig.level)
        }else{
            listener.onUpgrade(0)
        }
    }

    /**
     * 红包雨
     */
    fun playRewardAnim(
        start: () -> Unit,
        end: () -> Unit,
        mRewardFlyViewList: MutableList<RedRewardFlyView>,
        mRewardFlyAnimList: MutableList<Animator>,
        mRewardAnimatorSet: AnimatorSet,
        mRewardAnimStartPoint: PointF,
        mRewardAnimEndPoint: PointF,
        rewardPoint: Int,
    ) {
        // Same build-and-play sequence as playLevelAnim, but its end handler only calls end() and
        // does no level check.
        mRewardFlyAnimList.clear()
        val count = mRewardFlyViewList.size
        if (count > 0) {
            mRewardFlyAnimList.apply {
                for (i in 0 until count) {
                    add(
                        getSingleRewardAnim(
                            i,
                            mRewardFlyViewList,
                            mRewardAnimStartPoint,
                            mRewardAnimEndPoint
                        )
                    )
                }
            }
        }
        mRewardAnimatorSet?.playTogether(mRewardFlyAnimList)
        mRewardAnimatorSet?.addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator?) {
                start()
            }

            override fun onAnimationEnd(animation: Animator?) {
                end()
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationRepeat(animation: Animator?) {}
        })
        mRewardAnimatorSet?.start()
    }
}
