package com.dalletec.token.login.activities

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import core.AppContext
import appinfo.PackageUtils
import rx.RxViewUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.cazerotrust.zxing.CaptureActivity
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import com.dalletec.token.base.component.BaseMvpActivity
import com.google.gson.Gson
import common.AppConfig2
import common.TouchHelper
import dialog.ButtonListener
import dialog.ButtonMode
import dialog.ConfirmDialog
import dialog.ConfirmDialogBuilder
import dialog.DialogStyle
import dialog.LoadingDialog
import kotlinx.android.synthetic.main.login_activity_service_config.*
import login.R
import app.network.ServerAddress
import app.renvotec.presenter.DeviceActionView
import app.renvotec.presenter.ServiceConfigPresenter
import app.renvotec.presenter.StubDestroyableThree
import permissions.PermissionRequester
import popup.PermissionPopup
import prefs.SharedPrefsHelper
import com.alibaba.android.arouter.launcher.ARouter as RouterManager
import settings.PermissionSettingsHelper
import titlebar.TitleBarListener
import toast.ToastUtil
import bus.EventTracker
import app.util.Base64Utils
import app.util.HashUtils
import app.util.LocalizedText
import network.UrlValidator
import app.vpn.util.ServerErrorCodeUtils
import java.util.concurrent.TimeUnit
import java.lang.ref.WeakReference

/**
 * Registered with ARouter under this path so other modules can open the screen by route.
 */
@Route(path= "/login/serviceconfig")
class ServiceConfigActivity : BaseMvpActivity<ServiceConfigPresenter>(), DeviceActionView {
    val logTag = "ServiceConfigActivity"
    /**
     * Set from the "isModifyConfig" intent extra in initView; true makes connectService go through
     * checkServiceConfig instead of calling initServiceConfig directly, and switches the title,
     * button and scan labels.
     */
    var isModifyConfig = false
    // 连接失败后的自动重试次数
    private var initRetryCount = 0
    /**
     * Message code that marks a retry request; handleMessage ignores any other code.
     */
    private val retryMessageWhat = 6435
    /**
     * Created on first use, so the main-looper handler only exists once showError needs it.
     */
    private val handler by lazy {
        WeakActivityHandler(this)
    }
    /**
     * Holds the activity only through a WeakReference so queued retry messages do not keep a
     * finished activity in memory; once the activity is collected, handleMessage returns without
     * doing anything.
     */
    class WeakActivityHandler(activity: ServiceConfigActivity) : Handler(Looper.getMainLooper()) {
        private val activityRef = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get() ?: return
            if (msg.what == activity.retryMessageWhat) {
                // The handler is bound to the main looper, so the retried connection touches the
                // views on the UI thread.
                activity.connectService()
            }
        }
    }
    /**
     * Request code passed to startActivityForResult for the scanner and checked in
     * onActivityResult and applyServiceAddress; only a call carrying this code makes
     * applyServiceAddress start a connection.
     */
    private val scanRequestCode = 1002
    // 初始化时相机权限弹窗
    private var cameraPermissionPopup: PermissionPopup? = null
    override fun createPresenter(): ServiceConfigPresenter {
        return ServiceConfigPresenter(this, StubDestroyableThree(), this)
    }

    override fun getLayoutId(): Int {
        return R.layout.login_activity_service_config
    }

    override fun initView() {
        // 已登录且未配置新的VPN信息时，发送一条广播通知刷新VPN
        if (AppSp.isAccountLogin && TextUtils.isEmpty(ServiceConfig.newVpnINfo)) {
            // Sent only when an account is logged in and ServiceConfig.newVpnINfo is empty; the
            // extra carries a fixed marker string.
            this.sendBroadcast(
                Intent().apply {
                    action = "com.dalletec.broadcast.vpnlistupdate"
                    putExtra("vpnChanged", "vpnChanged")
                }
            )
        }
        // Defaults to false when the extra is missing, which selects the first-time setup labels
        // below.
        isModifyConfig = intent.getBooleanExtra("isModifyConfig",false)
        // 设置隐私协议文案
        setupAgreementText()
        if (isModifyConfig) {
            tv_config_title.text =
                getString(R.string.login_main_string_title_server_config) // 修改配置标题
            tv_init_config.text =
                getString(R.string.login_string_modify_config_title)         // 修改配置保存按钮
            tv_scan.text =
                getString(R.string.login_string_service_config_scan)
        } else {
            tv_config_title.text =
                getString(R.string.login_string_service_config_title)        // 默认初始化配置标题
            tv_init_config.text =
                getString(R.string.login_string_service_init_config)         // 默认初始保存按钮
            tv_scan.text =
                getString(R.string.login_string_service_init_scan)

        }
        // Title and text come from the scanner library's string resources; showPermissionPopup
        // shows this popup while the camera permission is being requested.
        cameraPermissionPopup = PermissionPopup(this).apply {
            setTitle(getString(com.cazerotrust.zxing.R.string.identity_camera_use_title))
        }
        cameraPermissionPopup?.apply {
            setContent(getString(com.cazerotrust.zxing.R.string.identity_camera_use_content))
        }
        // The presenter is told the view is ready first; showEmpty then disables the connect
        // button until showContent enables it.
        presenter?.onViewReady()
        showEmpty()
        // This copy reflects the stored agreement only at this moment; the checkbox handler and
        // the connect button read and change AppConfig2.isPrivacyAgreed directly.
        isPrivacyAgreed = AppConfig2.isPrivacyAgreed
        updatePrivacyCheckbox(isPrivacyAgreed)
        // 先判断是否为独立品牌,对于贴牌则不展示版权信息,而且默认同意隐私协议
        if (!isOfficialBuild) {
            tv_copyright.visibility = View.GONE
        } else {
            tv_copyright.visibility = View.VISIBLE
        }
        //同意选框问题
        val isFirstInit = SharedPrefsHelper.instance.getBoolean("isFirstInit")
        // When the package name does not match, the privacy row is hidden and agreement is
        // recorded without asking.
        if (!isOfficialBuild) {
            // isFirstInit was read before this write, so the default address below is filled only
            // on a run where the stored flag was still false; later runs keep the address the user
            // saved.
            SharedPrefsHelper.instance.putBoolean("isFirstInit", true)
            rl_agree_privacy.visibility = View.GONE
            AppConfig2.isPrivacyAgreed = true
            if (!isFirstInit) {
                // 贴牌首次初始化时填入默认配置地址
                val initAddress = getString(R.string.login_service_init_address)
                val initPort = getString(R.string.login_service_init_port)
                AppConfig2.savedHost = initAddress
                if (TextUtils.isEmpty(initPort)) {
                    // Falls back to a fixed port when the port resource is empty.
                    AppConfig2.savedPort = "6091"
                } else {
                    AppConfig2.savedPort = initPort
                }
                // Uses the default request code, so this only fills the input fields and does not
                // start a connection.
                applyServiceAddress(AppConfig2.savedHost, AppConfig2.savedPort)
                Log.d(logTag, "initView: ==the address=$initAddress port=$initPort")
            }
        } else {
            rl_agree_privacy.visibility = View.VISIBLE
        }
    }

    /**
     * Builds the agreement sentence with the privacy policy and user agreement names turned into
     * tappable colored links. Each name is located with indexOf inside the localized sentence, so
     * both names must appear verbatim in the read-and-agreed string for the spans to land on them.
     */
    private fun setupAgreementText() {
        val privacyPolicy = AppContext.context.getString(R.string.login_main_string_user_privacy)
        val userPolicy = AppContext.context.getString(R.string.login_main_string_user_protocal)
        val spannable = SpannableStringBuilder()
        val readAndAgreed = AppContext.context.getString(R.string.login_string_read_and_agreed)
        spannable.append(readAndAgreed)

        val privacyClickable = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Removes the default link underline while keeping the rest of the paint set by
                // the super call.
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                openPrivacyPolicy()
            }
        }

        val userClickable = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                openUserPolicy()
            }
        }

        // 隐私政策
        val privacyStart = readAndAgreed.indexOf(privacyPolicy)
        val privacyEnd = privacyStart + privacyPolicy.length
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at either
        // edge; the click span and the color span share the same range.
        spannable.setSpan(privacyClickable, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#ff2178ff")), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 用户协议
        val userStart = readAndAgreed.indexOf(userPolicy)
        val userEnd = userStart + userPolicy.length
        spannable.setSpan(userClickable, userStart, userEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#ff2178ff")), userStart, userEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tv_user_policy.text = spannable
        // LinkMovementMethod routes taps on the text to the ClickableSpan onClick methods; without
        // it the links are drawn but do not respond.
        tv_user_policy.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Opens the generic web page route with a localized title and the policy URL; the current time
     * in milliseconds is appended as a query parameter so repeated opens request differing URLs.
     */
    private fun openPrivacyPolicy() {
        RouterManager.getInstance()
            .build("/web/generalWeb")
            .withString("WEB_TITLE", getString(R.string.login_string_app_privacy_policy))
            .withString("WEB_URL", "https://www.vendor.example/app-privacy.html?_t=${System.currentTimeMillis()}")
            .navigation(this)
    }

    /**
     * Same as openPrivacyPolicy but for the user agreement page.
     */
    private fun openUserPolicy() {
        RouterManager.getInstance()
            .build("/web/generalWeb")
            .withString("WEB_TITLE", getString(R.string.login_string_app_user_policy))
            .withString("WEB_URL", "https://www.vendor.example/user-agreement.html?_t=${System.currentTimeMillis()}")
            .navigation(this)
    }

    override fun initListeners() {
        // 输入框内容变化监听（IP地址）
        edit_ip.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // 若用户输入了空格符或者换行符，则去除掉并且刷新 EditText
                if (edit_ip.text.toString().contains(" ") || edit_ip.text.toString().contains("\n")) {
                    val replaceSpacesInEditText = edit_ip.text.toString().replace("\n","").replace(" ", "")
                    edit_ip.setText(replaceSpacesInEditText)
                    edit_ip.setSelection(replaceSpacesInEditText.length)
                } else {
                    // 正常输入正确的地址格式刷新到上次缓存的地址中（编辑时实时保存）
                    presenter?.onAddressChanged(edit_ip.text.toString(), edit_port.text.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                edit_ip.drawableState
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // 输入框内容变化监听（端口）
        edit_port.addTextChangedListener(object : TextWatcher{
            // The raw port is saved first; when filterPort changes the text, setText re-enters
            // this watcher, which saves the filtered value and repeats until filterPort returns
            // the text unchanged.
            override fun afterTextChanged(s: Editable?) {
                // 实时保存地址和端口号
                presenter?.onAddressChanged(edit_ip.text.toString(), edit_port.text.toString())
                // 实时过滤并刷新端口号 ,Presenter中过滤算法
                val filterPort = presenter?.filterPort(edit_port.text.toString())
                if (filterPort != edit_port.text.toString()) {
                    edit_port.setText(filterPort)
                    // Moves the cursor to the end of the filtered port.
                    edit_port.setSelection(filterPort!!.length)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.d("TAG", "beforeTextChanged:走port监听 =$s")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d("", "onTextChanged: ---======$s")
            }

        })

        // 点击连接服务按钮(防止重复点击)
        RxViewUtils.clicks(tv_init_config).throttleFirst(1,TimeUnit.SECONDS).subscribe {
            // 判断是否勾选了隐私协议
            if (!AppConfig2.isPrivacyAgreed) {
                // throttleFirst lets through only the first tap in each one-second window, so
                // rapid taps start at most one attempt per second. Agreement is checked before the
                // port, so without agreement only this toast appears.
                val noCheckTips = getString(R.string.login_string_no_check_agree_tips)
                ToastUtil.showShort(noCheckTips)
                return@subscribe
            }
            // A port rejected by the presenter shows the port hint in the warning line and stops
            // before any request is made.
            val isValidPort = presenter!!.isValidPort(edit_port.text.toString())
            if (!isValidPort) {
                tv_warn.text = getString(R.string.login_string_port_tips)
                tv_warn.visibility = View.VISIBLE
                return@subscribe
            }
            connectService()
        }

        // 扫一扫服务器配置
        RxViewUtils.clicks(tv_scan).throttleFirst(1,TimeUnit.SECONDS).subscribe({
            // Same one-second throttle as the connect button; errors from the click stream go to
            // the empty handler and are ignored.
            checkCameraPermissionAndScan()
        },{

        })

        // 勾选隐私协议
        agree_privacy.setOnClickListener {
            // The icon is drawn from the negated flag and then the flag is flipped, so both end at
            // the same new value; for example, false shows the selected icon and stores true.
            updatePrivacyCheckbox(!AppConfig2.isPrivacyAgreed)
            AppConfig2.isPrivacyAgreed = !AppConfig2.isPrivacyAgreed
        }

        // 初始化配置标题栏的返回点击事件
        init_sever_titlebar.setTitleBarListener(object: TitleBarListener{
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {

            }

        })


    }

    /**
     * 修改状态为未连接服务（默认状态）：按钮不可点击；
     */
    override fun showEmpty() {
        tv_init_config.setEnabled(false)
        tv_init_config.setBackgroundResource(R.drawable.drawable_unclick)
    }

    /**
     * Only shows the warning line; its text stays whatever was last set.
     */
    override fun showError(error: Exception) {
        // 显示警告语
        tv_warn.visibility = View.VISIBLE
    }

    override fun showError(msg: String) {
        // The warning line gets a fixed resource string, and loading is hidden before any retry is
        // queued.
        tv_warn.visibility = View.VISIBLE
        tv_warn.text = getString(R.string.login_string_service_warn)
        hideLoading()
        // 连接失败时自动重试连接
        if (initRetryCount < 2) {
            // Queues a retry without delay while fewer than two have run. Trace: first failure,
            // count 0, retry and count 1; second failure, retry and count 2; third failure, no
            // retry and the count returns to 0 after 1500 ms, so a later failure starts a new
            // round of two retries.
            handler.sendEmptyMessage(retryMessageWhat)
            initRetryCount++
        } else {
            handler.postDelayed({
                initRetryCount = 0 // 重置重试次数
            },1500)

        }
    }

    /**
     * 修改状态为可连接服务：按钮可点击；
     */
    override fun showContent() {
        tv_init_config.setEnabled(true)
        tv_init_config.setBackgroundResource(R.drawable.drawable_click)
    }

    private val isOfficialBuild = run {
        val currentPackageName = PackageUtils.getPackageName(AppContext.context)
        val officialPackageName = "com.dalletec.token"
        currentPackageName == officialPackageName
    }
    /**
     * 显示加载动画
     */
    override fun showLoading() {
        super.showLoading()
        // super.showLoading runs first; the isShowing check keeps a second call from showing the
        // same dialog again.
        if (!progressDialog.isShowing) {
            progressDialog.show()
        }
    }

    /**
     * 取消加载动画
     */
    override fun hideLoading() {
        super.hideLoading()
        // Dismisses only a visible dialog, so calling hideLoading when nothing is loading does
        // nothing here.
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * Set once in initView from AppConfig2; the agreement checks elsewhere read
     * AppConfig2.isPrivacyAgreed instead.
     */
    var isPrivacyAgreed = false
    /**
     * 初始化配置成功，修改页面内容变化：跳转到登录界面
     */
    override fun hideContent() {
        // A successful setup counts as agreement, so the flag and checkbox are forced to the
        // agreed state.
        AppConfig2.isPrivacyAgreed = true
        updatePrivacyCheckbox(true)
        val flag = AppConfig2.isPrivacyAgreed
        val initHost = edit_ip.text.toString()
        // Host and port are stored exactly as shown in the fields before leaving for the login
        // route.
        AppConfig2.savedHost = edit_ip.text.toString()
        AppConfig2.savedPort = edit_port.text.toString()
        val initPort = edit_port.text.toString()
        //已经初始化了， 跳转到登录界面(网络测试成功的话)
       Log.d(logTag, "configInitComplete: ===== the address=$initHost  initPort=$initPort")
        // Navigates with ARouter; this activity is not finished here, so back returns to it.
        RouterManager.getInstance().build("/login/h5login").navigation(this)
    }

    /**
     * 隐藏警告语
     */
    override fun showDefault() {
        // INVISIBLE rather than GONE keeps the warning's space in the layout, so the views below
        // do not move.
        tv_warn.visibility = View.INVISIBLE
    }

    /**
     * 扫一扫结果
     */
    private fun parseScanResult(scanResult: String?,requestCode: Int?) {
        try {
            if (!scanResult.isNullOrEmpty()) {
                // Only a substring test on the raw text; any text mentioning both words passes,
                // and structural errors surface as Gson exceptions caught below.
                if (scanResult.contains("host") && scanResult.contains("port")) {
                    val address =
                        Gson().fromJson(scanResult, ServerAddress::class.java)
                    // A null parse result shows the parse-error toast.
                    if (address == null){
                        val parseError = getString(R.string.login_string_parsing_config_error_tips)
                        ToastUtil.showLong(parseError)
                        return
                    }
                    // An empty host or port ends parsing silently, with no toast.
                    if (address.host.isNullOrEmpty() or address.port.isNullOrEmpty()) {
                        return
                    }
                    // Rejects a host whose text contains ":" followed by the port text, for example host
                    // "a.b:8443" with port "8443".
                    if (address.host!!.contains(":" + address.port!!)) {
                        val parseError =
                            getString(R.string.login_string_parsing_config_error_tips)
                        ToastUtil.showLong(parseError)
                        return
                    }
                    applyServiceAddress(
                        address.host,
                        address.port,
                        requestCode
                    )
                } else {
                    val parseError =
                        getString(R.string.login_string_parsing_config_error_tips)
                    ToastUtil.showLong(parseError)
                }
            }
        } catch (e: Exception) {
            // Any exception, such as malformed JSON from Gson, is only logged; the user sees no
            // message.
            e.message?.let {
                Log.d(logTag, "parsingConfigInfo: ====扫码解析失败的message =$it")
            }
            e.cause?.let {
                Log.d(logTag, "parsingConfigInfo: ====扫码解析失败的cause =$it")
            }
        }
    }
    /**
     * 发送个请求，获取服务端对于初始化配置的一串MD5值，与本地缓存的MD5值进行校验
     */
    private fun checkServiceConfig() {
        // Read before any request, so the hash below is computed from the config string as it was
        // when the check started.
        val localConfigStr = ServiceConfig.localConfigStr
        // When no setup has been done yet, initialization starts right away; the MD5 request below
        // is sent in that case as well.
        if (!AppSp.isInitConfig) {
            //执行到下面
            presenter?.initServiceConfig(
                this,
                edit_ip.text.toString(),
                edit_port.text.toString()
            )
        }
        // The URL comes from buildServiceUrl, which yields an empty string when the address cannot
        // be parsed.
        CaAccountController.getInstance()?.getEachMD5Values(
            buildServiceUrl(edit_ip.text.toString(),edit_port.text.toString()),
            object : RequestServiceCallback.RequestMD5CallBack<DataResponse<Any>>{
                override fun onSuccess(data: DataResponse<Any>) {
                    // The data field of the server reply is cast straight to String and compared
                    // with the local hash.
                    val configMD5 = data.data as String
                    val bytes = localConfigStr.toByteArray(Charsets.UTF_8)
                    // 计算本地配置的MD5值，与服务端返回的值比较
                    val bytesStr = Base64Utils.encode(bytes)
                    // The local hash is taken over the Base64 text of the UTF-8 bytes, not over
                    // the raw bytes, so it matches only a server value computed the same way.
                    val mD5 = HashUtils.md5(bytesStr)
                    // A mismatch means the server config differs from the cached one, so setup
                    // runs again and a reInit event is posted; a match ends loading and tells the
                    // user the config is current.
                    if (mD5 != configMD5) {
                        presenter?.initServiceConfig(
                            this@ServiceConfigActivity,
                            edit_ip.text.toString(),
                            edit_port.text.toString()
                        )
                        // 上报重新初始化事件
                        EventTracker.getInstance().post("reInit")
                    } else {
                        hideLoading()
                        val newestContent = getString(R.string.login_main_string_newest_version)
                        ToastUtil.showShort(newestContent)
                    }

                }

                override fun onFailed(code: String, errorMsg: String?, detailError: String?) {
                    Log.d("", "onFailed: --失败啦---")
                    val currentAppLanagueType = LocalizedText.getLanguage(this@ServiceConfigActivity)
                    // Maps the error code to a message in the app's current language, with
                    // detailError passed along.
                    var errorContent = ServerErrorCodeUtils.getErrorMessageByCode(currentAppLanagueType,code, detailError)
                    if (errorContent.isNullOrEmpty()){
                        errorContent = getString(R.string.login_string_request_failed_tips)
                    }
                    // Goes through showError, so a failed check also triggers the automatic retry.
                    showError(errorContent)
                }

            }
        )
    }

    /**
     * 连接服务的统一方法
     */
    private fun connectService() {

        tv_warn.visibility = View.INVISIBLE
        // Loading is shown before either branch; showError and the MD5 match branch are the places
        // in this class that hide it again.
        showLoading()
        if (isModifyConfig) {
            checkServiceConfig()
        } else {
            presenter?.initServiceConfig(
                this,
                edit_ip.text.toString(),
                edit_port.text.toString()
            )
        }
    }

    /**
     * requestCode defaults to -1, so callers that omit it (initView, restoreSavedAddress) only
     * fill the fields; a scan result carrying scanRequestCode also starts a connection, through
     * checkServiceConfig in modify mode or initServiceConfig otherwise.
     */
    private fun applyServiceAddress(host: String?, port: String?, requestCode: Int? = -1) {
        // If either value is null or empty nothing changes, so a half-filled address never
        // overwrites the fields.
        if (host.isNullOrEmpty() or port.isNullOrEmpty()) {
            return
        }
        host?.let { edit_ip.setText(host) }
        port?.let { edit_port.setText(port) }
        if (requestCode == scanRequestCode) {
            if (isModifyConfig) {
                checkServiceConfig()
            } else {
                presenter?.initServiceConfig(
                    this,
                    edit_ip.text.toString(),
                    edit_port.text.toString()
                )
            }
        }
    }


    // 检查相机权限
    private fun checkCameraPermissionAndScan() {
        // When the permission is already granted the scanner opens at once.
        val cameraPermissionGranted = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        if (cameraPermissionGranted) {
            openScanner()
        } else {
            //动态申请相机权限
            showPermissionPopup()
            // The explanation popup is shown before the system request, so it sits under the title
            // bar while the system dialog is up.
            requestCameraPermission()
        }
    }



    // 当没有权限时直接申请相机权限
    private fun requestCameraPermission() {
        // 如果权限未授予，则动态请求权限
        PermissionRequester(this)
            .requestPermission(android.Manifest.permission.CAMERA)
            .subscribe({
                onCameraPermissionResult(it)
            },{
                onCameraPermissionError(it)

            })

    }
    private fun onCameraPermissionResult(isGranted: Boolean) {
        // 权限结果后关闭弹窗（如果有）
        cameraPermissionPopup?.dismiss()

        if (isGranted) {
            openScanner()
        } else {
            // After a denial the permission is requested a second time through
            // requestPermissionFrom; a second denial leads to the settings dialog in
            // onPermissionRequestResult.
            PermissionRequester(this).requestPermissionFrom(this,android.Manifest.permission.CAMERA).subscribe {
                onPermissionRequestResult(it)
            }
        }
    }

    private fun onCameraPermissionError(throwable: Throwable) {
    }


    /**
     * Created lazily on the first showLoading or hideLoading call.
     */
    private val progressDialog by lazy {
        LoadingDialog(this)
    }
    // 按下时若需要则隐藏软键盘
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is checked; TouchHelper decides from the focused view and the event
        // whether the keyboard should close.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view != null && TouchHelper.instance.shouldHideInput(view, ev)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev)
    }

    // 更新隐私协议复选框
    private fun updatePrivacyCheckbox(isChecked: Boolean) {
        // Changes only the icon; the agreement flag is written by the callers.
        iv_select.setImageResource(if (isChecked) R.drawable.ic_copyright_select else R.drawable.ic_copyright_unselect)
    }


    /**
     * Part of DeviceActionView; fills the fields from the saved host and port without connecting,
     * because the default request code is used.
     */
    override fun restoreSavedAddress() {
        applyServiceAddress(AppConfig2.savedHost, AppConfig2.savedPort)
    }

    private fun buildServiceUrl(ip: String, port: String): String {
        val fullUrl = "https://$ip:$port"
        return if (UrlValidator.parseUrl(fullUrl) != null) {
            val prefix = when {
                ip.startsWith("http://") -> ""
                ip.startsWith("https://") -> ""
                else -> "https://"
            }
            "$prefix$ip:$port"
        } else {
            ""
        }
    }

    /**
     * The extra sets the scanner's hint text; the result comes back in onActivityResult under
     * scanRequestCode.
     */
    private fun openScanner(){
        val intent = Intent(this, CaptureActivity::class.java).apply {
            putExtra("labelText", resources.getString(R.string.login_string_scan_config_tips))
        }
        startActivityForResult(intent, scanRequestCode)
    }

    /**
     * Dismisses first and then anchors the popup under the title bar, so repeated calls do not
     * stack popups; does nothing if the popup was never created.
     */
    private fun showPermissionPopup(){
        if (cameraPermissionPopup != null) {
            // 先关闭再显示在标题栏下方
            if (cameraPermissionPopup != null) {
                cameraPermissionPopup?.dismiss()
            }
            cameraPermissionPopup?.showAsDropDown(
                init_sever_titlebar,
                0,
                0,
                Gravity.TOP
            )
        }
    }

    /**
     * Shown after the camera permission is denied twice; both buttons close the dialog and the
     * explanation popup, and the positive one first opens the app's system settings page.
     */
    private  fun showPermissionSettingsDialog(){
        var dialog =    ConfirmDialogBuilder(this)
            .setTitle(getString(R.string.identity_string_permission_failed))
            .setContent(getString(R.string.identity_string_permission_failed_message))
            .setButtonMode(ButtonMode.POSITIVE_AND_NEGATIVE)
            .setStyle(DialogStyle.WARNING)
            .setNegativeText(getString(R.string.ui_string_cancel))
            .setPositiveText(getString(R.string.identity_string_go_open))
            .setButtonListener(object : ButtonListener {
                override fun onNegative(dialog: ConfirmDialog) {
                    dialog.dismiss()
                    if (cameraPermissionPopup != null) {
                        cameraPermissionPopup?.dismiss()
                    }
                }

                override fun onPositive(dialog: ConfirmDialog) {
                    PermissionSettingsHelper.openAppSettings(this@ServiceConfigActivity)
                    dialog.dismiss()
                    if (cameraPermissionPopup != null) {
                        cameraPermissionPopup?.dismiss()
                    }
                }
            })
        dialog.getDialog().show()
    }



    private fun onPermissionRequestResult(isGranted: Boolean) {
        // Only a denial acts here; a grant leaves the screen as it is without opening the scanner.
        if (!isGranted) {
            showPermissionPopup()
            showPermissionSettingsDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode is not checked, so any non-empty "SCAN_RESULT" string is parsed.
        if (requestCode == scanRequestCode) {
            data?.getStringExtra("SCAN_RESULT").let {
                // Null data or an empty result is ignored.
                if (!it.isNullOrEmpty()) {
                    parseScanResult(it, scanRequestCode)
                }
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Closes a dialog still showing when the activity is destroyed, so it does not outlive its
        // window.
        if (progressDialog != null) {
            if (progressDialog.isShowing){
                progressDialog?.dismiss()
            }
        }

    }
}
