/*
 * Shows one row per task: its title, and a button labelled claim when state is 1 and go otherwise.
 */
package com.obraren.game.commongamenew.drama.adapter

import android.widget.TextView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.TaskItem

/**
 * The task list: each task's title and its button, which claims once the task is done.
 */
class TaskAdapter(data: List<TaskItem>) : QuickAdapter<TaskItem>(data) {

    override fun layoutOf(viewType: Int): Int = R.layout.item_task

    override fun convert(holder: Holder, item: TaskItem) {
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.title
        // States 0 and any value other than 1 all show go.
        holder.itemView.findViewById<TextView>(R.id.btn_task).setText(if (item.state == 1) R.string.claim else R.string.go)
    }
}
