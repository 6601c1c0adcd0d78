/*
 * Posts NotificationHelper's notifications in Robolectric and reads them back by id: 10000 for the
 * back notification and 1111 for the ongoing one. tapOf unwraps each notification's content
 * PendingIntent and checks that it opens MainActivity before its extras are compared.
 * LocalDataManager.isNewOngoingNotification picks one of two ongoing forms. The older form carries
 * the number of ads still to watch, and the newer one carries the recent drama, with its cover
 * loaded through Glide.
 */
package com.obraren.game.commongamenew.drama.helper

import android.app.Notification
import android.app.NotificationManager
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.activity.MainActivity
import com.obraren.game.commongamenew.data.LocalDataManager
import com.obraren.game.commongamenew.drama.data.DramaBean
import com.xm.ark.SdkTests
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NotificationHelperTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow keeps posted notifications so they can be fetched by id.
     */
    private val manager = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** The intent the notification's tap opens; its extras are all under the hidden key. */
    private fun tapOf(notification: Notification) = shadowOf(notification.contentIntent).savedIntent.also {
        assertEquals(MainActivity::class.java.name, it.component!!.className)
    }

    @Test
    fun theBackNotificationOpensMainActivityWithItsText() {
        NotificationHelper.sendBackNotification(app, "title", "content")
        assertEquals("content", tapOf(manager.getNotification(10000)).getStringExtra(""))
        // A second one opens with its own text, not the first one's.
        NotificationHelper.sendBackNotification(app, "title", "later")
        assertEquals("later", tapOf(manager.getNotification(10000)).getStringExtra(""))
    }

    @Test
    fun theOngoingNotificationTellsTheAdsToWatchOrTheRecentDrama() {
        LocalDataManager.isNewOngoingNotification = false
        // With 3 ads needed and 1 watched, the extra must be "2", the difference between them.
        LocalDataManager.needAdCount = 3
        LocalDataManager.currentAdCount = 1
        NotificationHelper.sendOngoingNotification(app, NotificationHelper.SCENE_ONGOING_NORMAL)
        val old = manager.getNotification(1111)
        // The ongoing flag must be set, which keeps the notification from being swiped away.
        assertTrue(old.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals("2", tapOf(old).getStringExtra(""))

        // Copies the launcher icon into the cache, so the cover path names a real image file for
        // Glide to decode.
        val cover = File(app.cacheDir, "cover.png")
        app.resources.openRawResource(R.mipmap.ic_launcher).use { input -> cover.outputStream().use { input.copyTo(it) } }
        LocalDataManager.isNewOngoingNotification = true
        LocalDataManager.setDramaRecently(DramaBean().apply { title = "Drama"; coverImage = cover.path; index = 4 })
        // Cancels the older notification first, so the wait below passes only once the new one has
        // been posted.
        app.getSystemService(NotificationManager::class.java).cancel(1111)
        NotificationHelper.sendOngoingNotification(app, NotificationHelper.SCENE_ONGOING_NORMAL)
        // It posts once Glide has the cover.
        SdkTests.awaitMain { manager.getNotification(1111) != null }
        // The recent drama itself travels serialized in the tap intent.
        val recent = tapOf(manager.getNotification(1111)).getSerializableExtra("") as DramaBean
        assertEquals("Drama", recent.title)
    }
}
