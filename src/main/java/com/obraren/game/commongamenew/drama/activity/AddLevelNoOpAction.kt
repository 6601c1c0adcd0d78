/*
 * Stateless singleton callback whose invoke does nothing at all.
 */
package com.obraren.game.commongamenew.drama.activity

internal object AddLevelNoOpAction : () -> Unit {
    override fun invoke() {

    }
}
