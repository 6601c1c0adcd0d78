/*
 * Bound by SignAdapter: day fills the label, isSign sets the selected state and itemType picks the
 * layout.
 */
package com.obraren.game.commongamenew.drama.data

import java.io.Serializable

/**
 * One day of the seven-day sign-in; itemType 1 is the seventh day's own item style.
 */
class SignItem : Serializable {
    var day = 0
    var isSign = false
    var itemType = 0
}
