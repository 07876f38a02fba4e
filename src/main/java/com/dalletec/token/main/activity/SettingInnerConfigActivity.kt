/*
 * Presents an internal settings screen with a server-address entry, a device-certificate entry, a
 * token reset action and an auto-connect switch. initView wires the click handlers, with the
 * server, certificate and switch clicks throttled through RxViewUtils. initData first restores the
 * switch from the "autoConnectSdp" preference. It then loads the stored active account and, when a
 * login is reported, the current account. Resetting runs through onResetTokenClick, which checks
 * the login and the "isPwdActive" flag, then showDialog with resetDialogListener, whose confirm
 * button resets the OTP for the account that initData loaded.
 */
package com.dalletec.token.main.activity

import android.util.Log
import android.view.View
import bus.EventTracker
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.helper.CaOtpHelper
import com.dalletec.token.base.component.BaseMvpActivity
import com.dalletec.token.ui.titile.TitleBar
import com.dalletec.token.ui.widget.SettingItemView
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson
import commonres.R as CommonR
import dialog.ButtonListener
import dialog.ButtonMode
import dialog.ConfirmDialog
import dialog.ConfirmDialogBuilder
import dialog.DialogStyle
import navigation.NavigationEvent
import app.notify.SdpStorageKeys
import mvp.SettingInnerConfigModel
import mvp.SettingInnerConfigPresenter
import mvp.SettingInnerConfigView
import prefs.SharedPrefsHelper
import res.R
import com.alibaba.android.arouter.launcher.ARouter as PageRouter
import rx.RxViewUtils
import titlebar.TitleBarListener
import toast.ToastUtil
import java.util.concurrent.TimeUnit

class SettingInnerConfigActivity : BaseMvpActivity<SettingInnerConfigPresenter?>(), SettingInnerConfigView {

    /**
     * Decoded in initData from the JSON stored under SdpStorageKeys.activeUserAccountKey, and this
     * is the account the reset dialog's confirm button resets. It is assigned only when that
     * stored string is non-empty.
     */
    private lateinit var everAccout: Account
    /**
     * Set from AppSp.getCurrentAccount() only when initData finds a non-empty stored account
     * string and AppSp also reports a login.
     */
    lateinit var mAccount: Account
    private val logTag = "SeConfig"

    /**
     * Holds the "autoConnectSdp" value read by restoreAutoConnectSwitch, and nothing else in this
     * class reads it back.
     */
    private lateinit var firstKey: String
    /**
     * Handler for the reset confirm dialog: both buttons dismiss it first, and only the positive
     * button goes on to act.
     */
    private val resetDialogListener: ButtonListener =
        object : ButtonListener {
            override fun onPositive(dialog: ConfirmDialog) {
                dialog.dismiss()
                // Any exception from the reset, the event post or the toast lands in the catch,
                // including reading everAccout when initData never assigned it, so the user sees
                // the failure toast.
                try {
                    CaOtpHelper.resetOtp(everAccout)
                    // Posted only after resetOtp returns without throwing, so the inactive
                    // navigation event never follows a reset that threw.
                    EventTracker.getInstance().post(NavigationEvent(NavigationEvent.actions.inactive, null))
                    ToastUtil.showShort(getString(R.string.identity_string_reset_token_success))
                } catch (e: Exception) {
                    Log.d(
                        logTag,
                        "onPositive: ====active pwd failed reason= ${e.message}==="
                    )
                    ToastUtil.showError(getString(R.string.identity_string_reset_token_failed))
                }
            }

            override fun onNegative(dialog: ConfirmDialog) {
                dialog.dismiss()
            }
        }
    override fun getLayoutId(): Int {
        return R.layout.main_setting_inner_config
    }

    override fun initInjection() {}

    override fun createPresenter(): SettingInnerConfigPresenter? {
        return SettingInnerConfigPresenter(this, SettingInnerConfigModel())
    }

    override fun showError(error: Exception) {}

    override fun initView() {
        findViewById<TitleBar>(R.id.inner_config_titlebar).setTitleBarListener(object : TitleBarListener{
            override fun onBack() {
                finish()
            }

            override fun onRightClick() {}
        })
        findViewById<SettingItemView>(R.id.item_config_server_url).run {
            // throttleFirst passes the first click and drops any others within 200 ms, so a fast
            // double tap opens the config page once.
            RxViewUtils.clicks(this).throttleFirst(200, TimeUnit.MILLISECONDS).subscribe(this@SettingInnerConfigActivity::openServiceConfig,this@SettingInnerConfigActivity::onServerUrlError)
        }
        findViewById<SettingItemView>(R.id.item_equipment_cert).run {
            RxViewUtils.clicks(this).throttleFirst(1, TimeUnit.SECONDS).subscribe(this@SettingInnerConfigActivity::onEquipmentCertClick,this@SettingInnerConfigActivity::onCertificateError)
        }

        // Unlike the other items this listener has no throttle, so each tap that passes the checks
        // in onResetTokenClick builds a new dialog.
        findViewById<SettingItemView>(R.id.item_reset_token).run {
            setOnClickListener {
                onResetTokenClick(it)
            }
        }
        setupSwitchClick()
    }

    private fun onServerUrlError(throwable: Throwable?) {
    }

 fun openServiceConfig(unit: Unit) {
        PageRouter.getInstance().build("/login/serviceconfig").withBoolean("isModifyConfig",true).navigation()
    }

    override fun initData() {

        // The switch is restored before the account checks, so it reflects the preference even
        // when no account is stored.
        restoreAutoConnectSwitch()

        val accountString =
            SharedPrefsHelper.getInstance().getString(SdpStorageKeys.activeUserAccountKey)
        // With no stored account string, both account fields stay unassigned and the method ends
        // here.
        if (accountString.isNullOrEmpty()) {
            return
        }
        everAccout = Gson().fromJson<Account>(accountString, Account::class.java)
        // mAccount also needs a reported login, on top of a stored account string.
        if (!AppSp.isAccountLogin()) {
            return
        }
        mAccount = AppSp.getCurrentAccount()!!
    }

   private fun onCertificateError(throwable: Throwable?) {
    }

    fun onEquipmentCertClick(unit: Unit) {
        // Without a login, only the login-first toast appears and no navigation happens.
        if (!AppSp.isAccountLogin()) {
            ToastUtil.showLong(getString(R.string.main_string_login_first))
            return
        }
        PageRouter.getInstance().build("/setting/certificate").navigation()
    }

    fun onResetTokenClick(view: View?) {
        if (!AppSp.isAccountLogin()) {
            ToastUtil.showLong(getString(R.string.main_string_login_first))
            return
        }
        // A reset needs both a login and a true "isPwdActive" flag. Each failed check shows its
        // own toast and no dialog.
        if (!SharedPrefsHelper.getInstance().getBoolean("isPwdActive")) {
            ToastUtil.showError(getString(R.string.main_string_token_is_not_active))
            return
        }
        val title = resources.getString(CommonR.string.identity_string_reset_token)
        val msg = resources.getString(CommonR.string.identity_string_reset_token_tips)
        showDialog(title, msg,resetDialogListener)
    }



    /**
     * The switch and the preference change together. A stored value other than the open value,
     * including none, counts as off, so a tap from it turns auto-connect on.
     */
    fun toggleAutoConnectSdp(unit: Unit) {
        val currentValue = SharedPrefsHelper.getInstance().getString("autoConnectSdp")
        if(currentValue == "autoConnectSdpOpenValue"){
            findViewById<SettingItemView>(R.id.auto_connect_sdp).setSwitch(false)
            SharedPrefsHelper.getInstance().putString("autoConnectSdp","autoConnectSdpCloseValue")
        }else{
            findViewById<SettingItemView>(R.id.auto_connect_sdp).setSwitch(true)
            SharedPrefsHelper.getInstance().putString("autoConnectSdp","autoConnectSdpOpenValue")
        }
    }

    /**
     * A stored value other than the open value shows the switch off.
     */
    private fun restoreAutoConnectSwitch() {
        firstKey = SharedPrefsHelper.getInstance().getString("autoConnectSdp")
        if(firstKey == "autoConnectSdpOpenValue"){
            findViewById<SettingItemView>(R.id.auto_connect_sdp).setSwitch(true)
        }else{
            findViewById<SettingItemView>(R.id.auto_connect_sdp).setSwitch(false)
        }
    }

    private fun setupSwitchClick() {
        val autoConnectSdpItem = findViewById<SettingItemView>(R.id.auto_connect_sdp)
        // Clicks are observed on the inner switch_view rather than on the whole item. They are
        // throttled to one per second, so a quick double tap cannot flip the preference twice.
        val switchView: View = autoConnectSdpItem.findViewById(R.id.switch_view)
        RxViewUtils.clicks(switchView).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(this::toggleAutoConnectSdp, this::onSwitchError)
    }

    private fun onSwitchError(throwable: Throwable?) {

    }

    /**
     * The defaults give a warning-style dialog with cancel and confirm buttons, and
     * onResetTokenClick passes only the title, content and listener.
     */
    private fun showDialog(
        title: String?,
        content: String?,
        listener: ButtonListener,
        cancelText: String = resources.getString(CommonR.string.ui_string_cancel),
        confirmText: String = resources.getString(CommonR.string.ui_string_determine),
        buttonMode: ButtonMode = ButtonMode.POSITIVE_AND_NEGATIVE,
        style: DialogStyle = DialogStyle.WARNING
    ) {
        ConfirmDialogBuilder(this)
            .setTitle(title)
            .setContent(content)
            .setNegativeText(cancelText)
            .setPositiveText(confirmText)
            .setButtonMode(buttonMode)
            .setStyle(style)
            .setButtonListener(listener)
            .getDialog().show()
    }


}
