/*
 * Reward-point callback that forwards each invocation to the fragment's updateLevel.
 */
package com.obraren.game.commongamenew.drama.fragment

internal class AddRewardPointUpdateLevel(private val fragment: DramaFeedFragment) : () -> Unit {
    override fun invoke() {
        fragment.updateLevel()
    }
}
