/*
 * Checks the earn tab of MainActivity in three ways: opening it, playing the sign ad through
 * SignViewModel into a sign request, and posting a withdrawal through WithdrawHelper. All tests
 * share a local server started as a field and a MainActivity built per test. Requests are picked
 * out of everything the server recorded, because the feed tab's own launch requests use the same
 * path.
 */
package com.obraren.game.commongamenew.drama.fragment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.activity.MainActivity
import com.obraren.game.commongamenew.drama.activity.MineActivity
import com.obraren.game.commongamenew.drama.config.UserConfig
import com.obraren.game.commongamenew.drama.helper.WithdrawHelper
import com.obraren.game.commongamenew.drama.model.SignViewModel
import com.xm.ark.SdkTests
import com.xm.ark.adcore.ad.TestAds
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EarnFragmentTest {

    /**
     * Sign and withdrawal requests both go to this path.
     */
    private val businessPath = "/business_service/api/request"
    private val server = TestAds.startSdk()
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun earnTabOpensAndRunsToItsHiddenShadowColour() {
        // initView stops at Color.parseColor(huren("")), the sign card's hidden shadow colour.
        val stop = assertThrows(StringIndexOutOfBoundsException::class.java) {
            activity.findViewById<View>(R.id.tab_earn).performClick()
        }
        assertTrue(stop.stackTrace.any { it.className == EarnFragment::class.java.name && it.methodName == "initView" })
        // What it wired before that point works: the "mine" link opens MineActivity.
        activity.findViewById<View>(R.id.btn_mine).performClick()
        assertEquals(MineActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun signAdFromTheAdStandInClosesIntoTheSignRequest() {
        // The sign ad's position is a hidden string as well.
        TestAds.serveConfig("", """{"adConfig":[{"adId":"r-sign","adPlatform":"CSJ","adType":2}]}""")
        val model = ViewModelProvider(activity).get(SignViewModel::class.java)
        // What the sign button runs. The reply's keys are hidden strings: the sign stops where it
        // reads them, so its callback never runs.
        model.playSignAd(activity) { status, ecpm -> if (status) model.sign(ecpm) {} }
        TestAds.closeAdOver(activity)

        // Runs the main looper for up to 5 s until a request reaches the business path after the
        // ad closes.
        val request = SdkTests.awaitRequest(server, businessPath)
        assertTrue(JSONObject(request.body).has(""))
    }

    @Test
    fun withdrawPostsTheBalanceAndReportsOnTheMainThread() {
        // Every business request gets a reply with an empty data object.
        server.reply(businessPath, """{"data":{}}""")
        // A balance of 250 must appear in the withdrawal body. It is reset to 0 at the end because
        // UserConfig outlives the test.
        UserConfig.moneyRemain = 250
        var outcome: Boolean? = null
        WithdrawHelper(activity) { outcome = it }.onWithdrawClick()

        // The feed tab's own requests at launch go to the same path: the withdraw is the one with data.
        SdkTests.awaitMain { server.requests().any { JSONObject(it.body).optJSONObject("") != null } }
        val request = server.requests().first { JSONObject(it.body).optJSONObject("") != null }
        assertEquals(businessPath, request.path)
        assertEquals(250, JSONObject(request.body).getJSONObject("").getInt(""))
        // The outcome only arrives through the main looper, so awaitMain keeps running it until
        // the callback has set a value.
        SdkTests.awaitMain { outcome != null }
        // A reply came, but its status is read under a hidden key.
        assertEquals(false, outcome)
        UserConfig.moneyRemain = 0
    }
}
