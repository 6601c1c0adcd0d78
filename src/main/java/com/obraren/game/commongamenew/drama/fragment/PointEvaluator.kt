/*
 * Interpolates points along a straight line for a ValueAnimator: fraction 0.25 from (0,0) to
 * (200,100) gives (50,25).
 */
package com.obraren.game.commongamenew.drama.fragment

import android.animation.TypeEvaluator
import android.graphics.PointF

/**
 * The point on the straight line from start to end.
 */
class PointEvaluator : TypeEvaluator<PointF> {
    override fun evaluate(fraction: Float, startValue: PointF, endValue: PointF): PointF =
        PointF(
            startValue.x + fraction * (endValue.x - startValue.x),
            startValue.y + fraction * (endValue.y - startValue.y)
        )
}
