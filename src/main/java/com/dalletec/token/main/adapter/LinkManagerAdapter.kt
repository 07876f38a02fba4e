/*
 * Lists Feedback entries as name and value rows, each with a copy icon that reports its row to an
 * optional OnClickCopyListener.
 */
package com.dalletec.token.main.adapter

import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvimex.velnoria.api.http.beans.response.Feedback
import app.config3.AppResources

class LinkManagerAdapter :
    BaseQuickAdapter<Feedback, BaseViewHolder> {
    private val tag = "LinkManagerAdapter"
    /**
     * Stays null until it is set, and until then copy taps do nothing.
     */
    private var onClickCopyListener: OnClickCopyListener? = null

    constructor(dataList: MutableList<Feedback>) : super(AppResources.layout.main_link_manager_item, dataList)

    override fun convert(helper: BaseViewHolder, item: Feedback) {
        helper.setText(AppResources.id.tv_name, item.name)
        helper.setText(AppResources.id.tv_value, item.value)
        val ivCopy = helper.getView<AppCompatImageView>(AppResources.id.iv_copy)
        ivCopy.setOnClickListener {
            // layoutPosition is read at tap time, so it reflects the row's current place after any
            // list changes made since binding.
            onClickCopyListener?.onItemCopy(helper.layoutPosition, item)
        }
    }

    fun setOnClickCopyListener(onClickCopyListener: OnClickCopyListener) {
        this.onClickCopyListener = onClickCopyListener
    }

    interface OnClickCopyListener {
        fun onItemCopy(position: Int, feed: Feedback)
    }
}
