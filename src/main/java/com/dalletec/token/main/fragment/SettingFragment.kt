/*
 * Runs the settings tab. It wires clicks on the account area, logout, safety, internal config,
 * cache, about, device management, login, device tag and log entries to screen navigation, dialogs
 * or SettingPresenter calls. The presenter does the cache, log upload and account work and reports
 * back through the MessageView callbacks, which drive a loading dialog and the cache-size label.
 * Each onResume reapplies bar colours on non-pad devices, refreshes the account block and cache
 * size, then lets onReady decide whether to show the device tag.
 */
package com.dalletec.token.main.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.config.ServiceConfig
import com.dalletec.token.R
import com.dalletec.token.main.activity.ManageDeviceActivity
import com.dalletec.token.main.activity.SafetyActivity
import com.dalletec.token.main.activity.SettingAboutActivity
import com.dalletec.token.main.activity.SettingInnerConfigActivity
import com.dalletec.token.main.bean.NavTab
import com.dalletec.token.setting.dialog.LogoutDialog
import com.dalletec.token.ui.widget.SettingItemView
import com.dalletec.velnoria.storage.database.entity.Account
import app.mvp3.MessageView
import app.mvp3.SettingPresenter
import app.mvp3.BlankPresenterF
import app.model.AccountChangeEvent
import app.util.NetworkUtils
import appinfo.PackageUtils
import prefs.SharedPrefsHelper
import toast.ToastUtil
import app.util.UuidUtils
import core.AppContext
import app.feature.FeatureFlags
import dialog.ButtonListener
import dialog.ButtonMode
import dialog.ConfirmDialogBuilder
import dialog.DialogStyle
import dialog.LoadingDialog
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import com.gyf.immersionbar.ImmersionBar
import com.jakewharton.rxbinding4.view.clicks

/**
 * A pager page that also acts as the presenter's MessageView, so presenter results arrive through
 * the overridden show and hide methods below.
 */
class SettingFragment : BasePagerFragment<SettingPresenter>(), MessageView {
    private val TAG = "SettingFragment"
    /**
     * This is a window in milliseconds compared against System.currentTimeMillis differences, and
     * only the log item uses it; the other debounced views use throttleFirst instead.
     */
    private val CLICK_INTERVAL = 1000 // 防抖时间间隔
    /**
     * Starting at 0 means the first log click always passes the interval check.
     */
    private var lastClickTime: Long = 0
    /**
     * Each showLoading replaces this reference, so hideLoading and showError dismiss only the most
     * recently created dialog.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * This is true only when the running package name is exactly "com.dalletec.token".
     */
    private val isMainApp: Boolean =
        "com.dalletec.token" == PackageUtils.getPackageName(AppContext.context)

    /**
     * 初始化View和设置监听器
     */
    override fun initListeners() {
        // If the fragment has no view when this runs, no listener is wired at all.
        view?.let { root ->

            if (FeatureFlags.isLogin()) {
                // throttleFirst passes the first click and drops further clicks within one second;
                // the empty error consumer stops an error from reaching RxJava's global handler.
                root.findViewById<ConstraintLayout>(R.id.account_info_container).clicks()
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(
                        { ARouter.getInstance().build("/setting/account").navigation() },
                        { }
                    )
                // The arrow is shown only in the branch where the account row gets a click
                // handler.
                root.findViewById<AppCompatImageView>(R.id.iv_more_account).visibility = View.VISIBLE
            }else{
                root.findViewById<AppCompatImageView>(R.id.iv_more_account).visibility = View.GONE
            }


            // 登出按钮
            root.findViewById<TextView>(R.id.tv_logout).clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(
                    {
                        // If the reference no longer holds an activity, the logout dialog is
                        // simply not shown.
                        val activity = activityProvider.activityReference().get()
                        if (activity != null) {
                            LogoutDialog(activity, logoutListener).show()
                        }
                    },
                    { }
                )

            // 安全配置
            root.findViewById<SettingItemView>(R.id.item_safe).setOnClickListener {
                startActivity(
                    Intent(
                        activityProvider.activityReference().get(),
                        SafetyActivity::class.java
                    )
                )
            }
            //内部测试
            root.findViewById<SettingItemView>(R.id.item_inner_config).setOnClickListener{
                startActivity(Intent(
                    activityProvider.activityReference().get(),
                    SettingInnerConfigActivity::class.java
                ))
            }
            // 清理缓存 使用防抖
            root.findViewById<SettingItemView>(R.id.item_clear_memory).clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(
                    { presenter?.clearCache(requireContext()) },
                    { }
                )

            // 关于
            root.findViewById<SettingItemView>(R.id.item_about).setOnClickListener {
                startActivity(
                    Intent(
                        activityProvider.activityReference().get(),
                        SettingAboutActivity::class.java
                    )
                )
            }

            // 设备管理
            root.findViewById<SettingItemView>(R.id.item_devic_manage).setOnClickListener {
                // The device screen receives currentAccount under the "userAccount" extra.
                startActivity(
                    Intent(
                        activityProvider.activityReference().get(),
                        ManageDeviceActivity::class.java
                    ).putExtra(
                        "userAccount", currentAccount
                    )
                )
            }

            // 未登录账号
            root.findViewById<TextView>(R.id.tv_not_login).clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(
                    {
                        // An initialised config goes straight to the h5 login route; otherwise the
                        // service config screen opens with isModifyConfig set to false.
                        if (AppSp.isInitConfig()) {
                            ARouter.getInstance().build("/login/h5login").navigation()
                        } else {
                            ARouter.getInstance().build("/login/serviceconfig")
                                .withBoolean("isModifyConfig", false)
                                .navigation()
                        }
                    },
                    { }
                )
            root.findViewById<TextView>(R.id.tv_device_setting).setOnClickListener {
                // Cuts off the length of the device-tag prefix, so only the part appended by
                // updateDeviceTag is copied. For example, with a 4-character prefix and label
                // "ABCD1234", "1234" is copied. A label shorter than the prefix makes subSequence
                // throw.
                val content: CharSequence =
                    root.findViewById<TextView>(R.id.tv_device_setting).text
                        .subSequence(
                            getString(R.string.identity_string_device_tag).length,
                            root.findViewById<TextView>(R.id.tv_device_setting).text.length
                        )
                copyToClipboard(content.toString())
            }
            // The log item is wired separately because it uses its own timestamp debounce and
            // network check.
            setupLogItem()
        }
    }

    override fun createPresenter(): SettingPresenter {
        // The presenter is built with this fragment as its MessageView.
        return SettingPresenter(this, BlankPresenterF())
    }

    override val tabId: Int
        get() = NavTab.SETTING_FRAGMENT_ID

    override val tabName: String
        get() = NavTab.SETTING_FRAGMENT_NAME

    override fun getLayoutId(): Int {
        return R.layout.main_fragment_setting_new
    }

    override fun showLoading() {
        // A new dialog is made on every call and always carries the clear-cache text.
        loadingDialog = LoadingDialog(
            requireActivity(),
            getString(R.string.main_string_in_the_clear_cache)
        )
        loadingDialog!!.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
        // After the dialog closes, a success toast appears and the size is queried again, so the
        // label can get the new value through showMessage.
        ToastUtil.showToast(getString(R.string.main_string_clear_success))
        presenter?.refreshCacheSize(requireContext())
    }

    override fun showMessage(size: String) {
        // The size string from the presenter becomes the right-hand label of the clear-cache item;
        // with no view nothing happens.
        view?.findViewById<SettingItemView>(R.id.item_clear_memory)?.setRightLabel(size)
    }

    override fun showError(error: Exception) {
        // Only the dialog is closed; no error message is shown here.
        loadingDialog?.dismiss()
    }

    override fun onReady() {
        // Outside the main package the tag is always updated. In the main package it is updated
        // only once the "hasPoped" preference is true; otherwise the label keeps whatever
        // visibility it already had.
        if(!isMainApp) updateDeviceTag() else if (SharedPrefsHelper.getInstance()
                .getBoolean("hasPoped")
        ) updateDeviceTag()
    }

    fun updateAccountInfo() {
        // Login state decides visibility: the name, logout and device management show only when
        // logged in, and the not-logged-in prompt shows otherwise.
        view?.let { root ->
            if (!AppSp.isAccountLogin()) {
                root.findViewById<TextView>(R.id.tv_account_name).visibility = View.GONE
                root.findViewById<TextView>(R.id.tv_logout).visibility = View.GONE
                root.findViewById<TextView>(R.id.tv_not_login).visibility = View.VISIBLE
                root.findViewById<SettingItemView>(R.id.item_devic_manage).visibility = View.GONE
            } else {
                root.findViewById<TextView>(R.id.tv_account_name).visibility = View.VISIBLE
                root.findViewById<TextView>(R.id.tv_logout).visibility = View.VISIBLE
                root.findViewById<TextView>(R.id.tv_not_login).visibility = View.GONE
                root.findViewById<SettingItemView>(R.id.item_devic_manage).visibility =
                    View.VISIBLE
            }

            // A non-empty displayName is URL-decoded as UTF-8, so "a%20b" or "a+b" becomes "a b".
            // Otherwise the current account's userName is used, and a null account leaves the text
            // empty.
            root.findViewById<TextView>(R.id.tv_account_name).text =
                if (TextUtils.isEmpty(ServiceConfig.displayName)) currentAccount?.userName else URLDecoder.decode(
                    ServiceConfig.displayName,
                    "utf-8"
                )
            // The about item shows the version with a "V" prefix; version "1.2.0" gives "V1.2.0".
            root.findViewById<SettingItemView>(R.id.item_about)
                .setRightLabel(
                    ("V" + PackageUtils.getVersionName(requireActivity())))

        }
    }

    override fun onResume() {
        // Only non-pad devices get the status and navigation bar colours.
        if (!isPadDevice) {
            ImmersionBar.with(this, false).apply {
                statusBarColor(R.color.color_4F79F8)
                navigationBarColor(R.color.colorWhite)
            }.init()
        }
        super.onResume()
        // The account block is refreshed first, then the cache size, then the device tag, on every
        // resume.
        updateAccountInfo()
        refreshPresenter()
        onReady()
    }

    /**
     * 显示通用确认对话框
     *
     * @param title 对话框标题
     * @param content 对话框内容
     * @param listener 按钮点击监听器
     * @param cancelText 取消按钮文本，默认为R.string.ui_string_cancel
     * @param confirmText 确认按钮文本，默认为R.string.ui_string_determine
     * @param buttonMode 按钮模式，默认为双按钮模式
     * @param dialogStyle 对话框样式，默认为警告样式
     */
    fun showCommonDialog(
        title: String?,
        content: String?,
        listener: ButtonListener,
        cancelText: String = getString(R.string.ui_string_cancel),
        confirmText: String = getString(R.string.ui_string_determine),
        buttonMode: ButtonMode = ButtonMode.POSITIVE_AND_NEGATIVE,
        dialogStyle: DialogStyle = DialogStyle.WARNING
    ) {
        // cancelText goes to setUnregisterDesc, and the dialog is built and shown at once on the
        // fragment's activity.
        ConfirmDialogBuilder(requireActivity())
            .setTitle(title)
            .setContent(content)
            .setUnregisterDesc(cancelText)
            .setPositiveText(confirmText)
            .setButtonMode(buttonMode)
            .setStyle(dialogStyle)
            .setButtonListener(listener)
            .getDialog()
            .show()
    }

    fun updateDeviceTag() {
        // The label becomes visible in both branches below, even if the layout hid it.
        view?.findViewById<TextView>(R.id.tv_device_setting)?.visibility = View.VISIBLE
        // When pagerTag is null or empty, the short form of the device UUID is shown after the
        // prefix instead.
        if (pagerTag.isNullOrEmpty()) {
            view?.findViewById<TextView>(R.id.tv_device_setting)?.text =
                getString(R.string.identity_string_device_tag) + UuidUtils.toShortId(
                    UuidUtils.getDeviceUuid()
                )
        } else {
            view?.findViewById<TextView>(R.id.tv_device_setting)?.text =
                getString(R.string.identity_string_device_tag) + pagerTag
        }
    }

    /**
     * 复制内容到剪贴板
     *
     * @param content 需要复制到剪贴板的内容
     */
    fun copyToClipboard(content: String) {
        // 获取剪贴板管理器
        val clipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // 创建剪贴内容
        val clip = ClipData.newPlainText("\u7c98\u8d34", content)

        // 设置剪贴板内容
        clipboardManager.setPrimaryClip(clip)

        // 检查剪贴板是否有效
        if (clipboardManager.hasPrimaryClip()) {
            // 获取剪贴板内容
            val pasteData = clipboardManager.primaryClip

            // The confirmation toast appears only when the clip can be read back after it is set.
            if (pasteData != null) {
                ToastUtil.showToast(getString(R.string.identity_string_clip_board))
            }
        }
    }

    /**
     * 日志入口点击：带防抖，无网络时提示
     */
    fun setupLogItem() {
        view?.findViewById<SettingItemView>(R.id.item_log)?.setOnClickListener {
            // For example, with the last click at 10000 ms, a click at 10800 is ignored (800 ≤
            // 1000), but a click at 11001 passes.
            if (System.currentTimeMillis() - lastClickTime <= CLICK_INTERVAL) {
                return@setOnClickListener
            }
            // The timestamp is updated before the network check, so a click rejected for no
            // network still starts a new window.
            lastClickTime = System.currentTimeMillis()
            if (!NetworkUtils.isNetworkConnected(context)) {
                ToastUtil.showErrorToast(getString(R.string.main_string_net_error))
                return@setOnClickListener
            }
            val activity = activityProvider.activityReference().get()
            // Both the provider's activity, which may be null, and the fragment's own activity are
            // passed to the upload.
            presenter?.uploadLog(activity, requireActivity())
        }
    }

    /**
     * 刷新页面重新获取数据
     */
    private fun refreshPresenter() {
        // Only the cache size is fetched again; the account info is refreshed separately in
        // onResume.
        presenter?.refreshCacheSize(requireContext())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onAccountChange(accountChange: AccountChangeEvent) {
        super.onAccountChange(accountChange)
    }

    /**
     * 创建登出回调监听器
     */
    private val logoutListener = object : LogoutDialog.LogoutCallback {
        override fun onAccountLogout(account: Account) {
            // The account chosen in the logout dialog is passed to the presenter unchanged.
            presenter?.handleAccount(account)
        }

        override fun onLogout() {
            // On logout the current account is handed back to the presenter, so currentAccount
            // must be set by then or the call throws.
            presenter?.handleAccount(currentAccount!!)
        }
    }

    companion object {
        const val REQUEST_CODE = 123
    }

}
