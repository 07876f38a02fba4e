/*
 * Full-screen popup that lists VPN transport protocol options in a RecyclerView. Construction
 * inflates the list layout and binds ChooseModeAdapter to the shared modeList. selectMode replaces
 * that list's contents and marks the entry matching the last used protocol. Tapping a row clears
 * every flag, marks the tapped one, reports it with its position to the listener, and dismisses.
 * Rows show the TCP label when transport_proto equals tcp's enum name, and the UDP label
 * otherwise.
 */
package com.dalletec.token.main.popupwindow

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvimex.velnoria.api.http.beans.response.ProtocolConfBean
import app.vpn.ui.VpnNodePopup
import app.config3.AppResources
import com.dalletec.token.main.bean.VpnConstantEnum

class ChooseVpnMode(
    private val context: Context,
    vpnPointChooseListener: VpnPointChooseListener
) :
    PopupWindow() {
    private var listener: VpnPointChooseListener? = null
    /**
     * The adapter is built on this same list object, so its contents must be changed in place, as
     * selectMode does with clear and addAll, for the rows to follow.
     */
    var modeList: ArrayList<ProtocolConfBean> = ArrayList()

    private lateinit var modeAdapter: ChooseModeAdapter
    private val logTag: String = VpnNodePopup::class.java.getSimpleName()

    init {
        setupView(vpnPointChooseListener)
    }


    private fun setupView(vpnPointChooseListener: VpnPointChooseListener?) {
        listener = vpnPointChooseListener
        val contentView =
            LayoutInflater.from(context).inflate(AppResources.LayoutRes.main_pop_list, null)

        this.contentView = contentView
        setBackgroundDrawable(null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        val rv = contentView.findViewById<RecyclerView>(AppResources.IdRes.rv)
        rv.setLayoutManager(LinearLayoutManager(context))
        modeAdapter = ChooseModeAdapter(modeList)
        rv.setAdapter(modeAdapter)
        modeAdapter.setOnItemClickListener { _, _, i ->
            for (vpnGate in modeList) {
                vpnGate.isSelected = false
            }
            val bean: ProtocolConfBean = modeList[i]
            if (bean != null) {
                bean.isSelected = true
                listener?.onPointChosen(bean, i)
            }
            // Refreshes the rows before dismissing, so they match the new flags if the popup is
            // shown again.
            modeAdapter.notifyDataSetChanged()
            dismiss()
        }
        // A tap on the root view outside the list rows dismisses the popup.
        contentView.setOnClickListener { view: View? -> dismiss() }
        isOutsideTouchable = true
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectMode(mModeDataList: List<ProtocolConfBean>, lastSelect: String?) {
        modeList.clear()
        modeList.addAll(mModeDataList)
        for (bean in modeList) {
            bean.isSelected = false
            // If lastSelect matches no entry, no row is selected; entries sharing that protocol
            // are all marked.
            if (bean.transport_proto.equals(lastSelect)) {
                bean.isSelected = true
            }
        }
        modeAdapter.notifyDataSetChanged()
    }

    class ChooseModeAdapter : BaseQuickAdapter<ProtocolConfBean, BaseViewHolder> {
        private val tag: String = "ChooseVpnGatePop"

        constructor(dataList: ArrayList<ProtocolConfBean>) : super(
            AppResources.LayoutRes.main_vpn_point_item,
            dataList
        )

        override fun convert(holder: BaseViewHolder, item: ProtocolConfBean) {
            val metaData = item
            // Only the last row sets a bottom margin of 30 on its text view, and
            // MarginLayoutParams takes that value in raw pixels.
            if (holder.adapterPosition == data.size - 1) {
                val mMcTextView = holder.itemView.findViewById<TextView>(AppResources.IdRes.tv)
                val lp = mMcTextView.layoutParams as ViewGroup.MarginLayoutParams
                lp.bottomMargin = 30
                mMcTextView.layoutParams = lp
            }
            val idRes = AppResources.IdRes.tv
            // Any value not equal to "tcp" gets the UDP label, e.g. "tcp" gives the TCP text and
            // "udp" gives the UDP text.
            if (metaData.transport_proto.equals(VpnConstantEnum.tcp.name)) {
                holder.setText(idRes, context.getString(AppResources.StringRes.main_string_mode_tcp_text))
            } else {
                holder.setText(idRes,  context.getString(AppResources.StringRes.main_string_mode_udp_text))
            }
            // Selected rows get the accent text color and show the iv view. Other rows get the
            // dark color and hide it, so a reused holder is reset either way.
            if (metaData.isSelected) {
                holder.setTextColor(idRes, Color.parseColor("#5682F7"))
                holder.setVisible(AppResources.IdRes.iv, true)
            } else {
                holder.setTextColor(idRes, Color.parseColor("#1D2129"))
                holder.setVisible(AppResources.IdRes.iv, false)
            }
        }
    }

    /**
     * Called from the row click handler with the chosen bean and its list position, after the
     * bean's isSelected flag has been set.
     */
    interface VpnPointChooseListener {
        fun onPointChosen(bean: ProtocolConfBean, position: Int)
    }
}
