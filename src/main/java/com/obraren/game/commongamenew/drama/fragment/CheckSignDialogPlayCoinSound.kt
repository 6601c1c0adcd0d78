/*
 * Sign-check dialog callback forwarding each invocation to the fragment's playCoinSound.
 */
package com.obraren.game.commongamenew.drama.fragment

internal class CheckSignDialogPlayCoinSound(private val fragment: DramaFeedFragment) : () -> Unit {
    override fun invoke() {
        fragment.playCoinSound()
    }
}
