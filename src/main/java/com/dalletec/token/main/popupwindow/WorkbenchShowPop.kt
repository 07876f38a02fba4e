/*
 * A wrap-content PopupWindow lists WorkBeanchOpBean actions and reports the tapped one through
 * OnWorkItemClickListener. The init block gives workItems to WorkbenchAdapter by reference, so
 * updateWorkItems refills that same list in place and clears every selection flag before
 * redrawing. Each row's text and icon depend only on item.index. A tap on a row flags that item,
 * notifies the listener, redraws and dismisses. A tap on the content view outside the rows also
 * dismisses.
 */
package com.dalletec.token.main.popupwindow

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config3.AppResources
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalletec.token.main.bean.WorkBeanchOpBean

class WorkbenchShowPop(
    private val context: Context,
    onClickWorkItemListener: OnWorkItemClickListener
) : PopupWindow() {
    private val tag = WorkbenchShowPop::class.java.simpleName

    /**
     * The adapter renders this same list object, so it is refilled in place rather than replaced.
     */
    var workItems = arrayListOf<WorkBeanchOpBean>()
    private lateinit var adapter: WorkbenchAdapter
    private var listener: OnWorkItemClickListener? = null

    init {
        setupView(onClickWorkItemListener)
    }

    private fun setupView(listener: OnWorkItemClickListener) {
        this.listener = listener
        val contentView =
            LayoutInflater.from(context).inflate(AppResources.Layout.main_work_browse_list, null)
        setContentView(contentView)
        setBackgroundDrawable(null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        // 设置RecyclerView
        val recyclerView = contentView.findViewById<RecyclerView>(AppResources.Id.rv_browse)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = WorkbenchAdapter(workItems)
        recyclerView.adapter = adapter

        // 设置点击事件
        adapter.setOnItemClickListener { adapter, view, position ->
            Log.d(tag, "initView: =====the click position is =$position")
            val selectedWorkItem = workItems[position]
            selectedWorkItem?.isSelected = true
            listener?.onWorkItemSelected(selectedWorkItem, position)
            this.adapter.notifyDataSetChanged()
            dismiss()
        }

        // 设置外部点击关闭
        contentView.setOnClickListener { onOutsideClick(it) }
        isOutsideTouchable = true
    }


    /**
     * The list keeps references to the given objects, so the flags cleared on mModeDataList are
     * the ones the adapter reads.
     */
    fun updateWorkItems(mModeDataList: List<WorkBeanchOpBean>){
        workItems.clear()
        workItems.addAll(mModeDataList)
        mModeDataList.forEach {
            it.isSelected = false
        }
        adapter.notifyDataSetChanged()
    }

    private fun onOutsideClick(view: View) {
        dismiss()
    }

    // 传递选中事件的回调接口
    interface OnWorkItemClickListener {
        fun onWorkItemSelected(workItem: WorkBeanchOpBean, position: Int)
    }
    class WorkbenchAdapter(
        dataList: ArrayList<WorkBeanchOpBean>,
    ) :
        BaseQuickAdapter<WorkBeanchOpBean, BaseViewHolder>(
            AppResources.Layout.main_work_op_item,
            dataList
        ) {
        private val tag = WorkbenchAdapter::class.java.simpleName
        /**
         * Because WorkbenchAdapter is a nested class and not an inner one, context here is
         * BaseQuickAdapter's own context and not the popup's field. An index of "0" gives the
         * browse text and icon; any other value gives the copy-link text and icon.
         */
        override fun convert(helper: BaseViewHolder, item: WorkBeanchOpBean) {
            helper?.setText(AppResources.Id.tv, if (item.index == "0") context.getString(AppResources.StringRes.main_string_show_browse) else context.getString(AppResources.StringRes.main_string_copy_link))
            helper?.setImageDrawable(AppResources.Id.iv1,if (item.index == "0")context.getDrawable(AppResources.Drawable.main_show_browse) else context?.getDrawable(AppResources.Drawable.main_copy_link))
            // Only the text colour marks a selected row.
            if (item.isSelected) {
                // 设置选中状态下的样式
                helper?.setTextColor(AppResources.Id.tv, Color.parseColor("#5682F7"))
            } else {
                // 设置未选中状态下的样式
                helper?.setTextColor(AppResources.Id.tv, Color.parseColor("#1D2129"))
            }
        }
    }
}
