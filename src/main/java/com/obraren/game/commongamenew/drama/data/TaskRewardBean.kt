/*
 * Parsed from a claim answer; taskList stays null and rewardPoint 0 when they are absent.
 */
package com.obraren.game.commongamenew.drama.data

import com.relax.game.data.bean.BaseData
import java.io.Serializable

/**
 * A claimed task's reward, with the task list after it.
 */
class TaskRewardBean : BaseData(), Serializable {
    var data: Data? = null

    class Data : Serializable {
        var taskList: List<TaskItem>? = null
        var rewardPoint = 0
    }
}
