/*
 * A namespace for the app's listener interfaces, here the level upgrade listener.
 */
package com.obraren.game.commongamenew.listener

interface EventListener {

    interface OnLevelUpgradeListener {
        /** The new level, or 0 when the level did not rise. */
        fun onUpgrade(level: Int)
    }
}
