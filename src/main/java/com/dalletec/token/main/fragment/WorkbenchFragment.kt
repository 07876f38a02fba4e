/*
 * Shows a workbench web page inside a WebView for the logged-in account, and wires the title bar,
 * a popup menu, a progress bar and an error layout around it. refreshView switches between the
 * WebView and the go-login layout and creates the popup. loadData runs only when logged in: it
 * builds the menu items, installs a WebViewClient, arms a 10-second timeout on the handler and
 * asks the web view manager to load the workbench. The manager's listener callbacks, set in
 * initListeners, drive the `loading` flag and reloads, while page callbacks share `loadError`,
 * `retryCount` and `pageUrl`.
 */
package com.dalletec.token.main.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.alibaba.android.arouter.launcher.ARouter
import com.valvimex.velnoria.main.bean.LaunchThirdAppBean
import com.valvimex.velnoria.main.bean.WebDownBean
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import com.valvimex.velnoria.main.webview.CaWebView
import com.valvimex.velnoria.main.webview.IWebViewManager
import com.valvimex.velnoria.main.webview.SslWebViewClient
import com.dalletec.token.main.R
import com.dalletec.token.main.bean.NavTab
import com.dalletec.token.main.bean.WorkBeanchOpBean
import com.dalletec.token.main.popupwindow.WorkbenchShowPop
import com.dalletec.token.update.service.DownLoadService
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson
import com.gyf.immersionbar.ktx.immersionBar

import core.AppContext
import dialog.ButtonListener
import dialog.ButtonMode
import dialog.ConfirmDialog
import dialog.ConfirmDialogBuilder
import dialog.DialogStyle
import dialog.LoadingDialog
import download.DownloadConfig
import app.model.AccountChangeEvent
import app.model.MessageWrapper
import app.mvp3.BlankPresenterA
import app.mvp3.LaunchAppPresenter
import app.mvp3.LaunchAppView
import bus.EventTracker
import app.util.SpUtils
import prefs.SharedPrefsHelper
import repository.AccountRepository
import rx.RxViewUtils
import app.security.SessionUtils
import titlebar.TextClickListener
import titlebar.TitleBarListener
import toast.ToastUtil
import renvotec.RenvoTecManagerUtils

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.main_fragment_workbench.*

import me.jessyan.autosize.internal.CancelAdapt

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WorkbenchFragment : BasePagerFragment<LaunchAppPresenter>(), LaunchAppView,
    WorkbenchShowPop.OnWorkItemClickListener, PopupWindow.OnDismissListener,
    CancelAdapt, IWebViewManager.ILoginListener {

    /**
     * Created once in refreshView and reused; the title bar's right-near click shows the menu only
     * when this is non-null, so refreshView must have run first.
     */
    private var workbenchPopup: WorkbenchShowPop? = null

    /**
     * True from onStartLoadWorkbench until the manager reports success or failure; while it is
     * true the right title bar button does nothing.
     */
    private var loading = false

    /**
     * Dismissed in onPageFinished when present; nothing in this class assigns it.
     */
    var loadingDialog: LoadingDialog?=null

    /**
     * Set by onReceivedError for a failed main-frame request, then read and cleared in
     * onPageFinished, so it covers exactly one page load.
     */
    private var loadError = false

    /**
     * Counts the extra openSchemeUrl calls in onPageFinished and is not reset here. On the first
     * failed page it goes from 0 to 3 (three calls); the do-while runs its body before the check,
     * so each later failure adds one more call.
     */
    private var retryCount: Int = 0

    /**
     * Starts true and is cleared when the manager reports a successful workbench load.
     */
    var reloadPending = true

    private val TAG: String = "WorkbenchFragment"

    /**
     * URL of the last page that finished loading; the copy-link menu item copies this value, not
     * the WebView's live URL.
     */
    private var pageUrl: String? = ""

    /**
     * Refilled by buildOpList on each loadData and pushed into the popup before each show.
     */
    private var opList = mutableListOf<WorkBeanchOpBean>()

    /**
     * Lazily created on first use; it carries the 10-second load timeout, and a failed page clears
     * all of its callbacks.
     */
    private val handler by lazy { WorkbenchHandler(this) }

    /**
     * Runs on the main looper and refers to the fragment only through a WeakReference.
     */
    class WorkbenchHandler(fragment: WorkbenchFragment) : Handler(Looper.getMainLooper()) {
        private val fragmentRef = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            val fragment = fragmentRef.get()
        }
    }

    override val tabId: Int
        get() = NavTab.WORKBENCH_FRAGMENT_ID

    override val tabName: String
        get() = NavTab.WORKBENCH_FRAGMENT_NAME

    /**
     * Receives every MessageWrapper on the main thread and reacts to two strings. "logout"
     * re-applies the login-dependent layout. "netChanged" reloads the current page, or, when
     * nothing has been loaded yet, loads the workbench if the manager has a workbench URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(logoutEvent: MessageWrapper) {
        if("logout"==logoutEvent.msg){
            refreshView()
        }
        if("netChanged"==logoutEvent.msg){
            if (!TextUtils.isEmpty(webView.url)){
                webView.reload()
            }else{
                if(! TextUtils.isEmpty(webView.webViewManager.getWorkbenchUrl())){
                    webView.webViewManager.loadWorkbench()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_fragment_workbench
    }

    override fun loadData() {
        // Nothing is loaded while logged out; refreshView shows the go-login layout in that state.
        if(!AppSp.isAccountLogin()) return
        buildOpList()
        val webViewManager = webView.webViewManager
        val activity = activityProvider.getActivityRef().get() as Activity?
        webView.webViewClient = object : SslWebViewClient(webView, activity) {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.d(TAG,"onPageStarted: the value of webview can back=${this@WorkbenchFragment.webView.canGoBack()},url=$url")
                // The presenter gets every started URL and every finished URL.
                presenter?.openSchemeUrl(url)
                error_layout?.visibility = View.GONE // 去除错误页面
                // The match is exact string equality. Only the workbench home URL hides the back
                // button, tip and right menu; any other URL, even one that differs only by a
                // query, shows them.
                if (url == webViewManager.getWorkbenchUrl()) {
                    vptitleBar?.setLeftButtonVisibility(View.GONE)
                    vptitleBar?.setTipVisible(false)
                    vptitleBar?.setRightVisible(false)
                } else {
                    vptitleBar?.setLeftButtonVisibility(View.VISIBLE)
                    vptitleBar?.setTipVisible(true)
                    vptitleBar?.setRightVisible(true)
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                Log.d(TAG, "onPageFinished: ====111===工作台=====${url}=====")
                // Recorded before the error check, so a failed page's URL is also what copy-link
                // later copies.
                pageUrl = url
                loadingDialog?.dismiss()
                presenter?.openSchemeUrl(url)
                // On failure the error layout is shown and every pending handler callback is
                // removed, which also cancels the 10-second timeout posted by loadData.
                if (loadError) {
                    do {
                        presenter?.openSchemeUrl(url)
                        retryCount++
                    } while (retryCount < 3)
                    error_layout?.visibility = View.VISIBLE // 显示错误页面
                    handler.removeCallbacksAndMessages(null)
                } else {
                    error_layout?.visibility = View.GONE // 去除错误页面
                }
                // Reset so the next navigation is judged only by its own errors.
                loadError = false
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(
                view: WebView?, request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Only main-frame failures count, so a broken image or script does not show the
                // error page. ERROR_UNKNOWN is excluded, and a null request or error leaves the
                // flag unchanged.
                if (request?.isForMainFrame == true && !(error?.errorCode==WebViewClient.ERROR_UNKNOWN )) {
                    loadError = true
                }
                super.onReceivedError(view, request, error)
            }
        }
        // 10秒后仍未加载完成则停止加载并显示错误页面
        handler.postDelayed({
            // After 10 seconds, if the page progress is still below 100, loading is stopped and
            // the error layout is shown. The delay counts from this post, which happens before
            // loadWorkbench starts.
            if (webView != null && webView.progress < 100) {
                webViewManager.webView?.stopLoading()
                error_layout?.visibility = View.VISIBLE
            }
        },10000)
        // Called last, so the client and the timeout are already in place when the first page
        // callbacks arrive.
        webViewManager.loadWorkbench()
    }

    override fun initListeners() {
        vptitleBar.setTitleBarListener(object : TitleBarListener {
            override fun onLeftClick() {
               goBackIfPossible(true)
            }

            // Ignored while the manager is loading. On the workbench home URL it goes back through
            // the manager's loadWorkbench, which fires the load listener below; on any other page
            // it is a plain reload. An empty URL does nothing.
            override fun onRightClick() {
                if (!loading) {
                    if (!TextUtils.isEmpty(webView.url) && webView.url!=null) {
                       if(webView.url == webView.webViewManager.getWorkbenchUrl()){
                           webView.webViewManager.loadWorkbench()
                       }else{
                           webView?.reload()
                       }
                    }
                }
            }
        })
        vptitleBar.setTextClickListener(object : TextClickListener {
            override fun onRightNearClick() {
                Log.d(
                    TAG, "onShowInBrowse: hhhhhh=${
                        webView?.findViewById<CaWebView>(R.id.webView)?.url} ," +
                                " pageFinishedUrl=$pageUrl")
                // Copied to a local value so the property can be smart-cast. The popup is
                // dismissed if open, refilled from opList, and then shown below the title bar with
                // this fragment as its dismiss listener.
                val workbenchPopup = this@WorkbenchFragment.workbenchPopup
                if (workbenchPopup != null) {
                    if (workbenchPopup.isShowing) {
                        workbenchPopup.dismiss()
                    }
                    workbenchPopup?.let {
                        Log.d(
                            TAG, "onShowInBrowse: =====${opList.size}" +
                                    " the value of workOpList=${opList}")
                        it.updateWorkItems(opList)
                    }
                    if (workbenchPopup != null) {
                        if (workbenchPopup?.isShowing == true) {
                            workbenchPopup?.dismiss()
                        }
                    }
                    workbenchPopup.setOnDismissListener(this@WorkbenchFragment)
                    workbenchPopup.showAsDropDown(vptitleBar)
                }
            }

            // Hands the service URL from ServiceConfig to the presenter, then loads the workbench
            // URL straight into the WebView without going through loadWorkbench. For that reason
            // the `loading` listener callbacks do not fire here.
            override fun onLeftCenterClick() {
                presenter?.openSchemeUrl(ServiceConfig.getRaService())
                webView?.loadUrl(webView.webViewManager.getWorkbenchUrl())
                vptitleBar?.setLeftButtonVisibility(View.GONE)
                vptitleBar?.setTipVisible(false)
            }
        })
        webView.webViewManager.setLoadWorkbenchListener(object : IWebViewManager.ILoadWorkbenchListener {
            // Both outcomes clear `loading` and reload the page. Success also clears
            // reloadPending; failure first shows a message or dialog chosen by the error code.
            override fun onLoadWorkbenchSuccess() {
                Log.d(TAG, "onLoadWorkbenchSuccess: =====加载成功===========")
                reloadPending = false
                loading = false
                webView?.reload()
            }

            override fun onLoadWorkbenchFailed(code: Int, msg: String?) {
                Log.d(TAG, "onLoadWorkbenchFailed: =====onLoadWorkbenchFailed=失败啦=   code=$code ======")
                showLoadErrorTips(code)
                loading = false
                webView?.reload()
            }

            override fun onStartLoadWorkbench() {
                loading = true
                Log.d(TAG, "onStartLoadWorkbench: =====开始加载工作台")
            }

        })
        // Refreshes currentAccount from the repository entry whose userName matches it; if several
        // entries match, the last one wins. It returns that account only while AppSp reports a
        // login, and null otherwise.
        webView.webViewManager.bindAccount(object : IWebViewManager.IAccountListener {
            override fun bindAccount(): Account? {
                val list = AccountRepository.getAccounts()
                list.forEachIndexed { index, account ->
                    if(account.userName == this@WorkbenchFragment.currentAccount?.userName){
                        currentAccount = list[index]
                    }
                }
                return if(this@WorkbenchFragment.currentAccount!=null&&AppSp.isAccountLogin()){ // 已登陆
                    this@WorkbenchFragment.currentAccount
                }else{ // 未登陆
                    null
                }
            }
        })
        // Routes the manager's login progress to onStartLogin, onLoginSuccess and onLoginError
        // below.
        webView.webViewManager.setLoginListener(this)
        val refreshView = requireView().findViewById<View>(R.id.tv_refresh)
        // throttleFirst passes only the first click in each one-second window. The empty error
        // consumer means a stream error ends the subscription without crashing.
        RxViewUtils.clicks(refreshView).throttleFirst(1,TimeUnit.SECONDS).subscribe({
            refreshWorkbench()
        }, { })
        val goLoginView = requireView().findViewById<View>(R.id.tv_webench_go_login)
        RxViewUtils.clicks(goLoginView).throttleFirst(1,TimeUnit.SECONDS).subscribe({
          // When the service configuration is already initialised this opens the H5 login route;
          // otherwise it opens the service configuration screen first, with isModifyConfig set to
          // false.
          if(AppSp.isInitConfig){
              ARouter.getInstance().build("/login/h5login").navigation()
          }else{
              ARouter.getInstance().build("/login/serviceconfig").withBoolean("isModifyConfig",false).navigation();
          }
        }, { })
        initDownloadListener()
        initSchemeListener()
    }

    private fun goBackIfPossible(goHomePage:Boolean=false) {
        // Goes back one history entry only when the WebView has one; otherwise nothing happens.
        if(webView!=null&&webView.canGoBack()){
            webView?.goBack()
        }
    }

    private fun refreshWorkbench() {
    }

    @SuppressLint("InflateParams")
    override fun refreshView() {
        // Only when a status bar height was saved is my_view resized, to that height.
        val statusHeight = SharedPrefsHelper.getInstance().getInt("statusBarHeight")
        // For example, a saved value of 72 makes my_view match the parent's width and exactly 72
        // tall; a value of 0 or less leaves its layout untouched.
        if(statusHeight>0){
            val width = LinearLayout.LayoutParams.MATCH_PARENT;
            val height = LinearLayout.LayoutParams.WRAP_CONTENT;
            val linearParams = LinearLayout.LayoutParams(width, height); //创建LinearLayout.LayoutParams对象
            linearParams.height = statusHeight;
            my_view.setLayoutParams(linearParams);
        }
        vptitleBar.setTipVisible(false)
        vptitleBar.setRightVisible(false)
        // The login state decides which of the WebView and the go-login layout is visible, and
        // whether the title bar's right button is shown.
        if(AppSp.isAccountLogin()){
            webView.visibility=View.VISIBLE
            go_login_layout.visibility=View.GONE
            vptitleBar.setRightButtonVisibility(View.VISIBLE)
         }else{
             webView.visibility=View.GONE
             go_login_layout.visibility=View.VISIBLE
             vptitleBar.setRightButtonVisibility(View.GONE)
        }

        if (workbenchPopup == null) {
            workbenchPopup = WorkbenchShowPop(requireActivity(), this)
        }
        vptitleBar.setLeftButtonVisibility(View.GONE)
        // Replaced on every refreshView call. The progress bar is hidden at 100 and otherwise
        // shown with the current progress, animated.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress == 100) {
                    progressbar?.visibility = View.GONE
                } else {
                    progressbar?.visibility = View.VISIBLE
                    progressbar?.setProgress(newProgress,true)
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }
        }
    }

    override fun createPresenter(): LaunchAppPresenter {
        return LaunchAppPresenter(this, BlankPresenterA())
    }

    override fun onResume() {
        // Pad devices skip this. On other devices the status and navigation bars are set to white
        // with dark icons before the base onResume runs.
        if(!isPadDevice()){
            immersionBar {
                statusBarColor(R.color.colorWhite)
                navigationBarColor(R.color.colorWhite)
                statusBarDarkFont(true)
            }
        }
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    // 返回键：WebView 可后退时消费该事件
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // With no WebView, a back key is still reported as consumed. With history it steps back
        // and consumes the key; otherwise false lets the caller handle it.
        if (webView == null) {
            return keyCode == KeyEvent.KEYCODE_BACK
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    /**
     *构造PopupWindow菜单集合
     */
    private fun buildOpList() {
        // Clearing first keeps repeated loadData calls from duplicating entries. The order must
        // match the positions handled in onWorkItemSelected: 0 opens the page in a browser and 1
        // copies the link.
        opList.clear()
        val workOp1 = WorkBeanchOpBean("0", false, getString(R.string.main_string_show_browse), R.drawable.main_show_browse)
        val workOp2 = WorkBeanchOpBean("1", false, getString(R.string.main_string_copy_link), R.drawable.main_copy_link)
        opList.add(workOp1)
        opList.add(workOp2)
    }

    private fun startDownload(downloadUrl: String?, fileName: String?) {
        // A null or empty URL starts nothing. The file is saved under the activity's cache
        // directory, and its name is prefixed with "/acme/".
        if (downloadUrl.isNullOrEmpty()) {
            return
        }
        val intent = Intent(requireActivity(), DownLoadService::class.java)
        intent.putExtra("TAG_ACTION", 1)
        val config = DownloadConfig()
        config.setDownloadUrl(downloadUrl)
        config.setSaveDir(requireActivity().cacheDir.absolutePath)
        config.setFileName("/acme/" + fileName)
        intent.putExtra("TAG_DOWNLOAD_CONFIG", config)
        // The service is started only if the activity is still reachable, but the
        // background-download toast is shown either way.
        val activity = activityProvider.getActivityRef().get() as Activity?
        activity?.startService(intent)
        ToastUtil.showToast(getString(R.string.main_string_background_download))
    }

    override fun onWorkItemSelected(bean: WorkBeanchOpBean, pos: Int) {
        when (pos) {
            0 -> {
                // Position 0 hands the WebView's live URL to an ACTION_VIEW intent and returns
                // early when the URL is null or empty.
                val url =webView.findViewById<CaWebView>(R.id.webView).url
                if (url.isNullOrEmpty()) {
                    return
                }
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(webView.findViewById<CaWebView>(R.id.webView).url))
                startActivity(intent)
            }
            1 -> {
                val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Used only for the log line; a null pageUrl becomes the text "null" here.
                val curUrl  = pageUrl.toString()
                val webviewUrl  =webView.findViewById<CaWebView>(R.id.webView).url
                Log.d(TAG, "onClickWorkOpItem: ===the value of pageUrl=$curUrl, webview.webview.url=$webviewUrl")
                val copyUrl = pageUrl
                // Position 1 copies pageUrl. The confirmation tip appears only after the clipboard
                // reports a primary clip.
                if (copyUrl!=null) {
                    val clipData = ClipData.newPlainText( "粘贴", copyUrl)
                    clipboard.setPrimaryClip(clipData)
                    if (clipboard.hasPrimaryClip()) {
                        val clipData2= clipboard.primaryClip
                        if (clipData2!=null){
                            ToastUtil.showTip(getString(com.dalletec.token.identity.R.string.identity_string_clip_board))
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    override fun onDismiss() {
    }

    override fun onDestroyView() {
        // Recycles the manager while the view and its WebView can still be reached.
        webView?.webViewManager?.recycle()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The manager is recycled in onDestroyView, while the view is still reachable; by now
        // the view lookup normally returns null.
        webView?.webViewManager?.recycle()
    }

    override fun showError(error: Exception) {

    }

    override fun onLoginError(errorCode: Int, sessionId: String?, errorMessage: String?) {
        // A failed JWT token request shows a toast and opens the H5 login route with the "logout"
        // extra; any other code is only logged.
        if(errorCode== RequestServiceCallback.ERROR_JWTTOKEN_APPLY_FAILED){
            ToastUtil.showToast(getString(R.string.login_string_jwttoken_error))
            ARouter.getInstance().build("/login/h5login").withString("logout","logout").navigation()
            Log.d(TAG, "onLoginError: ======jwtToken expired and logout ====")
        }else{
            Log.d(TAG, "onLoginError: ===H5通知的登录失败的code=$errorCode")
        }
    }

    override fun onLoginSuccess(account: Account) {
        Log.d(TAG, "onLoginSuccess: ==========登录成功 ===========")
        // Once the manager has logged the account in, the workbench is loaded for that account.
        webView?.webViewManager?.loadWorkbench(account)
    }

    override fun onStartLogin() {
        Log.d(TAG, "onStartLogin: ==========开始登录===========")
    }

    private fun showLoadErrorTips(code: Int) {
        // An overdue ticket gets an error dialog with only a positive button. Pressing it removes
        // currentAccount from the SDK. If the SDK then reports an empty account list, stored data
        // is cleared, every activity except the main one is finished and login opens. Otherwise an
        // AccountChangeEvent carries the first remaining account; if the SDK returns a null list,
        // that account is null and onAccountChange ignores it.
        if (code == RequestServiceCallback.ERROR_USETICKET_OVERDUE) {
            val activity = activityProvider.getActivityRef().get() as Activity?
            if(activity!=null){
                ConfirmDialogBuilder(activity)
                    .setContent(getString(R.string.main_string_account_overdue))
                    .setTitle(getString(R.string.identity_string_tips))
                    .setPositiveText(getString(R.string.ui_string_determine))
                    .setStyle(DialogStyle.ERROR)
                    .setButtonMode(ButtonMode.POSITIVE)
                    .setButtonListener(object : ButtonListener {
                        override fun onPositive(dialog: ConfirmDialog) {
                            var isNoAccount = false
                            val sdk = CaAccountController.getInstance()
                            if (sdk != null) {
                                sdk.removeAccount(currentAccount!!.id)
                            }
                            val allAccount = CaAccountController.getInstance()?.getSdkAllAccount()
                            isNoAccount = allAccount!=null&&allAccount.size == 0
                            if (isNoAccount) { //当前账户不存在了，跳转到登录界面
                                RenvoTecManagerUtils.clearRenvoTecData()
                                SessionUtils.finishActivitiesExceptMain(AppContext.context)
                                ARouter.getInstance().build("/login/h5login").navigation()
                            } else {
                                EventTracker.getInstance().post(
                                    AccountChangeEvent(CaAccountController.getInstance()?.getSdkAllAccount()?.let{ it.firstOrNull() })
                                )
                            }
                            dialog.dismiss()
                        }

                        override fun onNegative(dialog: ConfirmDialog) {
                        }
                    })
                    .getDialog()
                    .show()
            }
        } else if(code== RequestServiceCallback.ERROR_JWTTOKEN_APPLY_FAILED){
            ToastUtil.showToast(getString(R.string.login_string_jwttoken_error))
            SessionUtils.logout()
        }else{
            Log.d(TAG, "showLoadErrorTips: ===登录失败的code=$code")
        }
    }

    override fun onAccountChange(accountChange: AccountChangeEvent) {
        super.onAccountChange(accountChange)
        val newAccount = accountChange.account
        // A change event without an account leaves the current page as it is.
        if(newAccount!=null){
            webView.webViewManager.loadWorkbench(newAccount)
        }
    }

    fun reloadWebView() { // 加载要判空
        webView?.reload()
    }

    fun initDownloadListener() {
        webView.webViewManager.setWebViewDownLoadListener(object :IWebViewManager.IWebDownLoadListener{
            override fun onWebDownLoad(data: String) {
                // The web page's download request first asks for confirmation; declining only
                // closes the dialog.
                val activity = activityProvider.getActivityRef().get() as Activity?
                if(activity!=null){
                    presenter?.showConfirmDialog(activity,getString(R.string.main_string_load_tip),
                        getString(R.string.main_string_workbeanch_install),
                        object : ButtonListener {
                            override fun onPositive(dialog: ConfirmDialog) {
                                dialog.dismiss()
                                // The JSON sent by the page is parsed as WebDownBean, and only its
                                // downloadUrl is used.
                                val downloadUrl = Gson().fromJson(data, WebDownBean::class.java).downloadUrl
                                if(downloadUrl.isNullOrEmpty()){
                                    Log.d(TAG, "onPositive: ===========工作台下载的连接为空= 不能执行下载====")
                                    return
                                }
                                val fileName=downloadUrl.substring(downloadUrl.lastIndexOf("/"),downloadUrl.length)
                                startDownload(downloadUrl,fileName)
                            }

                            override fun onNegative(dialog: ConfirmDialog) {
                                dialog.dismiss()
                            }
                        })
                }
            }
        })
    }

    fun initSchemeListener() {
        webView?.webViewManager?.setWebSchemeStartAppListener(object :IWebViewManager.IWebSchemeStartAppListener{
            override fun onWebSchemeStartApp(data: String?) {
                Log.d(TAG, "onWebSchemeStartApp: ==========获取H5给的要唤起应用的信息=data=${data}")
                // Non-empty data from the page is parsed as LaunchThirdAppBean and passed to the
                // presenter to open the other app; empty data is only logged.
                if(!TextUtils.isEmpty(data)){
                    val bean = Gson().fromJson(data, LaunchThirdAppBean::class.java)
                    presenter?.launchThirdApp(bean)
                }else{
                    Log.d(TAG, "onWebSchemeStartApp: ============H5给的要唤起应用的信息空了，唤不了===")
                }
            }
        })
    }
}
