/*
 * Checks that the launcher resolves to MainActivity, and that a tab hosted there follows
 * BaseFragment's hooks. Views are set up at once, data is loaded only when the tab is first shown,
 * and a new intent sent to the activity reaches handleIntent. Tab records each hook call in order,
 * so the assertions can compare the whole sequence.
 */
package com.obraren.game.commongamenew.activity

import android.content.Intent
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.fragment.BaseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Records each hook's name in order; handleIntent records the pop_dialog extra, or none when
     * it is missing.
     */
    class Tab : BaseFragment(R.layout.activity_splash, true) {
        val calls = mutableListOf<String>()
        override fun initView() { calls += "view" }
        override fun initData() { calls += "data" }
        override fun handleIntent() { calls += requireActivity().intent.getStringExtra("pop_dialog") ?: "none" }
    }

    @Test
    fun launcherOpensMainActivityWhichHandsNewIntentsToItsTabs() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(RuntimeEnvironment.getApplication().packageName)
        val resolved = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(launcher, 0)
        assertEquals(MainActivity::class.java.name, resolved.single().activityInfo.name)

        val controller = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        val activity = controller.get()
        val tab = Tab()
        // commitNow runs the transaction at once, so its effects can be checked on the next line.
        activity.supportFragmentManager.beginTransaction().add(R.id.container, tab).commitNow()
        // A delayed tab loads its data only once it is shown.
        assertEquals(listOf("view"), tab.calls)
        // Hiding first makes the following show a real change from hidden to visible.
        activity.supportFragmentManager.beginTransaction().hide(tab).commitNow()
        activity.supportFragmentManager.beginTransaction().show(tab).commitNow()
        assertEquals(listOf("view", "data"), tab.calls)

        // handleIntent reads requireActivity().intent, so this holds only if MainActivity makes
        // the new intent its current one before passing it to its tabs.
        controller.newIntent(Intent(activity, MainActivity::class.java).putExtra("pop_dialog", "pop"))
        assertEquals("pop", tab.calls.last())

        // isRunning is MainActivity's own flag; it must turn false once finish is called.
        assertTrue(activity.isRunning())
        activity.finish()
        assertFalse(activity.isRunning())
    }
}
