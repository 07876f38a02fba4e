/*
 * Drives a CaWebView through login and the workbench. Loading the login page can first write a
 * signature cookie. prepareAccount then reads the user cookies into an Account on an IO thread and
 * hands it to the OnUserAccountListener. Loading the workbench checks the account's ticket through
 * CaAccountController, re-requests it on a non-network failure, then rewrites the workbench
 * cookies and reloads or loads the page. A chain getCert → getJwtToken → getVpnNodeInfo ends in
 * the login listener. Every login failure here goes through onLoginError, which clears the
 * mIsInLogin guard. Listeners are plain fields set by the setters.
 */
package com.valvimex.velnoria.main.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.webkit.CookieManager
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import com.valvimex.velnoria.main.thirdlogin.bean.EWXLoginParam
import com.valvimex.velnoria.main.thirdlogin.bean.ThirdAuthReqBean
import com.valvimex.velnoria.main.thirdlogin.factory.AbstractFactory
import com.valvimex.velnoria.main.thirdlogin.factory.ThirdLoginType
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson
import com.fenvobex.utils.spa
import app.format.AppLogger
import app.session.AppSession
import app.util.Base64Utils
import app.util.CookieUtils
import app.util.HashUtils
import app.util.UuidUtils
import log.RequestLogger
import repository.AccountRepository
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The constructor Context is kept in mwebContext and is later used only to start the browser
 * activity for browser-based third-party auth.
 */
class WebViewManagerImpl(val webView: CaWebView, context: Context) :
    IWebViewManager {

    private val TAG = WebViewManagerImpl::class.java.simpleName

    /**
     * Callback targets for the flows below. recycle nulls the login, account, workbench and
     * third-login listeners, but not the user-account, scheme or download listeners.
     */
    private var mLoginListener: IWebViewManager.ILoginListener? = null
    private var mAccountListener: IWebViewManager.IAccountListener? = null
    private var mILoadWorkbenchListener: IWebViewManager.ILoadWorkbenchListener? = null
    private var mOnUserAccountListener: IWebViewManager.OnUserAccountListener? = null

    private var mIThirdListener: IWebViewManager.IEWXLoginListener? = null
    private var mWebSchemeStartAppListener: IWebViewManager.IWebSchemeStartAppListener? = null
    private var mWebViewDownLoadListener: IWebViewManager.IWebDownLoadListener? = null

    //记录三方登录参数
    private lateinit var thirdLoginParam: String
    /**
     * Guards prepareAccount against running twice. Only onLoginError and a successful getJwtToken
     * set it back to false; loginFailed and setOnAuthFailed go through onLoginError.
     */
    private val mIsInLogin = AtomicBoolean(false)
    private var mwebContext: Context = context

    /**
     * Scratch map reused by addCookie. It is cleared on each call, so only the signature entry
     * ever reaches CookieUtils.fillSpaCookies.
     */
    private val headMap: MutableMap<String, String> = mutableMapOf()
    /**
     * 加载登录功能
     */
    override fun loadLogin() {
        //清理session cookie
        CookieUtils.clearSessionCookies()
        // Blocks the calling thread for 100 ms between clearing session cookies and writing or
        // loading anything for the login URL.
        Thread.sleep(100)
        Log.d(TAG, "loadLogin: ==clear the login cookie")
        // The signature cookie is written only when spaswitchState is 1. The getCookie read that
        // follows is used only to log the cookie length.
        if (ServiceConfig.spaswitchState==1){
            addCookie(getLoginUrl())
            val cookie: String? =
                CookieManager.getInstance().getCookie(getLoginUrl())
            Log.d(TAG, "loadLogin: ==the length of load login cookie=${cookie?.length}")
        }
        // getLoginUrl just returns ServiceConfig.portalLoginUrl, so each of these calls sees the
        // current config value.
        webView.loadUrl(getLoginUrl())
        val loginUrl = getLoginUrl()
        Log.d(TAG, "loadLogin: =====加载的登录页面，登录url=$loginUrl==")
    }

    /**
     * 把SPA认证签名写入登录页的cookie
     */
    private fun addCookie(url: String) {
        // exportedData is read fresh on every call, so each login page load gets the current
        // signature.
        val clientStr = spa.getSpaInstance().exportedData
        Log.d(TAG, "addCookieload :url =$url,   clientStr.length=${clientStr.length}")
        headMap.clear()
        headMap["X-Spa-Auth-Signature"] = clientStr
        // When the signature is empty, no cookie is written and the page still loads, with only a
        // log entry recording it.
        if (clientStr.isNotEmpty()) {
            Log.d(TAG, "addCookie: ==add cookie operation is invoke ")
            CookieUtils.fillSpaCookies(url, headMap)
            Log.d(TAG, "addCookie: finished!! ")
        } else {
            AppLogger.instance.log(
                AppSession.instance.getCore(),
                TAG,
                "load login page extend field is empty"
            )
        }
    }


    /**
     * Uses a fixed error code, passes errorDesc as the msg argument, and goes through onLoginError
     * so the login guard is reset.
     */
    fun loginFailed(errorDesc: String?) {
        onLoginError(RequestServiceCallback.ERROR_JSBRIDGE_LOGIN_FAILED, null, errorDesc)
    }

    @SuppressLint("CheckResult")
    fun prepareAccount() {
        // A second call while the flag is set does nothing at all, not even onStartLogin.
        if (mIsInLogin.get()) return
        mIsInLogin.set(true)
        mLoginListener?.onStartLogin()
        val loginUrlNet = getLoginUrl()
        val decode = URLDecoder.decode(loginUrlNet, "UTF-8")
        AppLogger.instance.log(AppSession.instance.getCore(), TAG, "prepareAccount: ===========登录全部url =$decode")
        decode?.run {
            //从decode后的url中解析出cookie
            if (decode.contains("state")) {
                AppLogger.instance.log(
                    AppSession.instance.getCore(),
                    TAG,
                    "prepareAccount: =========兼容三方有重定向的url获取cookie== =decodeLoginUrl= $decode="
                )
                val decodeLoginUrl = decode.substring(decode.indexOf("=") + 1, decode.length)
                if (decodeLoginUrl.isEmpty()) {
                    // An '=' at the very end leaves nothing after it, so the code falls back to
                    // the login URL.
                    cookieMap = CookieUtils.parseCookieToMap(getLoginUrl())
                } else{
                    cookieMap = CookieUtils.parseCookieToMap(decodeLoginUrl)
                }
            } else {
                // Without "state", the original URL is used, not the decoded one.
                cookieMap = CookieUtils.parseCookieToMap(loginUrlNet)
                Log.d(TAG, "prepareAccount: =========非重定向的url获取cookie===")
                AppLogger.instance.log(
                    AppSession.instance.getCore(),
                    TAG,
                    "prepareAccount: =========非重定向的url获取cookie== loginUrl=$loginUrlNet"
                )
            }
        }

        // The emitted URL is ignored by map. Flowable only moves the cookie checks and the
        // repository lookup onto Schedulers.io(), and the result or error is delivered on the main
        // thread. cookieMap was already assigned on the calling thread above.
        Flowable.just(getLoginUrl()).map {
            // A missing displayName cookie resets ServiceConfig.displayName to "", so a value from
            // an earlier login does not remain.
            if (cookieMap.containsKey("displayName")) {
                cookieMap["displayName"]?.let { ServiceConfig.displayName = it }
            } else {
                ServiceConfig.displayName = ""
            }
            val userName = cookieMap["ssousername"]
            val userTicket = cookieMap["casuniquecred"]
            val userLoginKey = cookieMap["casgwusercred"]

            // If any of the three cookies is missing or empty, the throw goes to the error
            // consumer below. That ends the attempt with ERROR_COOKIE_APPLY_FAILED and clears the
            // guard.
            if (userName.isNullOrEmpty() || userTicket.isNullOrEmpty() || userLoginKey.isNullOrEmpty()) {
                AppLogger.instance.log(AppSession.instance.getCore(),
                    TAG,
                    "prepareAccount: =======userName为空，或者userTicket为空，或者 userLoginKey为空，抛异常,退出应用=="
                )
                throw RuntimeException("缺少用户数据")
            }

            val uuid = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
            val uid = "$userName@$uuid.cas"

            // An account already stored for this user name is reused, so fields not set below
            // (such as its id) keep their stored values. Otherwise a fresh Account is filled in.
            val account = AccountRepository.instance.findAccount(userName) ?: Account()
            account.apply {
                this.userName = userName
                this.userTicket = userTicket
                this.userLoginKey = userLoginKey
                this.uuid = uuid
                this.uid = uid
            }

            account
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ account ->
                mOnUserAccountListener?.onUserAccount(account)
            }, { throwable ->
                run {
                    // The success path only notifies mOnUserAccountListener and leaves mIsInLogin
                    // set. The guard is cleared later by onLoginError or a successful getJwtToken.
                    onLoginError(RequestServiceCallback.ERROR_COOKIE_APPLY_FAILED, throwable.message, "loginFailed")
                    AppLogger.instance.log(
                        AppSession.instance.getCore(),
                        TAG,
                        "prepareAccount: =======u登录失败回调被触发==msg=${throwable.message}失败的cause=${
                            throwable.cause
                        }"
                    )
                }
            })

    }

    /**
     * Expects JSON with a "type" and a string "param". Every invalid input returns early with no
     * listener callback.
     */
    override fun loadThirdLogin(context: Context, thirdLoginParam: String?) {
        if (thirdLoginParam.isNullOrEmpty()) {
            Log.d(TAG, "loadThirdLogin: =====三方登录平台是空的，没法登录===")
            AppLogger.instance.log(
                AppSession.instance.getCore(),
                TAG,
                "loadThirdLogin: =====三方登录H5传递的登录参数为空，无法登录，阻断==loginParam=${thirdLoginParam}"
            )
            return
        }
        // The raw string is stored before it is parsed, so doThirdAuthInvoke will use it even when
        // the JSON checks below reject it.
        this.thirdLoginParam = thirdLoginParam
        val json = try {
            JSONObject(thirdLoginParam)
        } catch (e: JSONException) {
            AppLogger.instance.log(AppSession.instance.getCore(), TAG, "loadThirdLogin: malformed param")
            return
        }
        // isNull is true both for a missing key and for an explicit JSON null.
        if (json.isNull("type")) {
            Log.d(TAG, "loadThirdLogin: ====H5传递三方登录类型为空=====")
            AppLogger.instance.log(AppSession.instance.getCore(), TAG, "loadThirdLogin: ====H5传递三方登录类型为空=====")
            return
        }
        val type = json.optString("type")
        // A missing or null "param" returns without any log entry, unlike the empty-string case
        // below.
        if (json.isNull("param")) {
            return
        }
        var param = json.optString("param")
        if (param.isEmpty()) {
            Log.d(TAG, "loadThirdLogin: ====H5传递三方登录参数为空=====")
            AppLogger.instance.log(
                AppSession.instance.getCore(),
                TAG,
                "loadThirdLogin: =====三方登录平台是空的，没法登录==="
            )
            return
        }

        // Each recognised ThirdLoginType name gets a handler from AbstractFactory(type), which
        // receives the context, the inner param and mIThirdListener. If no third-login listener is
        // set, the call is skipped. Unknown types are only logged.
        when (type) {
            ThirdLoginType.wework.name -> {
                mIThirdListener?.let {
                    AbstractFactory(type)
                        .produce()
                        .doLogin(context,param,it)
                }
            }
            ThirdLoginType.dingtalk.name -> {
                mIThirdListener?.let {
                    AbstractFactory(type).produce().doLogin(context,param,it)
                }
            }
            ThirdLoginType.lark.name -> {
                mIThirdListener?.let {
                    AbstractFactory(type).produce().doLogin(context,param,it)
                }
            }
            else -> {
                AppLogger.instance.log(AppSession.instance.getCore(), TAG,
                    "loadThirdLogin: ====H5传给三方登录类型未知====$type=,loginParam=$thirdLoginParam"
                )
            }
        }


    }

    /**
     * thirdLoginParam is lateinit. Calling this before loadThirdLogin has stored a value throws
     * UninitializedPropertyAccessException.
     */
    fun doThirdAuthInvoke() {
        doThhirdLoginByBrower(thirdLoginParam)
    }

    private fun doThhirdLoginByBrower(loginParam: String?) {
        if (loginParam.isNullOrBlank()){
            AppLogger.instance.log(AppSession.instance.getCore(), TAG,
                "loadThirdLogin: ====H5传递三方登录认证参数为空===loginParam=$loginParam"
            )
            return
        }
        // The stored string is parsed twice. The outer JSON gives stateType and param, and param
        // is itself JSON that is parsed into EWXLoginParam for appId and sch.
        val authReqBean = Gson().fromJson(loginParam, ThirdAuthReqBean::class.java)
        val param = authReqBean.param
        val stateType = authReqBean.stateType

        if (param.isNullOrBlank()) {
            AppLogger.instance.log(AppSession.instance.getCore(), TAG,
                "loadThirdLogin: ====H5传递三方登录认证parm为空===param=$param,登录阻断"
            )
            return
        }
        val bean = Gson().fromJson(param, EWXLoginParam::class.java)
        val raservice = ServiceConfig.portalService
        val appid = bean.appId
        val redirect_url = bean.sch
        AppLogger.instance.log(AppSession.instance.getCore(), TAG,
            "doLogin: =====combine lark host=$raservice"
        )
        Log.d(
            TAG,
            "doLogin: ==appId=$appid,redirect_url=$redirect_url,stateType=$stateType"
        )

        val encode = URLEncoder.encode(redirect_url, "UTF-8")
        val combineUrl = "$raservice/app/login.html?appid=$appid&redirect_url=$encode&state=$stateType"
        Log.d(TAG, "doLogin: lark sso combine url=$combineUrl,encodeUrl=$encode")
        val scheme = Uri.parse(combineUrl)
        val intent =
            Intent(Intent.ACTION_VIEW, scheme)
        // NEW_TASK is required by Android when starting an activity from a Context that is not an
        // Activity, which mwebContext may be.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        mwebContext.startActivity(intent)
        // Clearing the stored value means a repeated invoke hits the blank check above and returns
        // without opening a browser again.
        thirdLoginParam = ""
    }


    /**
     * Returns silently when no account listener is bound or bindAccount returns null. bindAccount
     * is called again for the actual load, so the !! below relies on it still returning an
     * account.
     */
    override fun loadWorkbench() {
        Log.d(TAG, "loadWorkbench: =====加载工作台==")
        if (mAccountListener?.bindAccount()==null){return}
        if (mAccountListener?.bindAccount() == null) {
            AppLogger.instance.log(
                AppSession.instance.getCore(),
                "webviewImp",
                "mAccountListener?.bindAccount()==null ,may cause crash"
            )
        }
        loadWorkbench(mAccountListener?.bindAccount()!!)
        Log.d(TAG, "loadWorkbench: =====加载工作台  loadWorkbench(mAccountListener?.bindAccount()!!)==")
    }

    override fun loadWorkbench(account: Account) {
        // On API 26 and above, the WebView's current client is used. Below that, a new
        // SslWebViewClient is built here. setAccountId reaches the client only when it is an
        // SslWebViewClient.
        val client: Any = if (Build.VERSION.SDK_INT >= 26) {
            Log.d(TAG, "loadWorkbench: hhhhhhhh==111==")
            webView.webViewClient
        } else {
            Log.d(TAG, "loadWorkbench: hhhhhhhh==222==")
            Log.d(TAG, "loadWorkbench: hhhhhhhh==333==")
            SslWebViewClient(webView, mwebContext)
        }
        if (client is SslWebViewClient) {
            client.setAccountId(account.id)
        }
        mILoadWorkbenchListener?.onStartLoadWorkbench()

        // Any failure other than ERROR_NET_ERROR is treated as an expired ticket and triggers
        // getUserTicket. A network error ends in onLoadWorkbenchFailed. If getInstance() returns
        // null, nothing follows onStartLoadWorkbench.
        CaAccountController.getInstance()?.checkUserTicket(account,
            object : RequestServiceCallback {

                override fun onFailed(code: Int, msg: String?) {
                    if (code != RequestServiceCallback.ERROR_NET_ERROR) {
                        AppLogger.instance.log(
                            AppSession.instance.getCore(),
                            TAG,
                            "onFailed: =====加载工作台时checkUserTicket请求失败，小token 过期，重新getUserTicket()===code=$code   msg=$msg"
                        )
                        getUserTicket(account)

                    } else {
                        AppLogger.instance.log(
                            AppSession.instance.getCore(),
                            TAG,
                            "onFailed: =====加载工作台时checkUserTicket请求失败，别的原因导致，回调加载工作台失败的回调=code=$code  message=$msg"
                        )
                        mILoadWorkbenchListener?.onLoadWorkbenchFailed(code, msg)
                    }
                }
                override fun onSuccess(account: Account) {
                    Log.d(TAG, "onSuccess: =====加载工作台时checkUserTicket请求成功，小token 没过期=成功后开始获取jwtToken=====")
                    AppLogger.instance.log(
                        AppSession.instance.getCore(),
                        TAG,
                        "handler: ===H5给的=getPlatForm=方法的callback为空，阻断======="
                    )
                    // The account passed to onSuccess shadows the outer parameter, so the id comes
                    // from the controller's result.
                    setLoadWorkbenchSuccess(account.id)
                }
            })
    }

    /**
     * A second failure here is final: it reports onLoadWorkbenchFailed with the controller's code
     * and message. Success continues exactly like a valid ticket would.
     */
    private fun getUserTicket(account: Account) {
        CaAccountController.getInstance()?.getUserTicket(account, object : RequestServiceCallback{
            override fun onFailed(code: Int, msg: String?) {
                Log.d(TAG, "onFailed: =====请求小token失败，加载工作台失败的回调=====")
                AppLogger.instance.log(
                    AppSession.instance.getCore(),
                    TAG,
                    "onFailed: =====请求小token失败，加载工作台失败的回调===code=$code message=$msg"
                )
                mILoadWorkbenchListener?.onLoadWorkbenchFailed(code, msg)
            }
            override fun onSuccess(account: Account) {
                AppLogger.instance.log(
                    AppSession.instance.getCore(),
                    TAG,
                    "onSuccess: =====请求小token成功，开始加载工作台==setLoadWorkbenchSuccess()==="
                )
                Log.d(TAG, "onSuccess: =====请求小token成功，开始加载工作台==setLoadWorkbenchSuccess()===")
                setLoadWorkbenchSuccess(account.id)
            }
        },true)
    }

    /**
     * 刷新Cookie 上的用户信息
     */
    override fun refreshCookie(accountid: Long): Boolean {

        // Returns false when no account listener is bound, even though the account itself comes
        // from AccountRepository. setLoadWorkbenchSuccess ignores the return value.
        if (mAccountListener == null) {
            return false
        }
        val account: Account = AccountRepository.instance.getAccount(accountid)?: return false
        val cookieMp = HashMap<String, String>()
        // The !! operators throw NullPointerException if the stored account lacks a user name,
        // ticket or login key.
        cookieMp["ssousername"] = account.userName!!
        cookieMp["casuniquecred"] = account.userTicket!!
        cookieMp["casgwusercred"] = account.userLoginKey!!
        // The signature is added only when it is non-empty. Otherwise only the three user cookies
        // are written.
        val clientHelloStr = spa.getSpaInstance().exportedData
        if (clientHelloStr.isNotEmpty()) {
            Log.d(TAG, "WebViewManager: ======clientHelloStr.length=${clientHelloStr.length}")
            cookieMp["X-Spa-Auth-Signature"] = clientHelloStr
            AppLogger.instance.log(
                AppSession.instance.getCore(), TAG,
                "refreshCookie: the xspa-auth value is ok,clientHelloStr.length=${clientHelloStr.length}"
            )
        } else {
            AppLogger.instance.log(
                AppSession.instance.getCore(), TAG,
                "refreshCookie: value ,the xspa-auth is null"
            )
        }
        // The cookies are written for the workbench URL, which is where setLoadWorkbenchSuccess
        // then navigates or reloads.
        CookieUtils.fillCookies(getWorkbenchUrl(), cookieMp)
        Log.d(TAG, "refreshCookie: ====加载工作台时刷新cookie===")
        AppLogger.instance.log(AppSession.instance.getCore(), TAG, "refreshCookie: ====加载工作台时刷新cookie===")

        return true
    }

    /**
     * 加载工作台成功后，刷新cookie并刷新或加载工作台页面
     */
    private fun setLoadWorkbenchSuccess(accountId: Long) {
        refreshCookie(accountId)
        // With back history, the current page is reloaded and the knock uses its host and port.
        // Without history, the workbench URL is loaded and the knock uses portalService's host and
        // port. In both cases the knock happens only when portalService is set and spaswitchState
        // is 1.
        val backFontForString = webView.canGoBack()
        if (backFontForString) {
            //加载之前，需要判断是否是需要敲门
            if (!ServiceConfig.portalService.isNullOrEmpty() && ServiceConfig.spaswitchState==1) {

                val url = URL(webView.url)
                RequestLogger.knock(ServiceConfig.portalService, url.host, url.port)
                AppLogger.instance.log(
                    AppSession.instance.getCore(), TAG,
                    "setLoadWorkbenchSuccess: ===加载工作台时开始敲门的==="
                )
            }
            webView.reload()
        } else {
            //无法回退时，直接加载工作台页面
            if (!ServiceConfig.portalService.isNullOrEmpty()&& ServiceConfig.spaswitchState==1) {
                val url = URL(ServiceConfig.portalService)
                //加载之前，需要判断是否是需要敲门
                RequestLogger.knock(ServiceConfig.portalService, url.host, url.port)
                AppLogger.instance.log(
                    AppSession.instance.getCore(), TAG,
                    "setLoadWorkbenchSuccess: ===加载工作台时开始敲门的==="
                )
            }
            webView.loadUrl(getWorkbenchUrl())
            getWorkbenchUrl()?.let {
                Log.d(
                    TAG,
                    "setLoadWorkbenchSuccess: ======加载工作台的连接为==getWorkbenchUrl()=$it"
                )
                AppLogger.instance.log(
                    AppSession.instance.getCore(), TAG,
                    "setLoadWorkbenchSuccess: ======加载工作台的连接为==getWorkbenchUrl()=$it"
                )
            }
        }
        // Success is reported once the load or reload has been requested, not when the page has
        // finished loading.
        mILoadWorkbenchListener?.onLoadWorkbenchSuccess()
    }


    private fun getJwtToken(account: Account) {
        CaAccountController.getInstance()?.getJwtToken(account, object : RequestServiceCallback.HeartBeatOffCallBack<Account>{
            override fun onFailed(code: String?, requestInfo: String?, msg: String?) {
                AppLogger.instance.log(
                    AppSession.instance.getCore(), TAG,
                    "onFailed: =======获取jwtToken失败，触发登录失败的回调==="
                )
                // A non-blank code is converted with toInt, which throws NumberFormatException for
                // non-numeric text. A blank code is mapped to ERROR_NET_ERROR with a fixed
                // description.
                if (!code.isNullOrBlank()) {
                    onLoginError(code.toInt(), requestInfo, msg)
                } else {
                    onLoginError(
                        RequestServiceCallback.ERROR_NET_ERROR,
                        "获取jwtToken失败",
                        msg
                    )
                }
            }

            override fun onSuccess(account: Account) {
                // The guard is cleared before the VPN node request, and login success is reported
                // from getVpnNodeInfo whether or not that request succeeds.
                mIsInLogin.set(false)
                AppLogger.instance.log(
                    AppSession.instance.getCore(), TAG,
                    "onSuccess: =======获取jwtToken成功，开始请求sdp列表==="
                )
                getVpnNodeInfo(ServiceConfig.raService, account)
            }

        }, true)
    }

    /**
     * 申请证书，成功后获取jwtToken
     */
    private fun getCert(account: Account) {
        // Failure codes are mapped the same way as in getJwtToken, except that a blank code passes
        // requestInfo through. logId()!! throws if no log id is available.
        CaAccountController.getInstance()?.applyCertificate(account, object : RequestServiceCallback.HeartBeatOffCallBack<Account>{
            override fun onFailed(code: String?, requestInfo: String?, msg: String?) {
                if (!code.isNullOrBlank()) {
                    onLoginError(code.toInt(), requestInfo, msg)
                } else {
                    onLoginError(
                        RequestServiceCallback.ERROR_NET_ERROR,
                        requestInfo,
                        msg
                    )
                }
            }

            override fun onSuccess(account: Account) {
                AppLogger.instance.log(
                    AppSession.instance.getCore(), TAG,
                    "onSuccess: =======获取证书成功，then jwtToken==="
                )
                getJwtToken(account)
            }
        }, false, false, AppLogger.instance.logId()!!)

    }

    fun getVpnNodeInfo(url:String,account: Account){
        // An empty url ends the chain with only a log line, and mLoginListener receives no
        // callback.
        if (url.isEmpty()){
            AppLogger.instance.log(
                AppSession.instance.getCore(), TAG,
                "getVpnNodeInfo: ---===请求url为空===="
            )
            return
        }
        CaAccountController.getInstance()?.getVpnNodes(url,account,object : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<VpnNodesRes>>{
            // A failed node request still reports login success, so the node list does not block
            // login.
            override fun onFailed(code: String?, requestInfo: String?, msg: String?) {
                AppLogger.instance.log(
                    AppSession.instance.getCore(), TAG,
                    "onFailed: =======获取sdp数据失败，但不能影响登录，在登录成功后再拉一次sdp列表的数据，==="
                )
                mLoginListener?.onLoginSuccess(account)
            }
             override fun onSuccess(datas: DataResponse<VpnNodesRes>) {
                 AppLogger.instance.log(
                     AppSession.instance.getCore(), TAG,
                     "onSuccess: =======获取sdp数据成功，并将数据保存，==="
                 )
                 // After the node data is saved, a fingerprint is stored: the data is converted to
                 // Gson JSON, then to UTF-8 bytes, then Base64, and the MD5 of that Base64 text is
                 // saved.
                 ServiceConfig.saveVpnInfo(datas.data)
                 val toJson = Gson().toJson(datas.data)
                 val encode = Base64Utils.encode(toJson.toByteArray())
                 val signMd5 = HashUtils.md5(encode)
                 ServiceConfig.saveVpnInfoMD5(signMd5)
                 mLoginListener?.onLoginSuccess(account)
            }

        })
    }


    /**
     * The guard is cleared before the listener runs, so the listener may start a new login from
     * inside its callback.
     */
    private fun onLoginError(errorCode: Int, errorDesc: String?, msg: String?) {
        mIsInLogin.set(false)
        mLoginListener?.onLoginError(errorCode, errorDesc, msg)
    }


    /**
     * Reports success directly and does not touch mIsInLogin.
     */
    fun setUserAuthInfo(account: Account) {
        mLoginListener?.onLoginSuccess(account)
    }

    fun setOnAuthFailed(errorCode: Int, errorDesc: String?, msg: String?) {
        onLoginError(errorCode, errorDesc, msg)
    }


    override fun bindAccount(accountListener: IWebViewManager.IAccountListener) {
        mAccountListener = accountListener
    }

    override fun setLoginListener(loginListener: IWebViewManager.ILoginListener) {
        mLoginListener = loginListener
    }

    override fun setLoadWorkbenchListener(loadWorkbenchListener: IWebViewManager.ILoadWorkbenchListener) {
        mILoadWorkbenchListener = loadWorkbenchListener
    }

    override fun setWebSchemeStartAppListener(webViewSchemeStartAppListener: IWebViewManager.IWebSchemeStartAppListener) {
        mWebSchemeStartAppListener = webViewSchemeStartAppListener
    }

    /**
     * Forwards the data unchanged. The event is dropped if no scheme listener is set.
     */
    override fun getLaunchAppData(data: String?) {
        mWebSchemeStartAppListener?.onWebSchemeStartApp(data)

    }

    override fun setOnUserAuthListener(onUserAccountListener: IWebViewManager.OnUserAccountListener) {
        mOnUserAccountListener = onUserAccountListener
    }

    override fun setWebViewDownLoadListener(webViewDownloadListener: IWebViewManager.IWebDownLoadListener) {
        mWebViewDownLoadListener = webViewDownloadListener
    }

    /**
     * Forwards the data unchanged. The event is dropped if no download listener is set.
     */
    override fun startWebDownLoad(data: String) {
        mWebViewDownLoadListener?.onWebDownLoad(data)
    }

    override fun setThirdLoginListener(loadWorkbenchListener: IWebViewManager.IEWXLoginListener) {
        mIThirdListener = loadWorkbenchListener
    }

    override fun getLoginUrl(): String {
        return ServiceConfig.portalLoginUrl
    }

    override fun getWorkbenchUrl(): String {
        return ServiceConfig.portalService + "/app/index.html"
    }

    /**
     * Assigned only in prepareAccount before the Flowable is built, and read only inside that
     * Flowable's map.
     */
    private lateinit var cookieMap: Map<String, String>

    /**
     * Only drops listener references. The WebView, the context and the other three listeners are
     * left as they are.
     */
    fun recycle() {
        mLoginListener = null
        mILoadWorkbenchListener = null
        mAccountListener = null
        mIThirdListener = null
    }

    /**
     * Prints template to standard output, or default when template is null. println writes "null"
     * when both are null.
     */
    private fun extDefault(template: String?, default: String?) {
        println(template ?: default)
    }
}
