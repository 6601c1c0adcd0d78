/*
 * Stateless reward-point callback; invoking it has no effect at all.
 */
package com.obraren.game.commongamenew.drama.fragment

internal object AddRewardPointNoOp : () -> Unit {
    override fun invoke() {
    }
}
