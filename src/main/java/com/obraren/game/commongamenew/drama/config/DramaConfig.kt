/*
 * Holds mutable, process-wide drama settings, which return to these defaults whenever the process
 * restarts.
 */
package com.obraren.game.commongamenew.drama.config

import com.obraren.game.commongamenew.drama.data.DramaInteractionConfigData

object DramaConfig {
    /** Episodes one unlock opens. */
    var UNLOCK_INDEX_COUNT = 1

    /** When the detail screen shows its interstitial, from the home data. */
    var INTERACTION_CONFIG = DramaInteractionConfigData()
}
