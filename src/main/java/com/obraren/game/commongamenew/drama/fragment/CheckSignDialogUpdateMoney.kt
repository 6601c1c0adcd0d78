/*
 * Sign-check dialog callback forwarding each invocation to the fragment's updateMoney.
 */
package com.obraren.game.commongamenew.drama.fragment

internal class CheckSignDialogUpdateMoney(private val fragment: DramaFeedFragment) : () -> Unit {
    override fun invoke() {
        fragment.updateMoney()
    }
}
