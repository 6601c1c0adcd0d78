/*
 * Drives PopDialogActivity through Robolectric with synthetic touch sequences on its panel and
 * checks its three exits. A tap hands on to MainActivity, an upward swipe only closes the
 * activity, and a timer closes it after fifteen seconds. Each test builds a fresh activity with
 * setup(), so create, start and resume have already run, and the show event is logged before any
 * gesture.
 */
package com.obraren.game.commongamenew.activity

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.obraren.game.commongamenew.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PopDialogActivityTest {

    /**
     * Sends each (action, y) pair in order as one MotionEvent at a fixed x of 50. Only y changes
     * between events, so DOWN at 100 followed by UP at 104 reads to the panel as a tap that
     * drifted 4 pixels.
     */
    private fun gesture(panel: View, vararg actionAndY: Pair<Int, Float>) {
        for ((action, y) in actionAndY) {
            panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50f, y, 0))
        }
    }

    @Test
    fun tapOpensMainActivityWithPopExtraAndIsTracked() {
        // Read before the activity is built, because the show event is logged during setup and has
        // to fall inside the counted difference.
        val before = SensorsDataAPI.sharedInstance().events.size
        val activity = Robolectric.buildActivity(PopDialogActivity::class.java).setup().get()
        gesture(activity.findViewById(R.id.rel), MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_UP to 104f)

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("pop", next.getStringExtra("pop_dialog"))
        assertTrue(activity.isFinishing)
        // one event for the show, one for the click
        assertEquals(before + 2, SensorsDataAPI.sharedInstance().events.size)
    }

    @Test
    fun onlyAnUpwardSwipeDismisses() {
        val activity = Robolectric.buildActivity(PopDialogActivity::class.java).setup().get()
        val panel = activity.findViewById<View>(R.id.rel)
        // A downward drag from 100 to 160 must leave the activity open. The next drag goes from
        // 100 to 40, which is 60 pixels upward, and it closes the activity without starting
        // anything.
        gesture(panel, MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 160f, MotionEvent.ACTION_UP to 160f)
        assertFalse(activity.isFinishing)

        gesture(panel, MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_UP to 40f)
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun closesByItselfAfter15Seconds() {
        val activity = Robolectric.buildActivity(PopDialogActivity::class.java).setup().get()
        // Idling 14 s and then 1 s more pins the timeout between those two points: the activity is
        // still open at 14 s and closed by 15 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14))
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.isFinishing)
    }
}
