/*
 * Cuts toward zero and never rounds up: 1.239 at scale 2 gives 1.23, and -1.239 gives -1.23.
 */
package com.obraren.game.commongamenew.drama.helper

import java.math.BigDecimal
import java.math.RoundingMode

object MathHelper {
    /** The value cut to this many decimals, which it always shows. */
    fun numberFormat(value: Double, scale: Int): BigDecimal =
        BigDecimal.valueOf(value).setScale(scale, RoundingMode.DOWN)
}
