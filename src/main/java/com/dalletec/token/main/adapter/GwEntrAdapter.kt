/*
 * Binds a list of gateways, each row showing a localized name, a selection mark, a delay icon and
 * text taken from netSpeed, and a nested RecyclerView of that gateway's nodes. Taps on the row
 * itself and taps on any nested node both go to one OnChildItemClickListener with the parent
 * gateway item, so setChildItemClickListener must be called before the user can tap a row.
 */
package com.dalletec.token.main.adapter

import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvimex.velnoria.api.http.beans.response.ConnectNodeList
import app.config3.AppResources
import app.util.LocalizedText

class GwEntrAdapter(dataList: MutableList<ConnectNodeList>) :
    BaseQuickAdapter<ConnectNodeList, BaseViewHolder>(
        AppResources.layout.main_gateway_parent, dataList
    ) {
    /**
     * This is lateinit, so reading it before setChildItemClickListener throws, and the click
     * handlers below read it.
     */
    lateinit var onChildItemClickListener: OnChildItemClickListener
    /**
     * It is reassigned on every bind, so it refers only to the nested adapter of the most recently
     * bound row.
     */
    lateinit var mAdapter: VpnNodeAdapter
    override fun convert(helper: BaseViewHolder, item: ConnectNodeList) {
        val layoutParent = helper.itemView.findViewById<RelativeLayout>(
            AppResources.id.gw_parent_layout
        )
        val param = layoutParent.layoutParams as ViewGroup.MarginLayoutParams
        val gwName =
            layoutParent.findViewById<TextView>(AppResources.id.sel_gw_name)
        // The first row sits flush at the top and every other row gets a 20-pixel top margin. The
        // margin is set in both cases so that recycled views don't keep a stale value.
        if (helper.adapterPosition == 0) {
            param.topMargin = 0
        } else {
            param.topMargin = 20
        }
        layoutParent.layoutParams = param

        LocalizedText.setLocalizedText(
            context,
            gwName,
            item.nameEn,
            item.name,
            AppResources.id.sel_gw_name
        )
        helper.setVisible(AppResources.id.sel_node_header_name, false)
        helper.setVisible(AppResources.id.smart_sele_img, item.isConSelected)
        helper.setImageResource(AppResources.id.smart_sele_img, AppResources.mipmap.mode_selected)
        updateDelayView(helper, item.netSpeed.toInt())
        //如果是最后一个不需要分割线
        if (helper.adapterPosition == data.size - 1) {
            helper.setVisible(AppResources.id.node_divider, false)
        } else {
            helper.setVisible(AppResources.id.node_divider, true)
        }
        val rvNode = helper.itemView.findViewById<RecyclerView>(
            AppResources.id.rv_node
        )
        // A new layout manager and a new VpnNodeAdapter are built on each bind, over the item's
        // nodeList and the parent item.
        rvNode.layoutManager = LinearLayoutManager(context)
        mAdapter = VpnNodeAdapter(item.nodeList, item)
        rvNode.adapter = mAdapter
        // Node taps report the parent gateway, not the node that was tapped.
        mAdapter.setOnItemClickListener { _, _, _ ->
            //点击子项所携带的数据
            onChildItemClickListener.onChildItemClick(item)
        }
        layoutParent.setOnClickListener {
            onChildItemClickListener.onChildItemClick(item)
        }
    }

    /**
     * Picks the signal icon and text from the delay in milliseconds. The ranges 1–100, 101–500 and
     * 501–1000 each get their own icon with text such as "250ms". Zero, negative values and
     * anything over 1000 get the grey icon and the timeout string instead.
     */
    private fun updateDelayView(helper: BaseViewHolder, delay: Int) {
        val delayText = StringBuffer(delay.toString())
        delayText.append("ms")
        if (delay in 1..100) {
            helper.setImageResource(
                AppResources.id.sel_gw_sign,
                AppResources.mipmap.sign_three
            )
            helper.setText(AppResources.id.sel_gw_delay_time, delayText)
        } else if (delay in 101..500) {
            helper.setImageResource(
                AppResources.id.sel_gw_sign,
                AppResources.mipmap.range_100_500
            )
            helper.setText(AppResources.id.sel_gw_delay_time, delayText)
        } else if (delay in 501..1000) {
            helper.setImageResource(
                AppResources.id.sel_gw_sign,
                AppResources.mipmap.range_above_500
            )
            helper.setText(AppResources.id.sel_gw_delay_time, delayText)
        } else {
            helper.setImageResource(
                AppResources.id.sel_gw_sign,
                AppResources.mipmap.all_grey
            )
            helper.setText(
                AppResources.id.sel_gw_delay_time,
                AppResources.StringRes.main_string_net_timeout
            )
        }
    }

    // 设置子项点击监听器
    fun setChildItemClickListener(onChildItemClickListener: OnChildItemClickListener) {
        this.onChildItemClickListener = onChildItemClickListener
    }

    // 子项点击监听器接口
    interface OnChildItemClickListener {
        fun onChildItemClick(item: ConnectNodeList)
    }
}
