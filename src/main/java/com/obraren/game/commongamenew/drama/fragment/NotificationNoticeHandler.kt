/*
 * Routes a boolean result: true shows the fragment's red-packet dialog, reporting its outcome
 * through NotificationNoticeTrackPush; false runs the fragment's lottery-button click handler.
 */
package com.obraren.game.commongamenew.drama.fragment

import com.obraren.game.commongamenew.leiting

internal class NotificationNoticeHandler(private val fragment: DramaFeedFragment) : (Boolean) -> Unit {
    override fun invoke(isOpen: Boolean) {
        if (isOpen) {
            fragment.showRedPacketDialog(leiting.huren(""), NotificationNoticeTrackPush)
        } else {
            fragment.onLotteryBtnClick()
        }
    }
}
