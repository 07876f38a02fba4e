/*
 * Shows a user's logged-in devices in a list, lets the user tick entries, and asks the presenter
 * to log the ticked ones off. The user id and ticket arrive as intent extras in initView, then
 * initData asks LogOffDevicePresenter for the device list. The list comes back through
 * showDeviceList and refills deviceList, which the adapter draws. Each row tap flips the agent's
 * isSelected flag and re-evaluates the logoff button. Pressing the button sends the selected agent
 * ids to logoffDevices, and the presenter answers through onLogoffSuccess or onLogoffFailed, which
 * both dismiss the loading dialog.
 */
package com.dalletec.token.login.activities

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.valvimex.velnoria.api.http.beans.response.AgentDeviceBean
import com.valvimex.velnoria.api.http.beans.response.ClientDeviceListRes
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.LogoffDeviceRes
import com.dalletec.token.base.component.BaseMvpActivity
import com.dalletec.token.login.data.LogOffDeviceAdapter
import com.dalletec.token.ui.titile.TitleBar
import dialog.ButtonListener
import dialog.ButtonMode
import dialog.ConfirmDialog
import dialog.ConfirmDialogBuilder
import dialog.DialogStyle
import dialog.LoadingDialog
import app.util.LocalizedText
import app.renvotec.presenter.LogOffDevicePresenter
import app.renvotec.presenter.LogoffCallbackView
import app.renvotec.presenter.StubDestroyableFour
import res.R
import app.vpn.util.ServerErrorCodeUtils
import titlebar.TitleBarListener
import toast.ToastUtil
import bus.EventTracker

/**
 * Registered with ARouter under this path, so other screens open it by path rather than by class.
 */
@Route(path = "/login/logOffDevice")
class LogOffDeviceActivity : BaseMvpActivity<LogOffDevicePresenter>(), LogoffCallbackView {
    private val logTag = "LogOffDeviceActivity"
    /**
     * Read from the "logoffUserId" extra; when it is null, initData never requests the device list
     * and the screen stays empty.
     */
    private var userId: String? = null
    /**
     * Created lazily by showLoading2 and reused for every later logoff request.
     */
    private var loadingDialog: LoadingDialog? = null//加载对话框
    /**
     * Passed as-is, possibly null, to logoffDevices as the credential for the logoff call.
     */
    private var userTicket: String? = null//登录的唯一凭证

    private lateinit var logOffDeviceAdapter: LogOffDeviceAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_log_off_device
    }

    override fun initView() {
        // 获取传入的用户ID
        userId = intent.getStringExtra("logoffUserId")
        userTicket = intent.getStringExtra("userTic")
        // 登录凭证不写入日志
        Log.d(logTag, "initView: ======获取的userId=" + userId+",userTicket="+(if (userTicket == null) "null" else "***"))
        // 初始化RecyclerView
        logOffDeviceAdapter = LogOffDeviceAdapter(deviceList)
        val logOffRecycler: RecyclerView = findViewById(R.id.log_off_device_recy)
        logOffRecycler.adapter = logOffDeviceAdapter
        /**设备列表item的点击事件*/
        logOffDeviceAdapter.setOnItemClickListener { _, _, position ->
            val selectedAgent = deviceList[position].agent
            // Selection state lives on the agent bean itself, so getSelectedDevices and the logoff
            // button read it straight from deviceList.
            selectedAgent.isSelected = !selectedAgent.isSelected
            logOffDeviceAdapter.notifyItemChanged(position)
            updateLogoffButton()
        }
        // Runs once before any data arrives, so the button starts disabled with the unclickable
        // background.
        updateLogoffButton()
        setupLogoffButton()
    }

    override fun createPresenter(): LogOffDevicePresenter {
        return LogOffDevicePresenter(this, StubDestroyableFour())
    }

    override fun initData() {
        // The let block skips the request entirely when no user id was passed in.
        userId?.let { presenter?.loadDeviceList(it) }
    }

    override fun initListener() {
        setupTitleBar()
    }
    private fun setupTitleBar() {
        val titleBar = findViewById<TitleBar>(R.id.logOff_titleBar)
        titleBar.setTitleBarListener(object : TitleBarListener {
            // Back and right clicks both go to the h5login route and finish this screen, so it is
            // not left on the back stack.
            override fun onBackClick() {
                ARouter.getInstance()
                    .build("/login/h5login")  // 跳转到登录页面或相关页面
                    .navigation(this@LogOffDeviceActivity)
                finish()
            }

            override fun onRightClick() {
                ARouter.getInstance()
                    .build("/login/h5login")  // 跳转到登录页面或相关页面
                    .navigation(this@LogOffDeviceActivity)
                finish()
            }
        })
    }

    private fun setupLogoffButton() {
        findViewById<Button>(R.id.logoff_device).setOnClickListener {
            // The loading dialog stays up until one of the presenter callbacks dismisses it.
            showLoading2()
            val logoutList = mutableListOf<String>()
            for (item in deviceList) {
                val agentDevice = item
                val agent = agentDevice.agent
                // Only agents whose isSelected flag is set contribute their agentId.
                if (agent != null && agent.isSelected) {
                    logoutList.add(agent.agentId)
                }
            }

            if (logoutList.size > 0) {  // 表示有选中的设备需要进行注销操作
                Log.d(
                    logTag, "onclickLogoutListener: =========当前的logoutList的" +
                            "大小为=" + logoutList.size
                )
                presenter?.logoffDevices(userTicket, logoutList)
            }
        }
    }

    /**修改注销设备按钮的样式系列方法
     * 1、update: 外观
     * 2、get：获取选中设备
     *  */
    private fun updateLogoffButton() {
        // Example: the first tick enables the button and sets the clickable background. A second
        // tick returns early because the button is already enabled. Unticking the last device
        // disables it again.
        if (getSelectedDevices().size > 0) {
            if (findViewById<Button>(R.id.logoff_device).isEnabled) {
                // 按钮已经处于可用状态，无需更改
                return
            }
            findViewById<Button>(R.id.logoff_device).isEnabled = true
            findViewById<Button>(R.id.logoff_device).setBackgroundResource(R.drawable.drawable_click)
        } else {
            findViewById<Button>(R.id.logoff_device).isEnabled = false
            findViewById<Button>(R.id.logoff_device).setBackgroundResource(R.drawable.drawable_unclick)
        }
    }

    /**获取选中的设备集合*/
    private fun getSelectedDevices(): List<AgentDeviceBean> {
        // Builds a fresh list on each call by scanning every entry of deviceList, so the result
        // always matches the current tick state.
        val selectedDevices = mutableListOf<AgentDeviceBean>()
        for (agentDevice in deviceList) {
            if (agentDevice.agent.isSelected){
                selectedDevices.add(agentDevice)
            }
        }
        Log.d(logTag, "getDataSelect: =====打印选中的list集合的数据="+selectedDevices.size)
        return selectedDevices
    }

    private fun showLoading2() {
        if (loadingDialog == null) {
            val tips = resources.getString(R.string.login_main_string_login)
            loadingDialog = LoadingDialog(this, tips, R.anim.login_loading)
        }
        loadingDialog?.show()
    }

    private fun showErrorDialog(errorMsg: String, context: Context) {
        val builder = ConfirmDialogBuilder(context)
        builder.setTitle(context.getString(R.string.login_string_logoff_error))
            .setContent(errorMsg)
            .setButtonMode(ButtonMode.POSITIVE)
            .setStyle(DialogStyle.ERROR)
            .setPositiveText(context.getString(R.string.ui_string_determine))
            .setButtonListener(object : ButtonListener {

            // Confirming the error leaves this screen for the h5login route, the same path the
            // title bar buttons take.
            override fun onPositive(dialog: ConfirmDialog) {
                dialog.dismiss()
                ARouter.getInstance().build("/login/h5login").navigation(this@LogOffDeviceActivity)
                finish()
            }

            override fun onNegative(dialog: ConfirmDialog) {
                dialog.dismiss()
            }
        }).getDialog().show()
    }

    private var deviceList: MutableList<AgentDeviceBean> = ArrayList()
    /**
     * Only dismisses the loading dialog and records the "continueLogin" event; it does not
     * navigate or refresh the list.
     */
    override fun onLogoffSuccess(result: DataResponse<LogoffDeviceRes>) {
        loadingDialog?.dismiss()
        EventTracker.getInstance().trackEvent("continueLogin")
        Log.d(logTag, "clickLogoffSuc: ==注销设备成功===")
    }

    override fun onLogoffFailed(code: String?, locale: String?, error: String?) {
        loadingDialog?.dismiss()
        val errorMsg = ServerErrorCodeUtils.getErrorMessageByCode(LocalizedText.getLanguage(this), code, error)
        Log.d(logTag, "clickLogoffFailed: ============注销登录时后端返回的错误信息为=$errorMsg")
        // TextUtils.isEmpty treats null as empty, so the else branch only runs with a non-null,
        // non-empty message.
        if (TextUtils.isEmpty(errorMsg)) {
            showErrorDialog(getString(R.string.login_string_logoff_errorMsg), this)
        } else {
            showErrorDialog(errorMsg!!, this)
        }
    }

    override fun onDeviceListFailed(code: String?, locale: String?, error: String?) {
        // 错误信息转化为友好提示
        ToastUtil.show(
            ServerErrorCodeUtils.getErrorMessageByCode(
                LocalizedText.getLanguage(this),
                code,
                error
            ).takeIf { !it.isNullOrBlank() } ?: "不存在！"
        )
    }

    override fun showDeviceList(countList: List<AgentDeviceBean>?, resInfo: ClientDeviceListRes?) {
        // 实现显示设备列表逻辑
        /**将当前获取的设备列表（countList）中的数据copy到当前类的容器List中 */
        Log.d(logTag, "setLogoutList: ===将新的数据赋值给当前==")
        // The list is cleared first, so a null or empty result leaves the screen with no devices.
        deviceList.clear()
        if (countList != null && countList.isNotEmpty()) {
            deviceList.addAll(countList)
            // The layout manager is set each time a non-empty list arrives, before the adapter is
            // told its data changed.
            findViewById<RecyclerView>(R.id.log_off_device_recy).layoutManager = LinearLayoutManager(this)
            logOffDeviceAdapter.notifyDataSetChanged()

            if (!TextUtils.isEmpty(resInfo?.loginPolicy?.loginMobileTotal?.toString())) {
                val remain = deviceList.size - resInfo?.loginPolicy?.loginMobileTotal!!.toInt()
            }
            val totalDevice = findViewById<TextView>(R.id.total_device)
            if (resInfo?.loginPolicy?.loginAgentTotal != null) totalDevice?.let {
                val totalInfo =
                    String.format(
                        resources.getString(R.string.login_logoff_tips),
                        resInfo?.loginPolicy?.loginAgentTotal,
                        deviceList.size - resInfo?.loginPolicy?.loginAgentTotal!!.toInt() + 1
                    )
                it.text = totalInfo
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy and removes this activity from EventTracker.
        EventTracker.getInstance().unregister(this)
    }
    override fun showError(throwable: Exception) {
        // 错误处理逻辑
    }

}
