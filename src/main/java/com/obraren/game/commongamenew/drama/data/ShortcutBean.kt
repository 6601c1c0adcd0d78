/*
 * Pairs a name with an integer resource, both assigned at construction.
 */
package com.obraren.game.commongamenew.drama.data

class ShortcutBean(name: String, resources: Int) {
    var name: String = ""
    var resources = 0

    init {
        this.name = name
        this.resources = resources
    }

}
