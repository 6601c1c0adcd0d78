/*
 * Callback that refreshes the given DramaDetailActivity's level by calling updateLevel.
 */
package com.obraren.game.commongamenew.drama.activity

internal class AddRewardPointUpdateLevelAction internal constructor(private val activity: DramaDetailActivity) :
    () -> Unit {
    override fun invoke() {
        activity.updateLevel()
    }
}
