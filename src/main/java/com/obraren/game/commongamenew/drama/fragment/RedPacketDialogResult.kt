/*
 * Routes the red packet dialog's status codes. Confirm and cancel go to the caller's callback as
 * true or false, the two refresh codes redraw the fragment's level or balance, and dismiss starts
 * the sign-in check.
 */
package com.obraren.game.commongamenew.drama.fragment

import com.obraren.game.commongamenew.drama.helper.NoticeShowRedPacketHelper

internal class RedPacketDialogResult(
    private val confirm: (Boolean) -> Unit,
    private val fragment: DramaFeedFragment
) : (Int) -> Unit {
    // result codes reported by the red packet dialog
    override fun invoke(result: Int) {
        // Any other code is ignored.
        when (result) {
            NoticeShowRedPacketHelper.STATUS_CONFIRM -> confirm(true)

            NoticeShowRedPacketHelper.STATUS_CANCEL -> confirm(false)

            NoticeShowRedPacketHelper.STATUS_REFRESH_LEVEL -> fragment.updateLevel()

            NoticeShowRedPacketHelper.STATUS_REFRESH_MONEY -> fragment.updateMoney()

            NoticeShowRedPacketHelper.STATUS_DISMISS -> fragment.checkShowSignDialog()
        }
    }
}
