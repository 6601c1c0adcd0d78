/*
 * Checks that starting the app under Robolectric gives the ad SDK the running Application and sets
 * its scene params' netMode to 1.
 */
package com.obraren.game.commongamenew

import com.xm.ark.adcore.core.AdConfigSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GameApplicationTest {

    @Test
    fun startsTheSdkInProduction() {
        assertSame(RuntimeEnvironment.getApplication(), AdConfigSwitch.getApplication())
        assertEquals(1, AdConfigSwitch.getSceneAdParams().netMode)
    }
}
