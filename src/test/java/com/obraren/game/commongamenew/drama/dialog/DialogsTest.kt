/*
 * Opens each dialog of the drama package over a MainActivity and checks what its buttons and
 * timers do. LevelGoUpTipDialog closes from either button, and CommonRewardDialog shows its points
 * and calls back. RetentionDialog calls leave only on leaving, and PopDialogHb confirms after its
 * countdown or cancels when closed. Calls implements both callback interfaces and logs each call
 * by name, so one log shows which callbacks ran and in what order.
 */
package com.obraren.game.commongamenew.drama.dialog

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    /**
     * Built once per test instance; every dialog in that test uses it as its context.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private class Calls : PopDialogHb.DialogCallback, RetentionDialog.LeaveListener {
        val log = mutableListOf<String>()
        override fun confirm() { log += "confirm" }
        override fun cancel() { log += "cancel" }
        override fun leave() { log += "leave" }
    }

    @Test
    fun levelTipClosesFromItsButtons() {
        // Builds a fresh dialog for each button, since the first click dismisses it.
        for (button in listOf(R.id.tv_ok, R.id.btn_close)) {
            val dialog = LevelGoUpTipDialog(activity).apply { show() }
            assertTrue(dialog.isShowing)
            dialog.findViewById<View>(button).performClick()
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun rewardDialogShowsThePointsAndItsButtonHandsOn() {
        var handedOn = false
        // A reward of 30 points must be shown as "+30".
        val dialog = CommonRewardDialog(activity, 30) { handedOn = true }.apply { show() }
        assertEquals("+30", dialog.findViewById<TextView>(R.id.tv_reward).text.toString())
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(handedOn)
    }

    @Test
    fun retentionDialogStaysOrLeaves() {
        val calls = Calls()
        val stay = RetentionDialog(activity, calls).apply { show() }
        stay.findViewById<View>(R.id.tv_continue).performClick()
        assertFalse(stay.isShowing)
        // Continuing must call nothing, so the log stays empty.
        assertEquals(emptyList<String>(), calls.log)

        val leave = RetentionDialog(activity, calls).apply { show() }
        leave.findViewById<View>(R.id.tv_leave).performClick()
        assertFalse(leave.isShowing)
        // The log is shared with the first dialog, so holding only "leave" shows that the continue
        // button added nothing.
        assertEquals(listOf("leave"), calls.log)
    }

    @Test
    fun redPacketConfirmsAfterItsCountdownOrCancelsOnClose() {
        val counted = Calls()
        val dialog = PopDialogHb(activity, counted).apply { show() }
        // Advancing 3.1 s lets the countdown run out, after which the dialog confirms by itself
        // and closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        assertFalse(dialog.isShowing)
        assertEquals(listOf("confirm"), counted.log)

        val closed = Calls()
        val other = PopDialogHb(activity, closed).apply { show() }
        other.findViewById<View>(R.id.close_btn).performClick()
        // After the close, 4 s of looper time passes the point where the countdown would have
        // confirmed. The log still holds only "cancel", which shows that closing stops the
        // countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertFalse(other.isShowing)
        assertEquals(listOf("cancel"), closed.log)
    }
}
