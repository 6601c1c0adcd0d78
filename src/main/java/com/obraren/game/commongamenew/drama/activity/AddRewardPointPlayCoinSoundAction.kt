/*
 * Callback that plays the coin sound on the DramaDetailActivity it was created with.
 */
package com.obraren.game.commongamenew.drama.activity

internal class AddRewardPointPlayCoinSoundAction internal constructor(private val activity: DramaDetailActivity) :
    () -> Unit {
    override fun invoke() {
        activity.playCoinSound()
    }
}
