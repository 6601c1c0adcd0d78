/*
 * Defaults: the interstitial shows after every third episode, at most ten times a day.
 */
package com.obraren.game.commongamenew.drama.data

import java.io.Serializable

/**
 * When the detail screen shows its interstitial: after this many episodes, up to so many a day.
 */
class DramaInteractionConfigData : Serializable {
    var pageShowNum = 3
    var dayMaxShowNum = 10
}
