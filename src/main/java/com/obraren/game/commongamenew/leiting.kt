/*
 * huren is the identity on strings: it returns exactly what it is given.
 */
package com.obraren.game.commongamenew

/**
 * The code hides its own strings behind huren; it hands each one back unchanged.
 */
object leiting {
    @JvmStatic
    fun huren(s: String): String = s
}
