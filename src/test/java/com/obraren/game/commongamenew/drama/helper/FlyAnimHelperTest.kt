/*
 * Runs FlyAnimHelper's reward and level animations on real views in MainActivity, advancing the
 * main looper 2 s so they finish. The reward fly must call its start and end hooks in that order
 * and leave the last view at the target x, faded out. The level fly shows LevelUpgradeDialog only
 * when UserConfig.level is above the level stored by a previous run. UserConfig.level is reset to
 * 1 at the end, since it outlives the test.
 */
package com.obraren.game.commongamenew.drama.helper

import android.animation.AnimatorSet
import android.graphics.PointF
import android.os.Looper
import android.view.View
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.activity.MainActivity
import com.obraren.game.commongamenew.drama.config.UserConfig
import com.obraren.game.commongamenew.drama.dialog.LevelUpgradeDialog
import com.obraren.game.commongamenew.drama.widget.LevelRewardFlyView
import com.obraren.game.commongamenew.drama.widget.RedRewardFlyView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FlyAnimHelperTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Every animation flies from the origin to (100, 50), so 100 is the x the last view must end
     * at.
     */
    private val from = PointF(0f, 0f)
    private val to = PointF(100f, 50f)

    /**
     * Two seconds of looper time lets the whole animator set run to its end.
     */
    private fun runAnimations() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun rewardFlyInEndsInItsEndHook() {
        val views = mutableListOf(RedRewardFlyView(activity), RedRewardFlyView(activity))
        val hooks = mutableListOf<String>()
        // Two views are passed with 10 as the last argument, and the second view must end at x 100
        // with alpha 0.
        FlyAnimHelper.playRewardAnim(start = { hooks += "start" }, end = { hooks += "end" },
            views, mutableListOf(), AnimatorSet(), from, to, 10)
        runAnimations()

        assertEquals(listOf("start", "end"), hooks)
        assertEquals(100f, views[1].x)
        assertEquals(0f, views[1].alpha)
    }

    @Test
    fun levelFlyInShowsTheUpgradeOnceTheLevelRose() {
        val views = mutableListOf(LevelRewardFlyView(activity))
        // Level 3 is above the stored level, so the first fly counts as a rise and shows the
        // upgrade.
        UserConfig.level = 3
        FlyAnimHelper.playLevelAnim({}, {}, views, mutableListOf(), AnimatorSet(), from, to, activity)
        runAnimations()
        val dialog = ShadowDialog.getLatestDialog() as LevelUpgradeDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        assertFalse(dialog.isShowing)

        // The stored level is now 3: the same level flies in with no upgrade.
        FlyAnimHelper.playLevelAnim({}, {}, views, mutableListOf(), AnimatorSet(), from, to, activity)
        runAnimations()
        // No new dialog was shown, so the latest dialog is still the first one.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        UserConfig.level = 1
    }
}
