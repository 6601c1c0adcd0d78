package com.obraren.game.commongamenew.drama.config

object DramaConfig {
    /** Episodes one unlock opens. */
    var UNLOCK_INDEX_COUNT = 1
}
