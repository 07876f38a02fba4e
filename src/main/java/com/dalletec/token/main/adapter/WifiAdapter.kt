/*
 * Binds Wi-Fi access rows: it shows each name, shows the check icon only on selected entries, and
 * gives one row extra bottom spacing. The original bottom margin is kept in the TextView's tag so
 * that recycled rows can get it back.
 */
package com.dalletec.token.main.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvimex.velnoria.main.bean.WifiAccessBean
import app.R

class WifiAdapter(dataList: MutableList<WifiAccessBean>) :
    BaseQuickAdapter<WifiAccessBean, BaseViewHolder>(
        R.layout.main_wifi_list_item, dataList) {

    val tag = "ChooseWifiAdapter"

    override fun convert(helper: BaseViewHolder, item: WifiAccessBean) {

        val tv_gw = helper.itemView.findViewById<TextView>(R.id.tv)
        val layoutParams = tv_gw.getLayoutParams() as ViewGroup.MarginLayoutParams
        // The first bind of each view saves its layout margin in the tag; later binds read it
        // back, since the margin may have been set to 30.
        if (tv_gw.tag == null) tv_gw.tag = layoutParams.bottomMargin
        if (helper.adapterPosition == data.size) {
            layoutParams.bottomMargin = 30
        } else {
            layoutParams.bottomMargin = tv_gw.tag as Int
        }
        tv_gw.setLayoutParams(layoutParams)
        helper.setText(R.id.tv,item.name)
        // Selected rows show the icon; unselected rows hide it and set the name colour to #1D2129.
        if (item.isSelected){
            helper.setVisible(R.id.iv,true)
        }else{
            helper.setTextColor(R.id.tv,Color.parseColor("#1D2129"))
            helper.setVisible(R.id.iv,false)
        }
    }

}
