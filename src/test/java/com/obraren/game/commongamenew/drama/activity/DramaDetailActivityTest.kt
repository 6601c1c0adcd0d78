/*
 * Exercises DramaDetailActivity's episode list in three ways. It unlocks a locked episode through
 * UnlockDialog and a reward ad, shows an interstitial on the third episode watched, and releases
 * the coin sound's MediaPlayer. Episodes are reached through episode(), which waits for the
 * RecyclerView to bind the holder, since layout runs on the main looper. The assertions read back
 * what LocalDataManager saved (the recent drama, its unlock index and today's interstitial count),
 * along with the activity's mPageShowCount.
 */
package com.obraren.game.commongamenew.drama.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.activity.MainActivity
import com.obraren.game.commongamenew.data.LocalDataManager
import com.obraren.game.commongamenew.drama.data.DramaBean
import com.obraren.game.commongamenew.drama.dialog.UnlockDialog
import com.xm.ark.SdkTests
import com.xm.ark.adcore.ad.TestAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DramaDetailActivityTest {

    /**
     * Starts the SDK in the constructor. JUnit makes one instance per test, so every test has the
     * SDK running before any activity is built.
     */
    init {
        TestAds.startSdk()
    }

    /**
     * Takes a one-based episode number and maps it to adapter position index - 1, so episode 2 is
     * holder 1. It waits up to 5 s for that holder to exist.
     */
    private fun episode(activity: DramaDetailActivity, index: Int): TextView {
        val list = activity.findViewById<RecyclerView>(R.id.rcy_episode)
        SdkTests.awaitMain { list.findViewHolderForAdapterPosition(index - 1) != null }
        return list.findViewHolderForAdapterPosition(index - 1)!!.itemView as TextView
    }

    @Test
    fun theFeedOpensADramaWhoseLockedEpisodeUnlocksThroughTheUnlockDialogAndAnAd() {
        // The unlock ad's position is a hidden string: a CSJ reward video.
        TestAds.serveConfig("", """{"adConfig":[{"adId":"r-unlock","adPlatform":"CSJ","adType":2,"ecpmPrice":20}]}""")
        // With three episodes and unlockIndex 1, episode 2 is locked. After the reward ad,
        // unlockIndex must rise to 2, and index must become 2 as the episode now playing.
        LocalDataManager.setDramaRecently(DramaBean().apply { title = "Drama"; total = 3; unlockIndex = 1 })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Opening the recent drama from the feed is what builds the intent carrying the drama.
        main.findViewById<View>(R.id.tv_recent).performClick()
        val opened: Intent = shadowOf(main).nextStartedActivity
        assertEquals(DramaDetailActivity::class.java.name, opened.component!!.className)

        val activity = Robolectric.buildActivity(DramaDetailActivity::class.java, opened).setup().get()
        assertEquals("Episode 2 (locked)", episode(activity, 2).text.toString())
        episode(activity, 2).performClick()
        val dialog = ShadowDialog.getLatestDialog() as UnlockDialog
        dialog.findViewById<View>(R.id.tv_unlock).performClick()
        // The dialog's dismissal and the unlocked label are checked only after the reward ad has
        // been closed over the activity.
        TestAds.closeAdOver(activity)

        assertFalse(dialog.isShowing)
        assertEquals("Episode 2", episode(activity, 2).text.toString())
        assertEquals(2, LocalDataManager.getDramaRecently().unlockIndex)
        assertEquals(2, LocalDataManager.getDramaRecently().index)
    }

    @Test
    fun theThirdEpisodeWatchedShowsTheInterstitialWhichCountsItselfAndResetsTheCount() {
        TestAds.serveConfig("", """{"adConfig":[{"adId":"i-detail","adPlatform":"CSJ","adType":1}]}""")
        // All three episodes are unlocked, so each click plays the episode instead of opening the
        // unlock dialog.
        val drama = DramaBean().apply { title = "Drama"; total = 3; unlockIndex = 3 }
        val intent = Intent().putExtra(DramaDetailActivity.KEY_DRAMA, drama)
        val activity = Robolectric.buildActivity(DramaDetailActivity::class.java, intent).setup().get()
        episode(activity, 1).performClick()
        episode(activity, 2).performClick()
        // Two episodes watched give a count of 2. The third click reaches the count at which the
        // interstitial shows. Closing it must reset the count to 0 and add one to today's shown
        // total.
        assertEquals(2, activity.mPageShowCount)
        episode(activity, 3).performClick()
        TestAds.closeAdOver(activity)

        assertEquals(0, activity.mPageShowCount)
        assertEquals(1, LocalDataManager.dramaInteractionShowCountToday)
    }

    @Test
    fun theCoinSoundReleasesItsPlayerWhenItEnds() {
        // Gives every MediaPlayer empty media info so that it can prepare. It also collects each
        // created shadow, so the last one, belonging to the coin sound, can be checked.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val intent = Intent().putExtra(DramaDetailActivity.KEY_DRAMA, DramaBean().apply { title = "Drama"; total = 1 })
        val activity = Robolectric.buildActivity(DramaDetailActivity::class.java, intent).setup().get()
        activity.playCoinSound()
        // Two seconds of looper time let playback complete. The END state is reached only after
        // release() has been called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(ShadowMediaPlayer.State.END, players.last().state)
    }
}
