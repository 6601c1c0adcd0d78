/*
 * A serializable holder with a nested BidAdConfig; neither has members.
 */
package com.obraren.game.commongamenew.drama.data

import java.io.Serializable

class UnlockAdConfig : Serializable {
    class BidAdConfig : Serializable
}
