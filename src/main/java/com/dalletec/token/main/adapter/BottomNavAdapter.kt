/*
 * Binds bottom navigation tabs to an icon and a label, using the selected or unselected drawable
 * and color of each item. Selection lives in each item's selected flag. selectItem marks the item
 * whose text matches, selectIndex marks the item at a position, and both clear every other flag
 * and then redraw the whole list.
 */
package com.dalletec.token.main.adapter

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalletec.token.main.bean.BottomNavData
import main.R

class BottomNavAdapter(dataList: java.util.ArrayList<BottomNavData>) :
    BaseQuickAdapter<BottomNavData, BaseViewHolder>(R.layout.main_nav_item, dataList) {
    override fun convert(holder: BaseViewHolder, item: BottomNavData) {
        holder.getView<TextView>(R.id.tv).text = item.text
        if (item.selected) {
            holder.getView<ImageView>(R.id.iv).setImageResource(item.selectedImageSrc)
            holder.getView<TextView>(R.id.tv)
                .setTextColor(context.resources.getColor(item.selectedTextColor))
        } else {
            holder.getView<ImageView>(R.id.iv).setImageResource(item.unSelectedImageSrc)
            holder.getView<TextView>(R.id.tv)
                .setTextColor(context.resources.getColor(item.unSelectedTextColor))
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectItem(target: BottomNavData) {
        // contains compares by data-class equality, which covers every constructor field including
        // selected. A target that differs in any of these fields leaves the flags unchanged,
        // though the list is still redrawn.
        if (data.contains(target)) {
            data.forEach {
                // Items are matched by text, so every item that shares the target's label gets
                // selected.
                if (it.text == target.text) {
                    it.selected = true
                } else {
                    it.selected = false
                }
            }
        }
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectIndex(index: Int) {
        // An out-of-range index deselects every item.
        data.forEachIndexed { i, bottomNavData ->
            if (i == index) {
                bottomNavData.selected = true
            } else {
                bottomNavData.selected = false
            }
        }
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): BottomNavData {
        return data[position]
    }
}
