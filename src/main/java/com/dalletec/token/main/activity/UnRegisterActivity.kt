/*
 * Collects a text reason for the device whose id came with the launching intent and submits it
 * through the presenter's bindDevice call. initData reads the agent id, device id and user name
 * extras and shows the device id in the prompt. initView attaches a watcher that enables the
 * commit button only while the reason holds at least one allowed character. Submitting shows a
 * loading dialog. The onBindSuccess and onBindFailed callbacks close it and post "refreshDevice"
 * on the event bus.
 */
package com.dalletec.token.main.activity

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import bus.EventTracker
import com.alibaba.android.arouter.facade.annotation.Route
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.main.businessre.AppSp
import com.dalletec.token.base.component.BaseMvpActivity
import com.dalletec.token.ui.titile.TitleBar
import dialog.LoadingDialog
import app.vpn.util.ServerErrorCodeUtils
import app.util.LocalizedText
import app.mvp3.BindDeviceView
import app.mvp3.BlankPresenterC
import app.mvp3.DeviceBindPresenter
import res.R
import titlebar.TitleBarListener
import toast.ToastUtil

@Route(path = "/main/UnRegisterActivity")
class UnRegisterActivity : BaseMvpActivity<DeviceBindPresenter?>(), BindDeviceView {
    /**
     * Created lazily by showLoading and reused afterwards. It is dismissed when a submit stops for
     * lack of a user name and in both result callbacks.
     */
    private var loadingDialog: LoadingDialog? = null
    var unBindDeviceId: String? = null
    var unAgentId: String? = null
    var userName: String? = null
    private val logTag = "UnRegisterActivity"

    /**
     * Length of the reason after the characters matched by illegalCharRegex are stripped,
     * recomputed on every text change.
     */
    private var contentLength: Int = 0
    /**
     * Matches any character that is not an ASCII letter, an ASCII digit or a CJK ideograph from
     * 4E00 to 9FA5, so spaces and punctuation count as matches too.
     */
    private val illegalCharRegex = "[^a-zA-Z0-9\u4e00-\u9fa5]" // 非法字符正则表达式

    override fun getLayoutId(): Int {
        return R.layout.activity_un_register
    }

    override fun initInjection() {

    }

    override fun createPresenter(): DeviceBindPresenter? {
        return DeviceBindPresenter(this, BlankPresenterC())
    }

    override fun showError(error: Exception) {
    }


    override fun initData() {
        unAgentId = intent.getStringExtra("unAgentId")
        // Read under the key "unBindDeviuId". If the caller uses any other key this stays null,
        // and onCommitClick then returns without submitting.
        unBindDeviceId = intent.getStringExtra("unBindDeviuId")
        userName = intent.getStringExtra("userName")
        findViewById<TextView>(R.id.unregister_tv).text =
            String.format(
                resources.getString(R.string.main_string_click_logoff),
                unBindDeviceId
            )

    }

    override fun initView() {
        initInputWatcher()
        initCommitButton()
        initTitleBar()
    }


    private fun initTitleBar() {
        findViewById<TitleBar>(R.id.unbind_titlebar).setTitleBarListener(object : TitleBarListener {
            override fun onBack() {
                finish()
            }

            override fun onRightClick() {
            }

        })
    }


    private fun initInputWatcher() {
        findViewById<EditText>(R.id.tv_unregister_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // The filtered text only drives the button state and the length warning, and the field
            // keeps what was typed. For example, "ab c!" filters to "abc" with length 3 and
            // enables the button, while "!!!" filters to "" and disables it.
            override fun afterTextChanged(editable: Editable?) {
                val inputText = editable.toString()
                val filteredText =
                    replaceRegex(illegalCharRegex, inputText) // 替换输入框中的非法字符
                contentLength = filteredText.length
                if (contentLength > 0) {
                    if (!TextUtils.isEmpty(filteredText)) {
                        enableCommitButton()
                    } else {
                        disableCommitButton()
                    }
                } else {
                    disableCommitButton()
                }
                // Once 200 or more characters remain after filtering, the warning toast appears
                // again on every further change.
                if (contentLength >= 200) {
                    ToastUtil.showLong(getString(R.string.main_string_unbind_edit))
                }
            }

        })
    }

    /**
     * 替换指定正则表达式匹配的字符
     * regex 正则表达式
     * str 目标字符串
     */
    private fun replaceRegex(regex: String, str: String): String {
        return str.replace(Regex(regex), "")
    }

    private fun initCommitButton() {
        findViewById<Button>(R.id.tv_commit_unregister).setOnClickListener {
            onCommitClick(it)
        }
    }

    /**
     * Returns silently when the trimmed reason is empty or no device id came with the intent, and
     * in neither case is the loading dialog shown.
     */
    fun onCommitClick(v: View?) {
        if (TextUtils.isEmpty(
                findViewById<EditText>(R.id.tv_unregister_content).text.toString().trim()
            )
        ) {
            return
        }
        if (TextUtils.isEmpty(unBindDeviceId)) {
            return
        }
        showLoading()

        // A user name from the intent is used first, then the current account's name. With
        // neither, the loading dialog is closed and nothing is sent.
        val name = if (!userName.isNullOrEmpty()) {
            userName
        } else {
            AppSp.getCurrentAccount()?.userName
        }
        if (name.isNullOrEmpty()) {
            loadingDialog?.dismiss()
            return
        }
        // The raw reason text is sent, not the filtered text that the watcher counts.
        presenter?.bindDevice(
            unAgentId!!,
            name,
            unBindDeviceId!!,
            findViewById<EditText>(R.id.tv_unregister_content).text.toString()
        )
    }

    override fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(
                this,
                getString(R.string.main_string_loading),
                R.anim.login_loading
            )
        }
        loadingDialog?.show()
    }

    private fun disableCommitButton() {
        findViewById<Button>(R.id.tv_commit_unregister).isEnabled = false
        findViewById<Button>(R.id.tv_commit_unregister).setBackgroundResource(R.drawable.drawable_unclick)
    }

    private fun enableCommitButton() {
        findViewById<Button>(R.id.tv_commit_unregister).isEnabled = true
        findViewById<Button>(R.id.tv_commit_unregister).setBackgroundResource(R.drawable.drawable_click)
    }

    /**
     * Disables the button so it cannot be submitted again, posts "refreshDevice", then blocks the
     * calling thread for 200 ms before finishing.
     */
    override fun onBindSuccess(response: DataResponse<Any>) {
        loadingDialog?.dismiss()
        disableCommitButton()
        EventTracker.getInstance().post("refreshDevice")
        Thread.sleep(200)
        finish()
    }

    override fun onBindFailed(code: String?, msg: String?, errorMsg: String?) {
        loadingDialog?.dismiss()
        val language = LocalizedText.getLanguage(this)
        // The message is looked up from the server error code for the current language, with
        // errorMsg passed as well. A null, empty or blank result falls back to a fixed text.
        var erroMsg = ServerErrorCodeUtils.getErrorMessageByCode(language, code, errorMsg)

        if (erroMsg == null || erroMsg.isEmpty() || erroMsg.isBlank()) {
            erroMsg = "解绑设备失败！"
        }
        ToastUtil.showLong(erroMsg)
        // "refreshDevice" is posted on failure as well as on success.
        EventTracker.getInstance().post("refreshDevice")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters this activity from the event bus after the base class teardown.
        EventTracker.getInstance().unregister(this)
    }

}
