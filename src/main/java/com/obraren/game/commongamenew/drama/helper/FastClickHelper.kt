/*
 * One gate shared by the whole app, which remembers only the clicks it let through.
 */
package com.obraren.game.commongamenew.drama.helper

import android.os.SystemClock

object FastClickHelper {
    private const val MIN_INTERVAL = 1000L
    private var lastClickTime = 0L

    /** True when the last click that passed was less than a second ago. */
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // Example: after a click passes at 5000 ms, one at 5600 is blocked and one at 6000 passes.
        if (lastClickTime != 0L && now - lastClickTime < MIN_INTERVAL) return true
        lastClickTime = now
        return false
    }
}
