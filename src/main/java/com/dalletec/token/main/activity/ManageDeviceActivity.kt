/*
 * Lists the current account's registered devices and lets the user log one off or unbind it. Every
 * refresh path shows the loading dialog and asks the presenter to query devices by user name: the
 * title bar's right button, the error layout's refresh button, a "refreshDevice" bus event, the
 * auto-refresh hook and a successful logoff. The presenter answers through onDeviceListLoaded or
 * onDeviceListFailed, which switch between the ok and error layouts; loaded entries are rebuilt so
 * the current device comes first. A logoff stores the chosen agent id in a field, then asks for
 * confirmation before calling the presenter; unbinding routes to a separate screen.
 */
package com.dalletec.token.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config3.AppResources
import app.mvp3.DeviceListView
import app.mvp3.LogOffDevicePresenter
import app.mvp3.WorkbenchModel
import app.util.LocalizedText
import app.util.SpUtils
import app.util.UuidUtils
import app.vpn.util.ServerErrorCodeUtils
import com.valvimex.velnoria.api.http.beans.response.AgentDeviceBean
import com.valvimex.velnoria.api.http.beans.response.ClientDeviceListRes
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.LogoffDeviceRes
import com.valvimex.velnoria.main.businessre.AppSp
import com.dalletec.token.base.component.BaseMvpActivity
import com.dalletec.token.main.adapter.ManageDeviceAdapter
import com.dalletec.token.ui.titile.TitleBar
import com.dalletec.velnoria.storage.database.entity.Account
import com.lihang.ShadowLayout
import dialog.ButtonListener
import dialog.ButtonMode
import dialog.CancelListener
import dialog.ConfirmDialog
import dialog.ConfirmDialogBuilder
import dialog.DialogStyle
import dialog.LoadingDialog
import titlebar.TitleBarListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import bus.EventTracker
import com.alibaba.android.arouter.launcher.ARouter as AppRouter
import toast.ToastUtil

class ManageDeviceActivity : BaseMvpActivity<LogOffDevicePresenter>(), DeviceListView {

    private var userId: String? = null
    private var userTicket: String? = null
    /**
     * Assigned in setupLayout; the unbind listener reads it, so any unbind click must come after
     * setupLayout has run.
     */
    private lateinit var userAccount: Account
    /**
     * Written by onLogoff just before the confirm dialog opens and read by its positive button, so
     * only the most recent logoff click is acted on.
     */
    private lateinit var logOffAgentId: String
    /**
     * Time in milliseconds of the last list response; the starting value 0 makes the first
     * onAutoRefresh call always query.
     */
    private var lastRefreshTime: Long = 0

    private lateinit var manageDeviceAdapter: ManageDeviceAdapter
    /**
     * The adapter keeps this same list instance, so it is changed only in place with clear and
     * addAll and never reassigned.
     */
    private val agentDeviceList = mutableListOf<AgentDeviceBean>()
    private var loadingDialog: LoadingDialog? = null

    private val logTag = "ManageDeviceActivity"

    private val refreshIntervalMillis = 60000

    /**
     * Preference key under which onDeviceListLoaded records whether the policy is strong binding.
     */
    private val strongBindKey = "strongBindOk"

    override fun getLayoutId(): Int {
        return AppResources.LayoutRes.main_manage_device_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 注册主事件总线
        EventTracker.getInstance().register(this)
    }

    override fun initListeners() {
        setupTitleBar()
        setupUnregisterTips()
        setupRefreshButton()
        // Both adapter listeners need manageDeviceAdapter, which setupLayout creates, to exist
        // already.
        setOnLogoffClickListener()
        setOnUnregisterClickListener()
    }

    override fun setupLayout() {
        userId = intent.getStringExtra("logoffUserId")
        // Throws if there is no current account; userId is then replaced by the account's user
        // name, which is what every device query and the current device id use.
        userAccount = AppSp.getCurrentAccount()!!
        userId = userAccount.userName
        userTicket = userAccount.userTicket

        Log.d(logTag, "initView: ======获取的userId=$userId")

        manageDeviceAdapter = ManageDeviceAdapter(agentDeviceList)
        findViewById<RecyclerView>(AppResources.IdRes.mRecycleView).apply {
            adapter = manageDeviceAdapter
        }
        // Flips the selection flag on the tapped row's agent and redraws only that row.
        manageDeviceAdapter.setOnItemClickListener { adapter, _, position ->
            val logoffBean = agentDeviceList[position].agent
            logoffBean.isSelected = !logoffBean.isSelected
            manageDeviceAdapter.notifyItemChanged(position)
        }
    }

    override fun createPresenter(): LogOffDevicePresenter {
        return LogOffDevicePresenter(this, WorkbenchModel())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshManageList(msg: String) {
        // Only the exact string "refreshDevice" triggers a reload; any other String event is
        // ignored.
        if (msg == "refreshDevice") {
            showLoadingDialog()
            userId?.let { presenter?.queryDeviceList(it) }
        }
    }

    private fun setupTitleBar() {
        findViewById<TitleBar>(AppResources.IdRes.mlogOff_titleBar).setTitleBarListener(
            object : TitleBarListener {
                override fun onRightClick() {
                    showLoadingDialog()
                    userId?.let { presenter?.queryDeviceList(it) }
                }

                override fun onLeftClick() {
                    finish()
                }
            }
        )
    }

    private fun setupUnregisterTips() {
        findViewById<ShadowLayout>(AppResources.IdRes.unregister_tips_shadow).setOnClickListener {
            startActivity(Intent(this, MainActivity2::class.java))
        }
    }

    private fun setupRefreshButton() {
        findViewById<View>(AppResources.IdRes.device_error_layout).findViewById<Button>(AppResources.IdRes.device_tv_refresh).setOnClickListener {
            showLoadingDialog()
            userId?.let { presenter?.queryDeviceList(it) }
        }
    }

    /**
     * 自动挂起dialog，超过1分钟，自动刷新一次
     */
    override fun onAutoRefresh() {
        val now = System.currentTimeMillis()
        // Strictly greater than: with the last load at 1,000,000 ms, a call at 1,060,000 does
        // nothing, while one at 1,060,001 reloads.
        if (now - lastRefreshTime > refreshIntervalMillis) {
            showLoadingDialog()
            userId?.let { presenter?.queryDeviceList(it) }
        }
    }

    override fun showError(error: Exception) {
    }

    override fun onDeviceListLoaded(res: ClientDeviceListRes?) {
        // Stamped even when res is null, so a null response also postpones the next automatic
        // refresh.
        lastRefreshTime = System.currentTimeMillis()
        // Cleared before res is checked, so a null response or a missing login policy leaves an
        // empty list on screen.
        agentDeviceList.clear()
        loadingDialog?.dismiss()
        res?.let {
            val loginpolicy = res.loginPolicy
            if (loginpolicy != null) {
                findViewById<LinearLayout>(AppResources.IdRes.device_ok_layout).visibility = View.VISIBLE
                findViewById<View>(AppResources.IdRes.device_error_layout).visibility = View.GONE
                // Only the exact value "1" counts as strong binding; any other value, including
                // null, takes the else branch.
                if (loginpolicy.accountAgentBind == "1") {
                    // 强绑定：记录状态并显示解绑提示
                    SpUtils.getDefaultInstance().putBooleanAsync(strongBindKey, true)
                    findViewById<ShadowLayout>(AppResources.IdRes.unregister_tips_shadow).visibility = View.VISIBLE
                    val buildDeviceList = buildDeviceList(res.agentApplyList, true)
                    agentDeviceList.addAll(buildDeviceList)
                } else {
                    SpUtils.getDefaultInstance().putBooleanAsync(strongBindKey, false)
                    findViewById<ShadowLayout>(AppResources.IdRes.unregister_tips_shadow).visibility = View.GONE
                    val buildDeviceList = buildDeviceList(res.agentApplyList, false)
                    agentDeviceList.addAll(buildDeviceList)
                }
            } else {
                Log.d(logTag, "setLogoutList: ========后端返回的策略类为空，无法判断设备列表的数据===")
            }

        }
        findViewById<RecyclerView>(AppResources.IdRes.mRecycleView).run {
            // A fresh LinearLayoutManager is attached on every load, before the adapter is told
            // all data changed.
            layoutManager = LinearLayoutManager(this@ManageDeviceActivity)
        }
        manageDeviceAdapter.notifyDataSetChanged()
    }

    private fun buildDeviceList(agentLogoutList: MutableList<AgentDeviceBean>?, isStrongBind: Boolean): List<AgentDeviceBean> {
        val devices = mutableListOf<AgentDeviceBean>()
        // The current device id is the user name, "@" and the short form of the device UUID, for
        // example "u1@ab12"; it must match an agent's devuid exactly to be pinned.
        val currentDeviceId = StringBuffer(userId).append("@").append(UuidUtils.toShortId(UuidUtils.getUUID())).toString()
        // A null or empty list from the server yields an empty result.
        agentLogoutList?.takeIf { it.isNotEmpty() }?.let { list ->
            val earliestIndex = findAgentIndex(currentDeviceId, list)

            // 1. 优先添加当前设备（置顶）
            if (earliestIndex != -1) {
                // Removing the match from the server's list keeps the loop below from adding it
                // twice; the current device is kept even when strong binding is off and its userid
                // is empty.
                devices.add(0, list[earliestIndex])
                list.removeAt(earliestIndex)
            }

            for (i in 0 until list.size) {
                val item = list[i]
                val agent = item.agent
                // Strong binding keeps every remaining entry as received.
                if (isStrongBind) {
                    devices.add(item)
                } else {
                    // 2. 非强绑定模式：只添加有用户ID的设备
                    if (!TextUtils.isEmpty(agent?.userid)) {
                        devices.add(item)
                    }
                }
            }
        }
        return devices
    }

    /**
     * 从集合中根据设备ID查找代理的位置，找不到返回-1
     */
    private fun findAgentIndex(curId: String?, agentLogoutList: MutableList<AgentDeviceBean>?): Int {
        var agentIndex = -1
        agentLogoutList?.let {
            if (agentLogoutList.size > 0) {
                for (index in 0 until agentLogoutList.size) {
                    val deviceBean = agentLogoutList[index]
                    // Returns the first match; an entry whose agent is null has a null devuid,
                    // which matches only a null curId.
                    if (deviceBean.agent?.devuid == curId) {
                        agentIndex = index
                        break
                    }
                }
            }
        }
        return agentIndex
    }

    private fun setOnLogoffClickListener() {
        manageDeviceAdapter.setLogoffListener(object : ManageDeviceAdapter.LogoffDeviceListener {
            override fun onLogoff(agentId: String) {
                logOffAgentId = agentId
                // The agent id is substituted into the localized template shown as the dialog's
                // description.
                val message = String.format(resources.getString(AppResources.StringRes.main_string_click_logoff), agentId)
                showLogoffConfirmDialog(message, this@ManageDeviceActivity)
            }
        })
    }

    private fun setOnUnregisterClickListener() {
        manageDeviceAdapter.setUnbindListener(object : ManageDeviceAdapter.UnbindDeviceListener {
            override fun onUnbind(agentId: String, usetId: String, deviuid: String) {
                // The adapter's second argument is sent as "unBindDeviceId" and its third as
                // "unBindDeviuId", together with the agent id and the account's user name.
                AppRouter.getInstance().build("/main/UnRegisterActivity")
                    .withString("unAgentId", agentId)
                    .withString("userName", userAccount.userName)
                    .withString("unBindDeviceId", usetId)
                    .withString("unBindDeviuId", deviuid)
                    .navigation()
            }
        })
    }

    private fun showLogoffConfirmDialog(message: String, context: Context) {
        val dialog = ConfirmDialogBuilder(context)
            .setTitle("")
            .setContent("")
            .setSubtitle(getString(AppResources.StringRes.main_string_apply_un2))
            .setUnregisterDesc(message)
            .setButtonMode(ButtonMode.UNKNOWN)
            .setStyle(DialogStyle.DOUBLESTYLE)
            .setPositiveText(getString(AppResources.StringRes.main_string_sure_tips))
            .setNegativeText(getString(AppResources.StringRes.main_string_no_tips))
            .setButtonListener(object : ButtonListener {
                override fun onPositive(ad: ConfirmDialog) {
                    ad.dismiss()
                    showLoadingDialog()
                    val agentIdList = mutableListOf<String>()
                    // The presenter takes a list, but each logoff from this screen sends exactly
                    // one agent id.
                    agentIdList.add(logOffAgentId)
                    presenter?.logoffDevice(userTicket, agentIdList)
                }

                override fun onNegative(ad: ConfirmDialog) {
                    ad.dismiss()
                }
            }).getDialog()
        dialog.show()
    }

    override fun onLogoffSuccess(data: DataResponse<LogoffDeviceRes>) {
        // 刷新设备列表以反映注销状态
        userId?.let { presenter?.queryDeviceList(it) }
        loadingDialog?.dismiss()
    }

    override fun onLogoffFailed(errorCode: String?, displayMessage: String?, message: String?) {
        loadingDialog?.dismiss()
        val language = LocalizedText.getLanguage(this@ManageDeviceActivity)
        // The message is looked up from the error code and the app language; if it comes back null
        // or blank, a fixed text is shown instead.
        var errorMsg = ServerErrorCodeUtils.getErrorMessageByCode(language, errorCode, message)
        if (!errorMsg.isNullOrBlank()) {
            ToastUtil.show(errorMsg)
        } else {
            ToastUtil.show("注销设备失败！")
        }
    }

    override fun onDeviceListFailed(errorCode: String?, displayMessage: String?, message: String?) {
        loadingDialog?.dismiss()
        // On failure the list is hidden and the error layout, whose refresh button
        // setupRefreshButton wires, is shown instead.
        findViewById<LinearLayout>(AppResources.IdRes.device_ok_layout).visibility = View.GONE
        findViewById<View>(AppResources.IdRes.device_error_layout).visibility = View.VISIBLE
    }

    private fun showApplyTrustDialog(message: String, context: Context) {
        // A dialog that only sets a negative button, and that button dismisses it.
        val dialog = ConfirmDialogBuilder(context)
            .setTitle("")
            .setContent("")
            .setSubtitle(getString(AppResources.StringRes.main_string_apply_trust_res))
            .setUnregisterDesc(message)
            .setNegativeText(getString(AppResources.StringRes.main_string_no_tips))
            .setButtonListener(NegativeDismissListener())
            .getDialog()
        dialog.show()
    }

    private fun showExtendDialog(message: String?, context: Context) {
        // The description comes from a string resource, not from the message argument; cancelling
        // the dialog dismisses it.
        val dialog = ConfirmDialogBuilder(context)
            .setSubtitle(getString(AppResources.StringRes.main_string_extend_title))
            .setUnregisterDesc(getString(AppResources.StringRes.main_string_apply_un))
            .setButtonMode(ButtonMode.UNKNOWN)
            .setStyle(DialogStyle.UNREGISTER)
            .setCancelListener(DismissCancelListener())
            .getDialog()
        dialog.show()
    }

    private fun showLoadingDialog() {
        // Created once and reused by every later call, so overlapping requests share one dialog.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this, getString(AppResources.StringRes.main_string_loading), AppResources.DrawableRes.login_loading)
        }
        loadingDialog?.show()
    }

    /**
     * The positive button does nothing; only the negative button closes the dialog.
     */
    class NegativeDismissListener : ButtonListener {
        override fun onPositive(dialog: ConfirmDialog) {
        }

        override fun onNegative(dialog: ConfirmDialog) {
            dialog.dismiss()
        }
    }

    /**
     * Closes the dialog when it is cancelled.
     */
    class DismissCancelListener : CancelListener {
        override fun onCancel(dialog: ConfirmDialog) {
            dialog.dismiss()
        }

    }
}
