package com.dalletec.token.main.activity

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.valvimex.velnoria.main.config.ServiceConfig
import com.dalletec.token.base.component.BaseMvpActivity
import com.dalletec.token.ui.titile.TitleBar
import app.common.LogLevels
import dialog.LoadingDialog
import mvp.FeedbackModel
import app.mvp3.FeedbackPresenter
import app.mvp3.ResultView
import resources.R
import titlebar.TitleBarListener
import toast.ToastUtil
import app.util.NetworkUtils

/**
 * Description : 用户反馈页面
 */
@Route(path = "/main/feedBackActivity")
class FeedBackActivity : BaseMvpActivity<FeedbackPresenter>(), ResultView {

    var textLength: Int = 0
    private val tag = "FeedBackActivity"
    private var loadingDialog: LoadingDialog? = null

    var feedbackContent: String = ""
    override fun createPresenter(): FeedbackPresenter? {
        return FeedbackPresenter(this, FeedbackModel())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feed_back
    }

    override fun initListener() {
        findViewById<TitleBar>(R.id.feed_back_titlebar).setTitleBarListener(
            object : TitleBarListener {
                override fun onBackClick() {
                    finish()
                }

                override fun onRightClick() {
                }
            }
        )

        findViewById<EditText>(R.id.et_feedback_content).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    val content = editable.toString()
                    textLength = content.length
                    // Any non-empty text enables submit, including whitespace only. The click
                    // handler trims, so such input is then rejected by submitFeedback.
                    if (textLength > 0 && !TextUtils.isEmpty(content)) {
                        findViewById<Button>(R.id.bt_submit).isEnabled = true
                        findViewById<Button>(R.id.bt_submit).setBackgroundResource(R.drawable.drawable_click)
                    } else {
                        findViewById<Button>(R.id.bt_submit).isEnabled = false
                        findViewById<Button>(R.id.bt_submit).setBackgroundResource(R.drawable.drawable_unclick)
                    }
                    // The counter reads e.g. "57/200". At 200 or more, every further edit shows
                    // the warning again.
                    findViewById<TextView>(R.id.tv_decripe).setText("${textLength}/200")
                    if (textLength >= 200) {
                        ToastUtil.showWarning(getString(R.string.main_string_unbind_edit))
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


                }
            }
        )

        findViewById<Button>(R.id.bt_submit).setOnClickListener {
            val etFeedContent = findViewById<EditText>(R.id.et_feedback_content).text
            val feedContent = etFeedContent.trim().toString()
            submitFeedback(feedContent)
        }
    }

    /**
     * Empty input is rejected before the network check, so neither case shows the loading dialog
     * or reaches the presenter.
     */
    fun submitFeedback(feedContent: String) {
        // 提交用户反馈
        if (TextUtils.isEmpty(feedContent)) {
            val feedbackMes = getString(R.string.main_string_feedback_content_null)
            ToastUtil.showError(feedbackMes)
            return
        }

        // Offline submissions stop here, so the policy id is not saved and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(presenter.view.get() as Context)) {
            val feedbackMes = getString(R.string.main_string_feedback_network_not)
            ToastUtil.showError(feedbackMes)
            return
        }

        // The policy id is stored before sendFeedback is called. A "-1030" result is reported with
        // its own message in showFailure.
        ServiceConfig.saveFeedBackPolicyId("31")
        // This must be set before updateVpnLevel, which reads this field rather than the
        // parameter.
        feedbackContent = feedContent
        updateVpnLevel()
        showLoading3()
        presenterOrNull()?.sendFeedback(feedContent)
    }

    /**
     * Acts only when the text exactly equals one of the LogLevels constants. The request still
     * carries the original feedContent, even when unknown is replaced here.
     */
    fun updateVpnLevel() {
        // 如果用户提交未知行为，提交提交内容替换为INFO信息
        if (feedbackContent == LogLevels.unknown) feedbackContent = LogLevels.info
        if (feedbackContent == LogLevels.trace || feedbackContent == LogLevels.info || feedbackContent == LogLevels.debug
            || feedbackContent == LogLevels.error || feedbackContent == LogLevels.warn
        ) {

            // Stores the segment after the first colon, e.g. "a:b" gives "b".
            ServiceConfig.vpnLevelMes = feedbackContent.split(":")[1]
            val vpnLevelMes: String? = ServiceConfig.vpnLevelMes
            Log.d(tag, "ServiceConfig.getVpnLevelMes = $vpnLevelMes")


        }

    }

    override fun showError(error: Exception) {
    }

    /**
     * Only "-1030" gets a specific message. Every other code shows the generic failure toast.
     */
    fun showFailure(error: String) {
        // 提交失败
        if (error == "-1030") {
            val feedbackMes = getString(R.string.main_string_feedback_policyid_null)
            ToastUtil.showError(feedbackMes)
            return
        }

        val feedbackFail: String = getString(R.string.main_string_feedback_fial)
        ToastUtil.showError(feedbackFail)
    }

    fun showSuccess() {
        // 提交成功
        val feedbackSuccess = getString(R.string.main_string_feedback_success)
        ToastUtil.showSuccess(feedbackSuccess)
        finish()
    }

    override fun initData() {

    }

    override fun initView() {

    }

    /**
     * The dialog is created once and reused on later submits.
     */
    fun showLoading3() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(
                this,
                getString(R.string.main_string_feedback_sending),
                R.drawable.login_loading
            )
            loadingDialog!!.setTextSize2(14f)
        }
        loadingDialog?.show()
    }

    fun disableSubmitButton() {
        findViewById<Button>(R.id.bt_submit).isEnabled = false
        findViewById<Button>(R.id.bt_submit).setBackgroundResource(R.drawable.drawable_unclick)
    }

    fun enableSubmitButton() {
        findViewById<Button>(R.id.bt_submit).isEnabled = true
        findViewById<Button>(R.id.bt_submit).setBackgroundResource(R.drawable.drawable_click)
    }

    override fun onResult(type: String, resultCode: String) {
        // The dialog is dismissed for every result. Any type other than LogLevels.success is
        // handled as a failure.
        loadingDialog?.dismiss()
        if (type == LogLevels.success) showSuccess() else {
            showFailure(resultCode)
        }
    }
}
