/*
 * Reward-point callback that forwards each invocation to the fragment's playCoinSound.
 */
package com.obraren.game.commongamenew.drama.fragment

internal class AddRewardPointPlayCoinSound(private val fragment: DramaFeedFragment) : () -> Unit {
    override fun invoke() {
        fragment.playCoinSound()
    }
}
