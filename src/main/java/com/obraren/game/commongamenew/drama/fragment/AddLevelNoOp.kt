/*
 * Stateless callback for level additions; invoking it does nothing.
 */
package com.obraren.game.commongamenew.drama.fragment

internal object AddLevelNoOp : () -> Unit {
    override fun invoke() {
    }
}
