/*
 * Level-addition callback that forwards each invocation to the fragment's updateLevel.
 */
package com.obraren.game.commongamenew.drama.fragment

internal class AddLevelUpdateLevel(private val fragment: DramaFeedFragment) : () -> Unit {
    override fun invoke() {
        fragment.updateLevel()
    }
}
