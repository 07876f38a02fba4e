/*
 * Shows a full-width list dialog pinned to the bottom of the screen for signing out, and reports
 * the user's choice through LogoutCallback. When FeatureFlags.isEnabled() is true, each account
 * from CaAccountController becomes a row that triggers onAccountLogout for that account. With two
 * or more accounts, a footer row also triggers onLogout. Otherwise the list is empty and a single
 * footer row triggers onLogout. Every row and the cancel button dismiss the dialog, and any
 * callback runs before dismiss.
 */
package com.dalletec.token.setting.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvimex.velnoria.main.controller.CaAccountController
import com.dalletec.velnoria.storage.database.entity.Account
import app.feature.FeatureFlags
import setting.R

class LogoutDialog(
    context: Context,
    val callback: LogoutCallback
) : Dialog(context, R.style.CustomDialog) {

    //登出回调接口
    interface LogoutCallback {
        /**
         * onAccountLogout receives the Account at the clicked row's position; onLogout is called
         * by both footer variants.
         */
        fun onAccountLogout(account: Account)
        fun onLogout()
    }

    //账户 选项适配器
    inner class LogoutAdapter(dataList: ArrayList<Account>) : BaseQuickAdapter<Account, BaseViewHolder>(
        R.layout.setting_logout_item,
        dataList
    ) {

        override fun convert(helper: BaseViewHolder, item: Account) {
            helper.setText(
                R.id.tv_account_name, String.format(
                    "%s",
                    context.getString(
                        R.string.setting_logout_account,
                        item.userName
                    )
                )
            )
            // The divider is shown only when the adapter holds at least two accounts; for example,
            // data.size 1 hides it and 2 shows it on every row.
            helper.setVisible(R.id.view, data.size >= 2)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_dialog_logout)
        // Gravity and size are set after setContentView, so the window sits at the bottom edge,
        // spans the screen width and wraps its content height.
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        if (FeatureFlags.isEnabled()) {
            findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)

            // The accounts are copied into a new ArrayList, and this same list object is passed to
            // onAccountItemClick, so the clicked position is read against the list the adapter
            // displays.
            val accountList = ArrayList(CaAccountController.instance!!.getSdkAllAccount())
            val adapter = LogoutAdapter(accountList)
            findViewById<RecyclerView>(R.id.rv).adapter = adapter

            // The all-accounts footer appears only for two or more accounts; with exactly one
            // account, only its own row is offered.
            if (accountList.size >= 2) {
                val footerView =
                    LayoutInflater.from(context)
                        .inflate(R.layout.setting_logout_item, findViewById<RecyclerView>(R.id.rv), false)
                (footerView.findViewById<TextView>(R.id.tv_account_name)).text =
                    context.resources.getString(R.string.setting_logout_all_account)
                adapter.addFooterView(footerView)

                footerView.setOnClickListener {
                    onFooterClick(it)
                }
            }
            adapter.setOnItemClickListener { instance, view, position ->
                onAccountItemClick(accountList, instance, view, position)
            }
        } else {
            findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)

            // This list stays empty, so the footer inflated below is the only selectable row in
            // this branch.
            val accountList = ArrayList<Account>()
            val adapter = LogoutAdapter(accountList)
            findViewById<RecyclerView>(R.id.rv).adapter = adapter

            val footerView =
                LayoutInflater.from(context).inflate(R.layout.setting_logout_item, findViewById<RecyclerView>(R.id.rv), false)
            (footerView.findViewById<TextView>(R.id.tv_account_name)).text =
                context.resources.getString(R.string.setting_logout)
            adapter.addFooterView(footerView)
            footerView.setOnClickListener {
                onLogoutClick(it)
            }
        }

        //取消按钮
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            onCancelClick(it)
        }
    }

    fun onAccountItemClick(
        accountList: ArrayList<Account>,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The callback runs before dismiss, so the receiver is notified of the chosen account as
        // the dialog closes.
        val item = accountList[position]
        callback.onAccountLogout(item)
        dismiss()
    }

    fun onCancelClick(view: View) {
        dismiss()
    }

    /**
     * Used by the footer when the feature flag is off; it notifies onLogout, then closes the
     * dialog.
     */
    fun onLogoutClick(view: View) {
        callback.onLogout()
        dismiss()
    }

    /**
     * Used by the all-accounts footer; it behaves like onLogoutClick, calling onLogout and then
     * dismiss.
     */
    fun onFooterClick(view: View) {
        callback.onLogout()
        dismiss()
    }
}
