/*
 * A full-screen PopupWindow lists WifiAccessBean entries, marks one of them as selected and
 * reports that choice through OnWifiSelectedListener. The init block inflates the layout and hands
 * wifiList itself to ChooseWifiAdapter, so refreshList and the click handler change that shared
 * list in place and then call notifyDataSetChanged. refreshList picks an initial selection from a
 * name, or falls back to the first entry, and tells the listener right away. Tapping a row moves
 * the selection, reports it and closes the popup. A tap anywhere else on the content view also
 * closes it.
 */
package com.dalletec.token.main.popupwindow

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config3.AppResources
import app.vpn.ui.VpnNodePopup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvimex.velnoria.main.bean.WifiAccessBean

class ChooseWifiMode(
    private val context: Context,
    onWifiSelectedListener: OnWifiSelectedListener,
) : PopupWindow() {
    private val tag = VpnNodePopup::class.java.simpleName

    /**
     * The adapter is built on this exact list object, so it is only ever changed with
     * clear/addAll; giving the var a new list would leave the adapter drawing the old one.
     */
    var wifiList = arrayListOf<WifiAccessBean>()
    private lateinit var adapter: ChooseWifiAdapter
    private var listener: OnWifiSelectedListener? = null


    init {
        setupView(onWifiSelectedListener)
    }

    /**
     * Runs once from init, so the lateinit adapter is set before refreshList can touch it.
     */
    private fun setupView(listener: OnWifiSelectedListener) {
        this.listener = listener
        val contentView =
            LayoutInflater.from(context).inflate(AppResources.Layout.main_pop_list, null)
        setContentView(contentView)
        setBackgroundDrawable(null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT

        // 设置RecyclerView
        val recyclerView = contentView.findViewById<RecyclerView>(AppResources.Id.rv)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = ChooseWifiAdapter(wifiList)
        recyclerView.adapter = adapter

        // 设置点击事件
        adapter.setOnItemClickListener { adapter, view, position ->
            wifiList.forEach {
                it?.isSelected = false
            }
            val selectedWorkItem = wifiList[position]
            selectedWorkItem?.isSelected = true
            listener?.onWifiSelected(selectedWorkItem, position)
            this.adapter.notifyDataSetChanged()
            dismiss()
        }

        // 设置外部点击关闭
        contentView.setOnClickListener { onOutsideClick(it) }
        isOutsideTouchable = true
    }

    /**
     * Returns the first entry whose name equals selectedModeStr, or null when there is none.
     */
    private fun findWifiByName(selectedModeStr: String?,mModeDataList:List<WifiAccessBean>): WifiAccessBean? {
        // 遍历列表，找到第一个名称匹配的对象
        return mModeDataList.find { it.name == selectedModeStr }
    }

    private fun onOutsideClick(view: View) {
        dismiss()
    }

    /**
     * For a null or empty list, wifiList stays cleared and the listener gets (null, 0). Otherwise
     * exactly one branch reports a selection, and the position it passes is 0 in every case: with
     * [A, B] and "B", B is flagged and the call is onWifiSelected(B, 0).
     */
    fun refreshList(mModeDataList: List<WifiAccessBean>?, selectedModeStr: String?){
        wifiList.clear()
        if(mModeDataList == null || mModeDataList.size == 0){
            listener?.onWifiSelected(null, 0)
            adapter.notifyDataSetChanged()
        }else{
            wifiList.addAll(mModeDataList)
            // isNullOrBlank already covers null and empty strings.
            if (selectedModeStr.isNullOrBlank() || selectedModeStr.isNullOrEmpty()){
                //如果没有被选择的选项
                wifiList.forEach {
                    it?.isSelected = false
                }
                wifiList[0]?.isSelected = true
                listener?.onWifiSelected(wifiList[0], 0)
            }else{
                val wifiBean =findWifiByName(selectedModeStr,mModeDataList)
                // addAll copied references, so clearing flags on mModeDataList clears the same
                // objects shown from wifiList.
                mModeDataList.forEach {
                    it.isSelected = false
                }
                if(wifiBean == null){
                    //不能找到
                    mModeDataList[0].isSelected = true
                    listener?.onWifiSelected(wifiList[0], 0)
                }else{
                    // If several entries share the name, each is flagged and each is reported.
                    mModeDataList.forEach {
                        if (it.name == selectedModeStr){
                            it.isSelected = true
                            listener?.onWifiSelected(it, 0)
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged()
        }
    }

    // 传递选中事件的回调接口
    interface OnWifiSelectedListener {
        fun onWifiSelected(workItem: WifiAccessBean?, position: Int)

    }
    class ChooseWifiAdapter(
        dataList: ArrayList<WifiAccessBean>,
    ) :
        BaseQuickAdapter<WifiAccessBean, BaseViewHolder>(
            AppResources.Layout.main_wifi_list_item,
            dataList
        ) {
        private val tag = ChooseWifiAdapter::class.java.simpleName
        override fun convert(helper: BaseViewHolder, item: WifiAccessBean) {

            // The last row gets a 30-pixel bottom margin.
            if (helper.adapterPosition == data.size - 1){
                val tv = helper.itemView.findViewById<TextView>(AppResources.Id.tv)
                val textViewLayoutParams = tv.layoutParams as ViewGroup.MarginLayoutParams
                textViewLayoutParams.bottomMargin = 30
                tv.layoutParams = textViewLayoutParams
            }

            helper?.setText(AppResources.Id.tv, item.name)
            // A selected row gets the first colour and a visible iv; every other row gets the
            // second colour and a hidden iv.
            if (item.isSelected) {
                // 设置选中状态下的样式
                helper?.setTextColor(AppResources.Id.tv, Color.parseColor("#5682F7"))
                helper?.setVisible(AppResources.Id.iv, true)
            } else {
                // 设置未选中状态下的样式
                helper?.setTextColor(AppResources.Id.tv, Color.parseColor("#1D2129"))
                helper?.setVisible(AppResources.Id.iv, false)
            }
        }
    }
}
