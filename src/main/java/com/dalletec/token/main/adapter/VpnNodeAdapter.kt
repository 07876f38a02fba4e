/*
 * Binds VPN node rows: it shows each node's localized name and its latency as an icon and "ms"
 * text, and gives one row extra bottom spacing. The ConnectNodeList passed in at construction is
 * only held for callers through getCurConnect. setNodes replaces the whole list and refreshes
 * every row.
 */
package com.dalletec.token.main.adapter

import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvimex.velnoria.api.http.beans.response.ConnectNodeList
import com.valvimex.velnoria.api.http.beans.response.NodeListBean
import app.R
import app.util.LocalizedText

class VpnNodeAdapter(dataList: MutableList<NodeListBean>, curCon: ConnectNodeList) :
    BaseQuickAdapter<NodeListBean, BaseViewHolder>(
        R.layout.main_gw_child, dataList) {

    private val curConnect = curCon

    /**
     * Holds the bottom margin from the first bound row's layout, so recycled rows whose margin was
     * changed to 30 can be put back to the original.
     */
    private var defaultBottomMargin: Int? = null

    override fun convert(helper: BaseViewHolder, item: NodeListBean) {

        val nameView: TextView = helper.itemView.findViewById(R.id.city_gw_name)

        val tvGw = helper.itemView.findViewById<TextView>(R.id.tv)
        val layoutParams = tvGw.layoutParams as ViewGroup.MarginLayoutParams
        val baseMargin = defaultBottomMargin ?: layoutParams.bottomMargin.also { defaultBottomMargin = it }
        // Only the row whose adapter position equals data.size gets 30 px; every other row gets
        // back the cached margin.
        if (helper.adapterPosition == data.size) {
            layoutParams.bottomMargin = 30
        } else {
            layoutParams.bottomMargin = baseMargin
        }
        tvGw.layoutParams = layoutParams
        LocalizedText.setLocalizedText(context, nameView, item.nameEn, item.name, R.id.city_gw_name)
        showDelay(helper, item.netSpeed.toInt())
    }

    /**
     * Clearing first means an empty nodeList leaves an empty list; both paths then redraw every
     * row.
     */
    fun setNodes(nodeList: List<NodeListBean>){
        data.clear()
        if (nodeList.isEmpty()){
            notifyDataSetChanged()
            return
        }
        data.addAll(nodeList)
        notifyDataSetChanged()
    }


    /**
     * Latency buckets: 1–100, 101–500 and 501–1000 show "<n>ms" with their own icon, for example
     * 250 gives "250ms" with range_100_500; 0, negative values and anything above 1000 show the
     * grey icon and the timeout text.
     */
    fun showDelay(holder: BaseViewHolder, delay: Int){
        val timeBuffer = StringBuffer(delay.toString())
        timeBuffer.append("ms")
        if (delay >= 1 && delay <= 100) {
            holder.setImageResource(R.id.city_gw_sign, R.mipmap.sign_three)
            holder.setText(R.id.city_gw_delay_time,timeBuffer)
        } else if (delay in 101..500) {
            holder.setImageResource(
                R.id.city_gw_sign,
                R.mipmap.range_100_500
            )
            holder.setText(R.id.city_gw_delay_time, timeBuffer)
        } else if (delay in 501..1000) {
            holder.setImageResource(
                R.id.city_gw_sign,
                R.mipmap.range_above_500
            )
            holder.setText(R.id.city_gw_delay_time, timeBuffer)
        } else {
            holder.setImageResource(R.id.city_gw_sign, R.mipmap.all_grey)
            holder.setText(R.id.city_gw_delay_time,
                R.string.main_string_net_timeout
            )
        }
    }


    fun getCurConnect():ConnectNodeList{
        return curConnect
    }

}
