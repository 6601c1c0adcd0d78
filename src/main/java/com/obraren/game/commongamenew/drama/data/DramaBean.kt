/*
 * Stored as Gson JSON for the recent drama. index starts at 1, and unlockIndex 0 means no episode
 * is open.
 */
package com.obraren.game.commongamenew.drama.data

import java.io.Serializable

/**
 * A drama: its cover and title, the episode last watched, its episodes and how many are unlocked.
 */
class DramaBean : Serializable {
    var coverImage: String? = null
    var title: String? = null
    var index = 1
    var total = 0
    var unlockIndex = 0
}
