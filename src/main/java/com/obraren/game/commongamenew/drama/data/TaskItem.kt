/*
 * TaskAdapter shows the title, and the state decides between claim and go. remainingTimes defaults
 * to 0.
 */
package com.obraren.game.commongamenew.drama.data

import java.io.Serializable

/**
 * A task: type 1 watches a reward ad, type 2 watches dramas. State 0 is not done, 1 is ready to
 * claim.
 */
class TaskItem : Serializable {
    var id = 0L
    var taskType = 0
    var title: String? = null
    var state = 0
    var remainingTimes = 0
}
