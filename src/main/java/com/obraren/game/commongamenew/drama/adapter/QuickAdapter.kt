/*
 * Binds a list into RecyclerView rows. Subclasses give the layout for each view type and fill each
 * row in convert, while the base wires the child-view clicks once per created holder. The list is
 * held by reference and never copied, so callers change it and then notify the adapter.
 */
package com.obraren.game.commongamenew.drama.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the app's list adapters: binds each item into the layout of its view type, and hands a
 * click on a child view named in addChildClickViewIds to the item-child click listener.
 */
abstract class QuickAdapter<T>(private val data: List<T>) : RecyclerView.Adapter<QuickAdapter.Holder>() {

    fun interface OnItemChildClickListener {
        fun onItemChildClick(adapter: QuickAdapter<*>, view: View, position: Int)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private val childClickViewIds = mutableListOf<Int>()
    private var onItemChildClickListener: OnItemChildClickListener? = null

    protected abstract fun layoutOf(viewType: Int): Int

    protected abstract fun convert(holder: Holder, item: T)

    fun getItem(position: Int): T = data[position]

    fun addChildClickViewIds(vararg ids: Int) {
        // Ids must be added before rows are created; holders made earlier keep only the listeners
        // they got at creation.
        childClickViewIds.addAll(ids.toList())
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener) {
        onItemChildClickListener = listener
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(parent.context).inflate(layoutOf(viewType), parent, false))
        // Listeners are set once, when the holder is created, not on every bind; an id missing
        // from the layout is skipped.
        childClickViewIds.forEach { id ->
            holder.itemView.findViewById<View>(id)?.setOnClickListener { view ->
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onItemChildClickListener?.onItemChildClick(this, view, position)
                }
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        convert(holder, data[position])
    }
}
