/*
 * Stateless sign-check dialog callback; invoking it has no effect.
 */
package com.obraren.game.commongamenew.drama.fragment

internal object CheckSignDialogNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
