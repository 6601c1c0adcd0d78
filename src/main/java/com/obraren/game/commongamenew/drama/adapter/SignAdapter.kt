/*
 * Picks each row's layout from the item's itemType, so day seven uses its own layout. Each row
 * shows the day number, with the selected state marking a signed day.
 */
package com.obraren.game.commongamenew.drama.adapter

import android.widget.TextView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.SignItem

/**
 * The sign-in grid: a day's item, or the seventh day's own style for itemType 1.
 */
class SignAdapter(data: List<SignItem>) : QuickAdapter<SignItem>(data) {

    override fun getItemViewType(position: Int): Int = getItem(position).itemType

    /**
     * Any itemType other than 1 falls back to the ordinary day layout.
     */
    override fun layoutOf(viewType: Int): Int = if (viewType == 1) R.layout.item_sign_day7 else R.layout.item_sign

    override fun convert(holder: Holder, item: SignItem) {
        val day: TextView = holder.itemView.findViewById(R.id.tv_day)
        day.text = holder.itemView.context.getString(R.string.sign_day, item.day)
        day.isSelected = item.isSign
    }
}
