/*
 * Puts SignAdapter and TaskAdapter into RecyclerViews inside MainActivity and checks how they
 * bind. Day 7 of the sign list uses its own view type and label, a signed day is selected, and the
 * task button's click reaches the adapter's child click listener with the right item. Both lists
 * are laid out by idling the main looper once after setContentView, so the holders exist before
 * they are looked up by position.
 */
package com.obraren.game.commongamenew.drama.adapter

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.activity.MainActivity
import com.obraren.game.commongamenew.drama.data.SignItem
import com.obraren.game.commongamenew.drama.data.TaskItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdaptersTest {

    @Test
    fun daySevenHasItsOwnItemAndATaskButtonReachesTheChildClickListener() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Builds days 1 to 7, where only day 1 is signed and only day 7 gets itemType 1. Position
        // 6 must therefore come back with view type 1, and position 0 must be selected.
        val days = (1..7).map { SignItem().apply { day = it; isSign = it == 1; itemType = if (it == 7) 1 else 0 } }
        val tasks = listOf(TaskItem().apply { taskType = 1 }, TaskItem().apply { taskType = 2; state = 1 })
        val taskAdapter = TaskAdapter(tasks)
        val clicked = mutableListOf<Any?>()
        // Registering the button id before binding is what lets the task button's click reach the
        // listener set below.
        taskAdapter.addChildClickViewIds(R.id.btn_task)
        taskAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.btn_task) clicked += adapter.getItem(position)
        }
        val signList = RecyclerView(activity).apply {
            layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
            adapter = SignAdapter(days)
        }
        val taskList = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = taskAdapter
        }
        // Replaces MainActivity's content with just the two lists, so nothing else is laid out
        // over them.
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(signList)
            addView(taskList)
        })
        shadowOf(Looper.getMainLooper()).idle()

        val day7 = signList.findViewHolderForAdapterPosition(6)!!
        assertEquals(1, day7.itemViewType)
        assertEquals("Day 7", day7.itemView.findViewById<TextView>(R.id.tv_day).text.toString())
        assertTrue(signList.findViewHolderForAdapterPosition(0)!!.itemView.isSelected)
        // Clicks the button of the second task, the one with state 1. The listener must receive
        // exactly that TaskItem instance, looked up by adapter.getItem(position).
        taskList.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.btn_task).performClick()
        assertEquals(1, clicked.size)
        assertSame(tasks[1], clicked[0])
    }
}
