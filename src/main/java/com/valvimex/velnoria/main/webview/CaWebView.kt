/*
 * Wraps BridgeWebView so H5 pages can reach native login, third-party login, download, app-launch
 * and SPA knock handling through named JavaScript handlers. A companion block builds a shared
 * header map and SPA switch once per class load. Every constructor passes these to the superclass
 * and then runs init(). init() configures WebSettings, tags the user agent, creates the DingTalk
 * result receiver, installs login listeners and registers the handlers, most of which forward to
 * the WebViewManagerImpl in mManager. Login outcomes return to H5 through callHandler on the
 * third-login result name, and detachAllViewsFromParent undoes the registrations and recycles the
 * manager.
 */
package com.valvimex.velnoria.main.webview

import android.content.Context
import androidx.core.content.ContextCompat
import android.content.IntentFilter
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebSettings
import app.format.AppLogger
import log.RequestLogger
import app.session.AppSession
import app.util.DeviceInfo
import app.util.LanguageHelper
import app.util.SpUtils
import appinfo.PackageUtils
import app.util.WeakHandler
import com.valvimex.velnoria.jsbridge.BridgeHandler
import com.valvimex.velnoria.jsbridge.BridgeWebView
import com.valvimex.velnoria.jsbridge.CallBackFunction
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.thirdlogin.EWXConstant
import com.valvimex.velnoria.main.thirdlogin.factory.ThirdLoginType
import com.valvimex.velnoria.main.webutils.WebConstant
import com.google.gson.Gson
import com.fenvobex.utils.spa
import dingtalk.DingTalkResultReceiver
import org.json.JSONException
import org.json.JSONObject

class CaWebView : BridgeWebView {

    /**
     * Property initializers run after the super constructor and before each secondary constructor
     * body, so this handler exists before init() registers the token handler that posts to it.
     */
    private var safeHandler = WeakHandler(this, CaWebViewSafeHandler(this))

    /**
     * The cast succeeds because headerMap is a LinkedHashMap, which is a HashMap subclass. The
     * companion init has already stored the signature header before any constructor runs.
     */
    constructor(context: Context?) : super(context, spaSwitch, headerMap as HashMap<String, String>) {
        Log.d(
            TAG,
            "addtions value of headerMap==11=:$headerMap "
        )
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(
        context,
        attrs,
        spaSwitch,
        headerMap as HashMap<String, String>
    ) {
        Log.d(
            TAG,
            "addtions value of headerMap==12=:$headerMap "
        )
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle,
        spaSwitch,
        headerMap as HashMap<String, String>
    ) {
        Log.d(
            TAG,
            "addtions value of headerMap==13=:$headerMap "
        )
        init()
    }

    /**
     * This null initializer runs before the constructor body, so it cannot overwrite the receiver
     * that init() assigns later.
     */
    private var dingResultBroadCast: DingTalkResultReceiver? = null
    private lateinit var mManager: WebViewManagerImpl

    /**
     * Unregisters eight of the handlers added in init(), unregisters the DingTalk receiver from
     * the same context it was registered on, cancels safeHandler and recycles mManager. mManager
     * is lateinit, so this relies on init() having run, which every constructor ensures.
     */
    public override fun detachAllViewsFromParent() {
        super.detachAllViewsFromParent()
        unRegisterHandler(WebConstant.JS_LOGIN_SUCCESS_METHOD_NAME)
        unRegisterHandler(WebConstant.JS_LOGIN_FAILED_METHOD_NAME)
        unRegisterHandler(WebConstant.JS_TOKEN_VALIDATE_METHOD_NAME)
        unRegisterHandler(WebConstant.JS_LOGIN_PLATFORM_METHOD_NAME)
        unRegisterHandler(WebConstant.JS_THIRD_LOGIN_METHOD_NAME)
        unRegisterHandler(WebConstant.JS_THIRD_LOGIN_RESULT_NAME)
        unRegisterHandler(WebConstant.JS_WEBVIEW_DOWNLOAD)
        unRegisterHandler(WebConstant.JS_SCHEME_LAUNCH_APP_NAME)
        val mContext = context
        mContext?.unregisterReceiver(dingResultBroadCast)
        safeHandler.cancelAll()
        mManager.recycle()
    }

    private fun init() {
        val mContext = context
        // mManager must be set first, because setThirdLoginListener and every forwarding handler
        // below dereference it.
        mManager = WebViewManagerImpl(this, mContext)
        this.overScrollMode = OVER_SCROLL_NEVER
        val currentapiVersion = Build.VERSION.SDK_INT
        // Uses reflection to call the setter with false. getMethod throws if the settings class
        // lacks that method.
        settings::class.java.getMethod("setAllowUniversalAccessFromFileURLs", Boolean::class.java)
            .also {
                it?.invoke(
                    settings, false
                )
            }
        settings?.domStorageEnabled = true
        settings?.allowFileAccess = true
        settings?.allowFileAccessFromFileURLs = false
        settings?.displayZoomControls = true
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        // The safeBrowsingEnabled setter exists only from API level 26, hence the version check.
        if (currentapiVersion >= 26) {
            settings.safeBrowsingEnabled = true
        }

        val cookieManager: CookieManager = CookieManager.getInstance()
        // Lets this WebView store and send cookies for third-party origins.
        cookieManager.setAcceptThirdPartyCookies(this, true)

        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        //设置缓存模式
        settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // The unmodified user agent is saved before the marker is appended below, so other code
        // can read the original value under the key originUa.
        val originUa = settings.userAgentString;
        //保存原始UA，并给UA添加一个独有标识
        SpUtils.getDefaultInstance().putStringAsync("originUa", originUa)
        settings.userAgentString = settings.userAgentString + " sampleappua "
        // The receiver must exist before the two calls below, which attach its listener and then
        // register it. Because of that order, no broadcast can arrive before a listener is set.
        dingResultBroadCast = DingTalkResultReceiver()
        setDingTalkLoginListener()
        setThirdLoginListener()
        registerDingTalkBroadCast()
        //接收h5在登陆成功的时候设置的数据
        registerHandler(
            WebConstant.JS_LOGIN_SUCCESS_METHOD_NAME
        ) { s, function ->
            AppLogger.log(
                AppSession.getInstance().core, logTag,
                "===========收到H5的登录成功的通知函数 setLoginInfo"
            )
            mManager.prepareAccount()
        }

        //接收h5在登录失败的时候设置的登陆数据
        registerHandler(
            WebConstant.JS_LOGIN_FAILED_METHOD_NAME
        ) { s, function ->
            AppLogger.log(
                AppSession.getInstance().core, logTag,
                "===========收到H5的=loginFailed方法后执行登录失败的回调 loginFailed"
            )
            // Both login handlers ignore the payload and never call the JS callback. This one
            // always passes an empty string to loginFailed.
            mManager.loginFailed("")
        }

        /**
         * 给H5注册的late方法是，让H5知道我这边支持三方登录的的平台，主动提供给给H5知道
         */
        registerHandler(
            WebConstant.JS_LOGIN_PLATFORM_METHOD_NAME
        ) { s, function ->
            if (function == null) {
                Log.d(
                    logTag,
                    "handler: ===H5给的=getPlatForm=方法的callback为空，阻断======="
                )
                AppLogger.log(
                    AppSession.getInstance().core,
                    logTag,
                    "handler: ===H5给的=getPlatForm=方法的callback为空，阻断======="
                )
                return@registerHandler
            }
            // A language string containing zh maps to cn, and one containing en maps to en.
            // Anything else, for example fr, leaves language empty.
            val currentLanguage: String =
                LanguageHelper.currentLanguage(this@CaWebView.context)
            var language = ""
            if (currentLanguage!!.contains("zh")) {
                language = "cn"
            } else if (currentLanguage.contains("en")) {
                language = "en"
            }
            // The platforms are offered in a fixed order: wework, lark, then dingtalk.
            val thirdPartyList: MutableList<String> = ArrayList<String>()
            thirdPartyList.add(ThirdLoginType.wework.name)
            thirdPartyList.add(ThirdLoginType.lark.name)
            thirdPartyList.add(ThirdLoginType.dingtalk.name)
            // isWebLoginFirst is true only when the installed version code is above 38. For
            // example, 39 gives true and 38 gives false.
            val isWebLoginFirst = PackageUtils.getVersionCode(this@CaWebView.context) > 38
            val data = DataBean("android", language, true, thirdPartyList, isWebLoginFirst)

            // Wraps the data with status string 200 before Gson serializes it. The handler returns
            // early when no callback was supplied.
            val bean = PlatformBean("200", data)
            val result: String = Gson().toJson(bean)
            Log.d(
                logTag,
                "handler: =====注册getPlatForm()给H5,并将语言和平台json给H5=$result"
            )
            AppLogger.log(
                AppSession.getInstance().core, logTag,
                "handler: =====注册getPlatForm()给H5,并将语言和平台json给H5=$result"
            )
            function.onCallBack(result)
        }

        /**
         * 敲门操作
         * data：敲门数据
         * data.host:敲门地址(不包含协议和端口号)
         * data.port:敲门端口
         */
        registerHandler(
            WebConstant.JS_LOGIN_SPA_METHOD_NAME
        ) { data, function ->
            if (data == null || data.length == 0) {
                Log.d(logTag, "handler: ==H5调用knockSpa()方法,返回敲门的数据为空，直接return")
                AppLogger.log(
                    AppSession.getInstance().core, logTag,
                    "handler: ==H5调用knockSpa()方法,返回敲门的数据为空，直接return"
                )
                return@registerHandler
            }

            // Malformed JSON ends the handler silently, and no knock is made.
            val jsonObject = try {
                JSONObject(data!!)
            } catch (e: JSONException) {
                return@registerHandler
            }
            // optString returns an empty string for a missing key, so a payload without host stops
            // at the check below.
            val host = jsonObject.optString("host")
            val port = jsonObject.optString("port")
            if (host == null || host.length == 0) {
                return@registerHandler
            }

            // The knock target is built from https, the host, a colon and the raw port string.
            val sb = StringBuffer("https://").append(host).append(":").append(port)

            if (DeviceInfo.isNetworkAvailable(this@CaWebView.context)) {
                AppLogger.log(
                    AppSession.getInstance().core, logTag,
                    "handler: ==环境开了spa，H5调用knockSpa方法敲门"
                )
                Log.d(logTag, "handler: ==环境开了spa，H5调用knockSpa方法敲门")
                // The knock runs only when the network is available and the port parses as an
                // integer. For example, port 8443 knocks on 8443, while an empty or non-numeric
                // port returns without knocking.
                val portNum = port.toIntOrNull() ?: return@registerHandler
                RequestLogger.knock(sb.toString(), host!!, portNum)
            }
        }

        registerHandler(
            WebConstant.JS_TOKEN_VALIDATE_METHOD_NAME
        ) { data, function ->
            Log.d(TAG, "handler: =======tokenValidate被调用=====前端告诉我token过期=======")
            AppLogger.log(
                AppSession.getInstance().core,
                logTag,
                "handler: =======tokenValidate被调用=====前端告诉我token过期======="
            )
            // The token-expired notice is deferred by one second through safeHandler.
            // detachAllViewsFromParent calls safeHandler.cancelAll() during teardown.
            safeHandler.sendEmptyMessageDelayed(65824, 1000L)

        }

        //接收web拉起scheme的时候，发过来的scheme数据
        registerHandler(
            WebConstant.JS_SCHEME_LAUNCH_APP_NAME
        ) { data, function ->
            Log.d(
                TAG,
                "handler: =======launchApp接口，前端给的数据为data=$data"
            )
            AppLogger.log(
                AppSession.getInstance().core,
                logTag,
                "handler: =======launchApp接口，前端给的数据为data=$data"
            )
            // Unlike the download and third-login handlers, this one forwards data to the manager
            // even when it is null or empty.
            mManager.getLaunchAppData(data)
        }

        //接收h5需要下载功能发过来的下载的地址
        registerHandler(
            WebConstant.JS_WEBVIEW_DOWNLOAD
        ) { data, function ->
            if (data == null || data.length == 0) {
                Log.d(
                    TAG,
                    "handler: =====调用工作台需要功能的downloadAction（）方法，返回下载的地址为空，直接return======="
                )
                return@registerHandler
            }
            Log.d(
                TAG,
                "handler: =====调用工作台需要功能的downloadAction（）方法，执行下载==startWebDownLoad（）方法===="
            )
            mManager.startWebDownLoad(data)
        }

        /**
         *接收H5传过来的三方登录的平台
         *要根据所要三方平台的授权来做处理
         */
        registerHandler(
            WebConstant.JS_THIRD_LOGIN_METHOD_NAME
        ) { data, function ->
            Log.d(logTag,"handler: ======获取H5传过来的登录的三方平台====")
            if (data == null || data.length == 0) {
                Log.d(
                    TAG,
                    "handler: =====H5传过来登录三方平台为空或者平台未知，不能进行的登录===="
                )
                return@registerHandler
            }
            // Only a non-empty platform string reaches the manager, which performs the chosen
            // platform's authorization.
            mManager.loadThirdLogin(context, data)

        }
    }

    private fun registerDingTalkBroadCast() {
        val filter = IntentFilter()
        filter.addAction(EWXConstant.DING_RESULT_ACTION)
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(context, dingResultBroadCast, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun setDingTalkLoginListener() {
        // On success and on cancel, the callback JSON is forwarded unchanged to H5 through the
        // third-login result handler.
        dingResultBroadCast?.setLoginListener(object : IWebViewManager.IEWXLoginListener {
            override fun onLoginSuccess(json: String?) {
                Log.d(
                    logTag,
                    "onLoginSuccess: ==========钉钉授权成功了，成功的json=$json=="
                )
                mManager.webView.callHandler(
                    WebConstant.JS_THIRD_LOGIN_RESULT_NAME, json, null
                )
                AppLogger.log(
                    AppSession.getInstance().core,
                    logTag,
                    "onLoginSuccess: ==========钉钉授权成功了，成功的json=$json=="
                )
            }

            // On failure, H5 is not notified here; control passes to doThirdAuthInvoke instead.
            override fun onLoginFailed(json: String?) {
                AppLogger.log(
                    AppSession.getInstance().core,
                    logTag,
                    "onCancel: ==========钉钉授权失败，尝试免密授权的方式="
                )
                mManager.doThirdAuthInvoke()

            }

            override fun onCancel(json: String?) {
                Log.d(
                    logTag,
                    "onCancel: ==========钉钉授权取消了=,取消的回调数据为 json=$json="
                )
                AppLogger.log(
                    AppSession.getInstance().core, logTag,
                    "onCancel: ==========钉钉授权取消了=,取消的回调数据为 json=$json="
                )

                //钉钉取消登陆要将取消的回调发给H5
                mManager.webView.callHandler(
                    WebConstant.JS_THIRD_LOGIN_RESULT_NAME, json, null
                )
            }
        })
    }

    /**
     * Mirrors the DingTalk listener: success and cancel forward the JSON to H5, while failure
     * falls back to doThirdAuthInvoke.
     */
    private fun setThirdLoginListener() {
        mManager.setThirdLoginListener(object : IWebViewManager.IEWXLoginListener {
            /**
             * 三方登录成功
             */
            override fun onLoginSuccess(json: String?) {
                Log.d(logTag, "onLoginSuccess: =======三方登录成功==$json==")
                AppLogger.log(
                    AppSession.getInstance().core, logTag,
                    "onLoginSuccess: =======三方登录成功==$json=="
                )
                mManager.webView.callHandler(
                    WebConstant.JS_THIRD_LOGIN_RESULT_NAME, json, null
                )
            }

            /**
             * 三方登录失败的情况
             */
            override fun onLoginFailed(json: String?) {
                Log.d(logTag, "onLoginFailed: =======三方的登录失败==$json==")
                AppLogger.log(
                    AppSession.getInstance().core,
                    logTag,
                    "onLoginFailed: =======三方的登录失败==" + json + "=尝试免密认证的方式="
                )
                mManager.doThirdAuthInvoke()
            }

            /**
             * 三方登录自己取消的情况
             */
            override fun onCancel(json: String?) {
                Log.d(logTag, "onCancel: =======三方登录取消==$json==")
                AppLogger.log(
                    AppSession.getInstance().core,
                    logTag,
                    "onCancel: =======三方登录取消==$json=="
                )
                mManager.webView.callHandler(
                    WebConstant.JS_THIRD_LOGIN_RESULT_NAME, json, null
                )
            }

        })
    }

    /**
     * Companion members initialize in declaration order when the class loads. headerMap and
     * spaSwitch are therefore ready before the first constructor hands them to the superclass.
     */
    companion object {
        private val TAG = "CaWebView"
        private val headerMap: MutableMap<String, String> = java.util.LinkedHashMap()
        /**
         * Read once per class load, so every instance gets the same switch value, and later
         * configuration changes are not picked up.
         */
        private val spaSwitch: Int = ServiceConfig.getSpaswitchState()

        init {
            Log.d(TAG, "buildHeaderMap: when is called this method  buildHeaderMap")
            val clientHelloStr = spa.getSpaInstance().exportedData

            Log.d(
                TAG,
                "shouldInterceptRequest: =====Spa ==11=clientHelloStr=$clientHelloStr"
            )
            // The header is set once and shared by every instance, because all constructors pass
            // the same map.
            headerMap["X-Spa-Auth-Signature"] = clientHelloStr
        }
    }

    private val logTag = "CaWebView"
    /**
     * Exposes mManager to callers. It is always initialized after construction because each
     * constructor calls init().
     */
    val webViewManager: WebViewManagerImpl
        get() = mManager

}
