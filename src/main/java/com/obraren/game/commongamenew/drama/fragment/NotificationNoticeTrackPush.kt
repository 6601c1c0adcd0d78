/*
 * Red-packet dialog result callback that reports a push event through SensorHelper for both
 * outcomes, with a separate call in each branch.
 */
package com.obraren.game.commongamenew.drama.fragment

import com.obraren.game.commongamenew.drama.helper.SensorHelper
import com.obraren.game.commongamenew.leiting

internal object NotificationNoticeTrackPush : (Boolean) -> Unit {
    override fun invoke(isOk: Boolean) {
        if (isOk) {
            SensorHelper.trackPush(leiting.huren(""), "")
        } else {
            SensorHelper.trackPush(leiting.huren(""), "")
        }
    }
}
