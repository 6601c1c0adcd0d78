/*
 * Holds the user's figures in memory only, so every process start begins at level 1 with a zero
 * balance.
 */
package com.obraren.game.commongamenew.drama.config

/**
 * The user's current level, experience and balance.
 */
object UserConfig {
    var level = 1
    var currentExp = 0
    var targetExp = 0

    /** The balance, in points. */
    var moneyRemain = 0

    /** Points to one unit of money. */
    var exchangeRate = 1
}
