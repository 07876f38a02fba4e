/*
 * Binds each Account to a row showing its userName, and colours the row blue with a visible icon
 * when it matches the chooser's current choice.
 */
package com.dalletec.token.component.replaceaccount.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalletec.velnoria.storage.database.entity.Account

import java.util.ArrayList

import replaceaccount.R
import chooser.AccountChooser

class AccountAdapter(dataList: ArrayList<Account>, val chooser: AccountChooser) :
    BaseQuickAdapter<Account, BaseViewHolder>
        (R.layout.re_account_item, dataList) {


    public override fun convert(helper: BaseViewHolder, item: Account) {
        helper.setText(R.id.tv, item.userName)
        // The match is by userName, so rows sharing a name all highlight, and the chooser is asked
        // on each bind.
        if (item.userName == chooser.choose()?.userName) {
            helper.setTextColor(R.id.tv, Color.parseColor("#2179FC"))
            helper.setVisible(R.id.iv, true)
        } else {
            helper.setTextColor(R.id.tv, Color.parseColor("#373538"))
            helper.setVisible(R.id.iv, false)
        }
    }
}
