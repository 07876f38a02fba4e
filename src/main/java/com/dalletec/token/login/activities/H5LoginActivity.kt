/*
 * Hosts a web login page in a CaWebView and turns what the page reports into navigation, dialogs
 * and SDK setup. A view-action intent, whether at creation or as a new intent, may load its url
 * only when that url's scheme and host match the configured portal login URL; initData separately
 * asks the web view manager to load its login page. When the page hands over a user account, the
 * account is kept and used to build a CA helper that is registered with RenvoTecInitialize; a
 * "continueLogin" bus message builds it again from the same account. A successful login opens the
 * main screen, or only closes when an account is being added, while each login error code leads to
 * a dialog, a device log-off page, a device-bound check or a trusted-device popup. Incoming
 * intents and activity results are also passed to LarkSSO.
 */
package com.dalletec.token.login.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.PopupWindow
import rx.RxViewUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.valvimex.velnoria.main.RenvoTecInitialize
import com.valvimex.velnoria.main.bean.CASdkHelper
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.webview.CaWebView
import com.valvimex.velnoria.main.webview.IWebViewManager
import com.dalletec.token.base.component.BaseMvpActivity
import com.dalletec.velnoria.storage.database.entity.Account
import com.ss.android.larksso.LarkSSO
import app.vpn.util.ServerErrorCodeUtils
import app.vpn.util.ToastUtils
import dialog.ButtonListener
import dialog.ButtonMode
import dialog.ConfirmDialog
import dialog.ConfirmDialogBuilder
import dialog.DialogStyle
import bus.EventTracker
import app.notify.SdpAccessHelper
import kotlinx.android.synthetic.main.login_activity_h5_login.*
import login.R
import app.model.MessageWrapper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.renvotec.presenter.H5LoginPresenter
import app.renvotec.presenter.H5LoginView
import app.renvotec.presenter.StubDestroyableTwo
import com.alibaba.android.arouter.launcher.ARouter as PageRouter
import titlebar.TitleBarListener
import toast.ToastUtil
import app.miberix.MibeRixPopup
import app.util.LocalizedText
import app.util.NetworkUtils
import weakcache.WeakValueDelegate
import java.util.concurrent.TimeUnit

/**
 * Registered under the same route that the error dialog's confirm button navigates to, so that
 * button reopens this screen with a "logout" extra.
 */
@Route(path = "/login/h5login")
class H5LoginActivity :
    BaseMvpActivity<H5LoginPresenter?>(),
    H5LoginView,
    TitleBarListener, PopupWindow.OnDismissListener {
    private var loginHelper: SdpAccessHelper? = null
    /**
     * The last account delivered by onUserAccount. onRefreshLoading and the 40014 error path
     * dereference it with !!, so they throw if no account has been received yet.
     */
    var account: Account? = null

    var reloadCount = 0

    private fun retryReload() {
        if (reloadCount < 10) {
            do {
                webView.reload()
                reloadCount++
                Thread.sleep(200)
            } while (reloadCount < 10)
        }
    }

    private var activityRef: WeakValueDelegate<Activity>? = null
    var lastErrorCode = 0
    val TAG: String = "H5LoginActivity"
    private val tag = TAG
    /**
     * Intent extra that selects the login mode: typeDefault (0) or typeAddAccount (1). Any other
     * value behaves like the default in onLoginSuccess, since only typeDefault triggers the
     * main-screen route.
     */
    private val typeExtraKey = "TYPE"
    private var typeDefault = 0
    private val typeAddAccount = 1
    private var loginType = typeDefault
    private var needsRefresh = true

    /**
     * The only shown use is the title-bar refresh, which clears this map before reloading the
     * page.
     */
    var cacheMap: MutableMap<String, String> = mutableMapOf()

    override fun getLayoutId(): Int {
        return R.layout.login_activity_h5_login
    }

    private fun closeActivity() {
        finish()
    }

    override fun createPresenter(): H5LoginPresenter {
        return H5LoginPresenter(this, StubDestroyableTwo())
    }

    /**
     * Only view-action intents that carry data are considered. Any other action, or a null intent,
     * returns early, so normal launches are unaffected.
     */
    private fun parseSchemeIntent(intent: Intent?) {
        if (intent == null || intent?.action != Intent.ACTION_VIEW) {
            Log.d(tag, "parseSchemeParams: get the schme is null ,blocked")
            return
        }
        val uri = intent.data ?: return
        Log.d(tag, "parseSchemeParams: the login uri=$uri")
        val action = uri.getQueryParameter("action")
        val url = uri.getQueryParameter("url")
        val inapp = uri.getQueryParameter("inapp")

        Log.d(tag, "parseSchemeParams: the login action=$action,url=$url,inapp=$inapp")
        // Because length 0 is checked together with isBlank, only a null or empty url stops here.
        // A whitespace-only value goes on to isPortalUrl.
        if (url == null || (url.length == 0 && url.isBlank())) {
            Log.d(tag, "parseSchemeParams: H5login load url is null,blocked")
            return
        } else if (!isPortalUrl(url)) {
            Log.d(tag, "parseSchemeParams: H5login load url is not the portal origin,blocked")
            return
        } else {
            webView.findViewById<CaWebView>(R.id.webView).loadUrl(url)
        }
    }

    /**
     * Matches on scheme and host only, ignoring case, and ignores port, path and query. For
     * example, a portal of scheme https and host Portal.Example accepts any url with scheme HTTPS
     * and host portal.example. The result is false when no portal URL is configured, when it lacks
     * a scheme or host, or when the target has none (equals(null) is false).
     */
    private fun isPortalUrl(url: String): Boolean {
        val portal = ServiceConfig.getPortalLoginUrl()?.let { Uri.parse(it) } ?: return false
        val target = Uri.parse(url)
        val portalScheme = portal.scheme ?: return false
        val portalHost = portal.host ?: return false
        return portalScheme.equals(target.scheme, ignoreCase = true) &&
            portalHost.equals(target.host, ignoreCase = true)
    }

    /**
     * Shows a warning dialog with a single positive button. Confirming closes this screen and
     * opens a fresh instance of this login route with the "logout" extra.
     */
    private fun showErrorDialog(str: String, context: Context) {
        ConfirmDialogBuilder(context).setTitle(getString(R.string.login_string_login_error))
            .setContent(str)
            .setButtonMode(ButtonMode.POSITIVE)
            .setStyle(DialogStyle.WARNING)
            .setPositiveText(getString(R.string.ui_string_determine))
            .setButtonListener(object : ButtonListener {
                override fun onPositive(dialog: ConfirmDialog) {
                    dialog.dismiss()
                    finish()
                    PageRouter.getInstance().build("/login/h5login").withString("logout", "logout")
                        .navigation()
                }

                override fun onNegative(dialog: ConfirmDialog) {
                    dialog.dismiss()
                }
            })
            .getDialog()
            .show()
    }

    /**
     * Add-account mode hides the title bar's right button and retitles the screen. Both modes then
     * run the presenter's SPA check on the portal URL and ask the web view manager to load the
     * login page.
     */
    override fun initData() {
        loginType = intent.getIntExtra(typeExtraKey, typeDefault)
        if (loginType == typeAddAccount) {
            titleBar.setRightButtonVisibility(View.GONE)
            titleBar.setTitleText(resources.getString(R.string.login_string_add_account))
        }
        presenter?.checkSpaUrl(ServiceConfig.getPortalLoginUrl())
        webView.webViewManager.loadLogin()
    }

    /**
     * Passes any returned result data to LarkSSO so an SSO round trip started elsewhere can
     * complete here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LarkSSO.inst().parseIntent(this, data)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lets the bus deliver onRefreshLoading. It is balanced by the unregister in
        // onDestroy.
        EventTracker.getInstance().register(this)
        parseSchemeIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Recycles the web view manager before the bus unregistration. The safe calls tolerate a
        // missing view or manager.
        webView?.webViewManager?.recycle()
        EventTracker.getInstance().unregister(this)
    }


    /**
     * The back key closes the screen, and super.onKeyDown still runs, so default back handling
     * also happens.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity()
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * setIntent runs before parsing so that later getIntent calls, such as the LarkSSO parse in
     * onResume, see this newer intent rather than the launch intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LarkSSO.inst().parseIntent(this, intent)
        setIntent(intent)
        parseSchemeIntent(intent)
    }

    /**
     * Runs on the main thread for String messages posted to the bus. Only "continueLogin" has an
     * effect, which is to rebuild and register the CA helper exactly as onUserAccount does. That
     * requires account and its name, login key and ticket to be non-null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onRefreshLoading(msg: String) {
        if (msg == "continueLogin") {  //重新构建CASbuilder
            val userInfoModel = CASdkHelper.UserInfoModel(
                account?.userName!!,
                account?.userLoginKey!!,
                account?.userTicket!!
            )
            val casBuilder = CASdkHelper.CASBuilder("com.dalletec.token", userInfoModel)
                .build()
            Log.d(
                tag,
                "onUserAccount: =====当前的对象是否为空==" + RenvoTecInitialize.getCaConfigController()
            )
            RenvoTecInitialize.getCaConfigController().setCaSdkHelper(casBuilder)
        }
    }

    override fun onResume() {
        super.onResume()
        // Parses the current intent on every resume, so an SSO callback intent that arrived
        // through onNewIntent is handled again here.
        LarkSSO.inst().parseIntent(this, intent)
    }

    override fun initListener() {
        val refreshView = findViewById<View>(R.id.tv_refresh)
        // throttleFirst lets at most one click per second through, so rapid taps give a single
        // reload. The empty error handler drops any stream error instead of letting it propagate.
        RxViewUtils.clicks(refreshView).throttleFirst(1, TimeUnit.SECONDS).subscribe({
            webView.reload()
        }, {})


        // This anonymous listener is the one installed on the title bar. Its refresh also clears
        // cacheMap, which the activity's own onRefresh does not.
        titleBar.setTitleBarListener(object : TitleBarListener {
            override fun onRefresh() {
                cacheMap.clear()
                webView.reload()
            }

            override fun onBack() {
                closeActivity()
            }
        })

        initUserAuthListener()

        initAuthListener()

        //设置登录成功监听
        webView.webViewManager.setLoginListener(object : IWebViewManager.ILoginListener {


            override fun onStartLogin() { Log.d(tag, "onStartLogin: ====guigugiguiguigu!!!") }

            // In default mode it posts "loginSucc" and opens the main route before finishing. In
            // add-account mode the screen simply finishes.
            override fun onLoginSuccess(account: Account) {
                if (loginType == typeDefault) {
                    EventTracker.getInstance().post(MessageWrapper("loginSucc"))
                    PageRouter.getInstance().build("/main/main").navigation()
                }
                finish()
            }

            override fun onLoginError(code: Int, errorMsg: String?, errorData: String?) {

                Log.d(tag, "onLoginError: ==login failed value =$code" + "aName=${account?.userName}")
                // Each known failure code maps to a fixed string resource. A dialog appears only
                // while the weak activity reference still resolves; otherwise the error produces
                // no dialog.
                if (code == RequestServiceCallback.ERROR_JWTTOKEN_APPLY_FAILED) {
                    activityRef?.weakReference?.get()
                        ?.let {
                            showErrorDialog(
                                getString(R.string.login_string_jwttoken_error),
                                it
                            )
                        }
                } else if (code == RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED) {
                    activityRef?.weakReference?.get()
                        ?.let {
                            showErrorDialog(
                                getString(R.string.login_string_cert_error),
                                it
                            )
                        }
                } else if (code == RequestServiceCallback.ERROR_NET_ERROR) {
                    activityRef?.weakReference?.get()
                        ?.let {
                            showErrorDialog(
                                getString(R.string.login_string_net_error),
                                it
                            )
                        }
                } else if (code == RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_PROD) {
                    activityRef?.weakReference?.get()
                        ?.let {
                            showErrorDialog(
                                getString(R.string.login_string_cer_failed),
                                it
                            )
                        }
                } else if (code == RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_ENC) {
                    activityRef?.weakReference?.get()
                        ?.let {
                            showErrorDialog(
                                getString(R.string.login_string_enc_cer),
                                it
                            )
                        }
                } else if (code == RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_PARA) {
                    activityRef?.weakReference?.get()
                        ?.let {
                            showErrorDialog(
                                getString(R.string.login_string_param_error),
                                it
                            )
                        }
                } else if (code == RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_CHAN) {
                    activityRef?.weakReference?.get()
                        ?.let {
                            showErrorDialog(
                                getString(R.string.login_string_chanllenge_error),
                                it
                            )
                        }
                } else if (code == RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_PK) {
                    activityRef?.weakReference?.get()
                        ?.let {
                            showErrorDialog(
                                getString(R.string.login_string_pk_error),
                                it
                            )
                        }
                } else if (code == RequestServiceCallback.ERROR_COOKIE_APPLY_FAILED) {
                    activityRef?.weakReference?.get()
                        ?.let {
                            showErrorDialog(
                                getString(R.string.login_string_cookie_error),
                                it
                            )
                        }
                } else if (code == RequestServiceCallback.ERROR_JSBRIDGE_LOGIN_FAILED) {
                    activityRef?.weakReference?.get()
                        ?.let {
                            showErrorDialog(
                                getString(R.string.login_string_H5_error),
                                it
                            )
                        }
                } else if (code == RequestServiceCallback.ERROR_JSBRIDGE_CERTIFICATE_FAILED) {
                    activityRef?.weakReference?.get()
                        ?.let {
                            showErrorDialog(
                                getString(R.string.login_string_cert_error),
                                it
                            )
                        }
                } else if (code == 42022) {
                    Log.d(
                        tag,
                        "onLoginError: =======打印临时的userTicket=" +
                            if (account?.userTicket.isNullOrEmpty()) "empty" else "***"
                    )
                    PageRouter.getInstance()
                        .build("/login/logOffDevice")
                        .withString("logoffUserId", account?.userName)
                        .withString("userTic", account?.userTicket)
                        .navigation()
                } else if (code == 42023) {
                    // Code 42023 defers to the presenter's device-bound check, with a callback
                    // bound to this activity.
                    presenter?.checkDeviceBound(DeviceBoundCallback(this@H5LoginActivity))
                } else {

                    // Code 40014 builds a trusted-device popup for the current account. This
                    // activity listens for its dismissal, and a separate listener receives the
                    // finished login.
                    if (code == 40014){
                        // 弹出可信设备弹框
                        val mibeRixPopup = MibeRixPopup(this@H5LoginActivity, account!!)
                        /* 设置登录状态监听 */
                        mibeRixPopup.setOnFinishLoginListener(FinishLoginListener(this@H5LoginActivity))
                        mibeRixPopup.setOnDismissListener(this@H5LoginActivity)
                        if (mibeRixPopup.isShowing) {
                            mibeRixPopup.dismiss()
                        }
                        // Without a network connection only a toast appears and the popup is not
                        // shown. Otherwise it is centred over the title bar, shifted 400 pixels
                        // down.
                        if (!NetworkUtils.isNetworkAvailable(this@H5LoginActivity)) {
                            ToastUtil.showToast(getString(R.string.main_string_net_error))
                        } else {
                            /* 弹出窗体 */
                            mibeRixPopup.showAtLocation(
                                titleBar,
                                Gravity.CENTER,
                                0,
                                400
                            )
                        }
                    }else {
                        // Any other code is looked up as server text by UI language, code and
                        // error data. For example, an unmapped code whose lookup returns null or
                        // blank text falls back to the generic certificate error string.
                        activityRef?.weakReference?.get()?.let {
                            //显示具体错误信息
                            val errorMessage = ServerErrorCodeUtils.getErrorMessageByCode(
                                LocalizedText.getLanguage(it),
                                code.toString(),
                                errorData
                            )
                            if (errorMessage == null ||
                                errorMessage.isBlank()
                            ) {
                                val error = getString(R.string.login_string_cert_error)
                                showErrorDialog(error, it)
                            } else {
                                showErrorDialog(errorMessage, it)
                            }
                        }
                        Log.d("H5LoginActivity", "onLoginError: ========login失败的code =$code=======")

                    }

                }
            }


        })


        //设置错误监听
        webView.setWebViewClient(
            PageErrorWebViewClient(
                this,
                webView
            )
        )
    }

    override fun initView() {
        // The weak delegate wraps this activity. The error and toast paths go through it so they
        // do nothing once the reference is cleared.
        activityRef = WeakValueDelegate { this }
        // The !! assumes the weak reference resolves here, right after it is created from this
        // activity.
        loginHelper = SdpAccessHelper.factory?.getInstance(activityRef?.weakReference?.get()!!)
        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The bar stays visible with animated progress until a page reports 100, then it
                // is hidden. A later load below 100 shows it again.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE)
                } else {
                    progressbar.setVisibility(View.VISIBLE)
                    progressbar.setProgress(newProgress, true)
                }
            }
        })
    }

    private fun initAuthListener() {
        //初始化认证的监听
        val sdpAuthHelper =
            RenvoTecInitialize.getSdpAuthHelper()
        // The auth listener is installed only when RenvoTecInitialize provides an SDP auth helper.
        // Otherwise these callbacks are never wired.
        if (sdpAuthHelper != null) {
            sdpAuthHelper.setAuthListener(object :
                IWebViewManager.OnAuthListener {
                // A successful auth hands the account to the web view manager, and a failure
                // forwards its code, message and extra. An expiry only reloads the page.
                override fun onAuthSuccess(account: Account) {
                    val newVpnINfo = ServiceConfig.getNewVpnINfo()
                    Log.d(tag, "onAuthSuccess: ===========认证成功====" + newVpnINfo)
                    Log.d(tag, "onAuthSuccess: ================打印用户信息===$account=")
                    webView.webViewManager
                        .setUserAuthInfo(account)
                }

                override fun onAuthFailed(code: Int, message: String?, extra: String?) {
                    Log.d(
                        tag,
                        "onAuthFailed: ============认证失败======code=$code ===message=$message"
                    )
                    webView.webViewManager
                        .setOnAuthFailed(code, message, extra)
                }

                override fun onAuthExpire(code: Int, message: String?) {
                    Log.d(
                        tag,
                        "onAuthExpire: ============认证失效======code=$code ===message=$message"
                    )
                    webView.reload()
                }
            })
        }
    }

    private fun initUserAuthListener() {
        //用户user监听
        webView.webViewManager
            .setOnUserAuthListener(object :
                IWebViewManager.OnUserAccountListener {
                // A null user shows a toast and stops, leaving any earlier account and CA helper
                // unchanged. Otherwise the account is stored, and its name, login key and ticket,
                // which must all be non-null, go into a CA helper built with the fixed package
                // string. That helper is installed on the CA config controller.
                override fun onUserAccount(user: Account?) {

                    if (user == null) {
                        activityRef?.weakReference?.get()
                            ?.let {
                                ToastUtils.showToast(
                                    it,
                                    getString(R.string.login_string_account_null)
                                )
                            }
                        return
                    }
                    account = user
                    val userInfoModel = CASdkHelper.UserInfoModel(
                        user.userName!!,
                        user.userLoginKey!!,
                        user.userTicket!!
                    )
                    // Logs only whether the ticket is empty, never its value.
                    Log.d(
                        "userTicket",
                        "onUserAccount: ============当前的userTi:" +
                            if (user.userTicket.isNullOrEmpty()) "empty" else "***"
                    )
                    val casBuilder = CASdkHelper.CASBuilder("com.dalletec.token", userInfoModel)
                        .build()
                    Log.d(
                        tag,
                        "onUserAccount: =====当前的对象是否为空==" + RenvoTecInitialize.getCaConfigController()
                    )
                    RenvoTecInitialize.getCaConfigController().setCaSdkHelper(casBuilder)
                }
            })
    }

    /**
     * Hides the progress bar without changing the page.
     */
    fun showErrorState() {
        progressbar.visibility = View.GONE
    }

    override fun showError(error: Exception) {

    }

    /**
     * Part of the activity's own title-bar listener contract. It reloads without clearing
     * cacheMap.
     */
    override fun onRefresh() {
        webView.reload()
    }

    override fun onBack() {
        closeActivity()

    }

    override fun onDismiss() {

    }


}
