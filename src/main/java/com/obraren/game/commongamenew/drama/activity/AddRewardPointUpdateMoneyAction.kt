/*
 * Callback that refreshes the given DramaDetailActivity's money display by calling updateMoney.
 */
package com.obraren.game.commongamenew.drama.activity

internal class AddRewardPointUpdateMoneyAction internal constructor(private val activity: DramaDetailActivity) :
    () -> Unit {
    override fun invoke() {
        activity.updateMoney()
    }
}
