/*
 * Success handler for an UnlockDialog that takes an ecpm value. If the activity is still running,
 * it dismisses the dialog, notifies the optional callback, unlocks the item at index and refreshes
 * the lottery progress.
 */
package com.obraren.game.commongamenew.drama.activity

import com.obraren.game.commongamenew.drama.dialog.UnlockDialog

internal class UnlockDialogSuccessAction internal constructor(
    private val activity: DramaDetailActivity,
    private val dialog: UnlockDialog,
    private val callback: DramaDetailActivity.DramaUnlockCallback?,
    private val index: Int
) : (Int?) -> Unit {
    override fun invoke(ecpm: Int?) {
        if (!activity.isRunning()) {
            return
        }
        dialog.dismiss()
        callback?.onSuccess()
        // ecpm may be null and is passed to unlock unchanged.
        activity.unlock(index, ecpm)
        activity.getLotteryProgressData()
    }
}
