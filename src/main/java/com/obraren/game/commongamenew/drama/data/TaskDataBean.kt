/*
 * Wraps the task list of a server answer; data or taskList stays null when missing.
 */
package com.obraren.game.commongamenew.drama.data

import com.relax.game.data.bean.BaseData
import java.io.Serializable

class TaskDataBean : BaseData(), Serializable {
    var data: Data? = null

    class Data : Serializable {
        var taskList: List<TaskItem>? = null
    }
}
