/*
 * Binds a list of string pairs to certificate rows.
 */
package com.dalletec.token.setting.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import config.ResourceIds
import model.StringPair

class CertAdapter(dataList: ArrayList<StringPair<String, String>>) :
    BaseQuickAdapter<StringPair<String, String>, BaseViewHolder>(
        ResourceIds.layout.setting_layout_cert_item,
        dataList
    ) {
    /**
     * Each row shows the pair's first value in the title view and its second value in the content
     * view; the rows come from the list given to the constructor.
     */
    override fun convert(helper: BaseViewHolder, item: StringPair<String, String>) {
        helper.setText(ResourceIds.id.tv_title, item.first)
        helper.setText(ResourceIds.id.tv_content, item.second)
    }
}
