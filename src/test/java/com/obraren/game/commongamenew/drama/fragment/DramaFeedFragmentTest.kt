/*
 * Checks two paths of the feed tab inside MainActivity. First, a notification launch shows the
 * PopDialogHb red packet, whose open button plays a reward ad that posts a claim to the server.
 * Second, the lottery button opens LotteryTipsDialog or LotteryDialog depending on progress
 * against its target. The first test searches the local server's recorded requests, and lottery
 * state is fed by setting the activity-scoped LotteryViewModel's LiveData directly.
 */
package com.obraren.game.commongamenew.drama.fragment

import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.activity.MainActivity
import com.obraren.game.commongamenew.drama.data.LotteryProgressDataBean
import com.obraren.game.commongamenew.drama.dialog.LotteryDialog
import com.obraren.game.commongamenew.drama.dialog.LotteryTipsDialog
import com.obraren.game.commongamenew.drama.dialog.PopDialogHb
import com.obraren.game.commongamenew.drama.helper.NoticeShowRedPacketHelper
import com.obraren.game.commongamenew.drama.model.LotteryViewModel
import com.xm.ark.SdkTests
import com.xm.ark.adcore.ad.TestAds
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DramaFeedFragmentTest {

    /**
     * Started as a field so the SDK is up before any activity is built. The returned handle
     * exposes the requests the server received.
     */
    private val server = TestAds.startSdk()

    @Test
    fun aNotificationLaunchOffersTheRedPacketOnceADayWhoseAdClaimsTheReward() {
        TestAds.serveConfig("", """{"adConfig":[{"adId":"r-packet","adPlatform":"CSJ","adType":2}]}""")
        // The notification's extras are under hidden keys.
        val launch = Intent(Intent.ACTION_MAIN).putExtra("", "scene")
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val packet = ShadowDialog.getLatestDialog() as PopDialogHb
        // Opening the packet plays the reward ad served for its position.
        packet.findViewById<View>(R.id.lottie_open).performClick()
        TestAds.closeAdOver(main)

        // The claim carries the ad's data; the launch's own requests carry none.
        SdkTests.awaitMain { server.requests().any { it.path == "/business_service/api/request" && JSONObject(it.body).optJSONObject("") != null } }
        var offered = false
        // A second check of the same launch must not offer the packet again, since it was already
        // offered once today.
        assertTrue(NoticeShowRedPacketHelper.checkShowRedPacket(launch) { offered = true })
        assertFalse(offered)
    }

    @Test
    fun theLotteryButtonAsksForMoreAdsUntilTheDrawIsDue() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val progress = ViewModelProvider(activity).get(LotteryViewModel::class.java).lotteryProgressData
        // One draw out of three: the button must ask for more ads through LotteryTipsDialog.
        progress.value = LotteryProgressDataBean.Data().apply { currentTimes = 1; nextTargetTimes = 3 }
        activity.findViewById<View>(R.id.btn_lottery).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is LotteryTipsDialog)

        // When the current count equals the target, the draw is due. The button then opens
        // LotteryDialog instead, and that dialog must be showing.
        progress.value = LotteryProgressDataBean.Data().apply { currentTimes = 3; nextTargetTimes = 3 }
        activity.findViewById<View>(R.id.btn_lottery).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is LotteryDialog)
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing)
    }
}
