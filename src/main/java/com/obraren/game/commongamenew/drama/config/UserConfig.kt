package com.obraren.game.commongamenew.drama.config

/**
 * The user's current level and experience.
 */
object UserConfig {
    var level = 1
    var currentExp = 0
    var targetExp = 0
}
