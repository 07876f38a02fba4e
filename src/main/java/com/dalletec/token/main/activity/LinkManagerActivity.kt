/*
 * Lists the feedback link entries from the locally stored app config and lets the user copy an
 * entry's value to the clipboard. initView creates the adapter over feedbackList, and initData
 * fills that same list from ServiceConfig.localConfig through loadFeedbacks, then switches between
 * the list and an empty-state layout. Because the adapter holds the list reference, loadFeedbacks
 * refills the list in place instead of replacing it.
 */
package com.dalletec.token.main.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.valvimex.velnoria.api.http.beans.response.AppConfig
import com.valvimex.velnoria.api.http.beans.response.Feedback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.dalletec.token.base.component.BaseMvpActivity
import com.dalletec.token.main.adapter.LinkManagerAdapter
import com.dalletec.token.ui.titile.TitleBar
import app.mvp3.SecondaryView
import app.mvp3.ShareLogModel
import app.mvp3.ViewModelPresenterA
import resources.R
import titlebar.TitleBarListener
import toast.ToastUtil
import app.util.LocalizedText

@Route(path = "/main/linkManagerActivity")
class LinkManagerActivity : BaseMvpActivity<ViewModelPresenterA?>(), SecondaryView {
    /**
     * Assigned in initView; initData calls notifyDataSetChanged on it, so initView must run first
     * or the lateinit access throws.
     */
    private lateinit var mAdapter: LinkManagerAdapter


    private val tag = "LinkManagerActivity"
    override fun createPresenter(): ViewModelPresenterA? {
        return ViewModelPresenterA(this, ShareLogModel())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_link_manager
    }

    override fun initListener() {
        // 返回键
        findViewById<TitleBar>(R.id.link_manager_titlebar).setTitleBarListener(
            object : TitleBarListener {
                override fun onBackClick() {
                    finish()
                }

                override fun onRightClick() {

                }
            }

        )
    }

    /**
     * If the config or its feedback list is null, feedbackList stays empty and the empty-state
     * layout is shown.
     */
    override fun initData() {
        // 获取本地持久化存储配置
        var localConfig: AppConfig? = ServiceConfig.localConfig
        localConfig?.let {
            it.feedback?.let {
                // 将feedback信息赋予链接列表
                loadFeedbacks(it)
            }
        }

        // 处理未获取到信息的页面显示
        if (feedbackList.size == 0) {
            findViewById<RecyclerView>(R.id.rc_view).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_layout).visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.rc_view).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_layout).visibility = View.GONE
            //刷新列表的方法
            mAdapter.notifyDataSetChanged()
        }

    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rc_view).layoutManager = LinearLayoutManager(this)
        mAdapter = LinkManagerAdapter(feedbackList)


        mAdapter.setOnClickCopyListener(object : LinkManagerAdapter.OnClickCopyListener {

            // Copies the entry's current value, which may already have been swapped for its
            // English text; a null value copies nothing.
            override fun onItemCopy(position: Int, item: Feedback) {
                var copyVal: String? = item.value
                copyVal?.let {
                    copyToClipboard(
                        it
                    )
                }
            }

        })

        findViewById<RecyclerView>(R.id.rc_view).adapter = mAdapter

    }

    /**
     * Puts the text on the clipboard as plain text labelled "copy" and shows a success toast only
     * when a primary clip can be read back.
     */
    fun copyToClipboard(content: String){
        var cm: ClipboardManager =
            getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

        // 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
        var clipData: ClipData = ClipData.newPlainText("copy", content)

        // 把数据集设置（复制）到剪贴板
        cm.setPrimaryClip(clipData)

        // 后台复制成功
        if (cm.hasPrimaryClip()) {
            var primaryClip: ClipData? = cm.primaryClip
            if (primaryClip != null) {
                val clipBoardMes = getString(identity.R.string.identity_string_clip_board)
                ToastUtil.showSuccess(clipBoardMes)
            }
        }
    }

    /**
     * The same instance is handed to the adapter, so it must be changed in place, never
     * reassigned.
     */
    private var feedbackList: MutableList<Feedback> = ArrayList()

    /**
     * Clears the list before adding, so repeated calls do not stack duplicates.
     */
    fun loadFeedbacks(feedbacks:List<Feedback>){
        feedbackList.clear()
        val language: String = LocalizedText.getLanguage(this)
        for (feedback: Feedback in feedbacks) {
            Log.d(tag, "开始")
            // For any language other than "zh" (case ignored), non-empty English fields replace
            // value and name; for example, valueEn "Email" overwrites value.
            if (!language.equals("zh", true)) {
                if (!TextUtils.isEmpty(feedback.valueEn))
                    // This changes the Feedback objects taken from the config itself, not copies
                    // of them.
                    feedback.value = feedback.valueEn
                if (!TextUtils.isEmpty(feedback.nameEn)) feedback.name = feedback.nameEn
            }
            feedbackList.add(feedback)
        }
    }

    override fun showError(error: Exception) {

    }
}
