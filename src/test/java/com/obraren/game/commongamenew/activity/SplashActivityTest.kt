/*
 * Checks that MainActivity opens SplashActivity, and that the splash ends either when its ad
 * closes or when its timeout runs out. Before each test, the ad SDK is started against a local
 * server and a TestAdSource for type "CSJ" is registered. The served ad id then decides the
 * outcome: an "ok-" id fills at once, and a "late-" id waits until fill() is called.
 */
package com.obraren.game.commongamenew.activity

import android.os.Looper
import android.widget.FrameLayout
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.data.LocalDataManager
import com.xm.ark.SdkTests.awaitMain
import com.xm.ark.adcore.ad.TestAdSource
import com.xm.ark.adcore.ad.TestAds
import com.xm.ark.adcore.ad.source.AdSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Before
    fun startSdk() {
        TestAds.startSdk()
        AdSource.register(TestAdSource("CSJ"))
    }

    @Test
    fun mainActivityOpensTheSplashWhichShowsItsAdAndClosesWithIt() {
        // Position "20001" is given one CSJ ad, which the splash shows as a child view of
        // ad_container tagged with its id.
        TestAds.serveConfig("20001", """{"adConfig":[{"adId":"ok-splash","adPlatform":"CSJ"}]}""")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, started.component!!.className)

        // Reuses the intent that MainActivity started, so the splash receives the same extras it
        // would get in the app.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, started).setup().get()
        val container = splash.findViewById<FrameLayout>(R.id.ad_container)
        awaitMain { container.childCount == 1 }
        assertEquals("ok-splash", container.getChildAt(0).tag)
        assertFalse(splash.isFinishing)
        // Closing the shown ad through its listener is what finishes the splash.
        TestAdSource.lastShown.close()
        assertTrue(splash.isFinishing)
    }

    @Test
    fun theSplashClosesOnItsTimeout() {
        TestAds.serveConfig("20001", """{"adConfig":[{"adId":"late-splash","adPlatform":"CSJ"}]}""")
        // Shortens the timeout to 300 ms so the looper can be advanced exactly to it. The late ad
        // never fills, so only the timer can close the activity.
        LocalDataManager.splashTimeOut = 300
        // Cleared first so that the wait below sees this test's loader and not a static value left
        // from an earlier test.
        TestAdSource.waiting = null
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        awaitMain { TestAdSource.waiting != null }
        assertFalse(splash.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(splash.isFinishing)
    }
}
