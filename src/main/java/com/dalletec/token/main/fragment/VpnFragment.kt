/*
 * Runs the VPN tab: it switches between the logged-out, no-node and node layouts, lets the user
 * pick an access node and a TCP or UDP mode, starts and stops the tunnel through SdpAccessHelper,
 * and shows the Wi-Fi username, password and bound Wi-Fi list. Connection progress lives in the
 * string field vpnState, which holds the name of VpnStateEnum.NO, CANCEL or YES. Click handlers,
 * the helper's VpnEventListener callbacks and the VPN permission launcher all read and write it.
 * pendingReconnect and userToggled carry intent across a stop until the next onStop callback.
 * refreshUi assigns the lateinit accessSdpHelper that every listener registration dereferences, so
 * initView has to run before initListeners. Preference keys such as "stopSdpManual",
 * "isFirstStart" and the password key keep the user's choices across launches.
 */
package com.dalletec.token.main.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import core.AppContext
import app.session.AppSession
import com.airbnb.lottie.LottieDrawable
import com.alibaba.android.arouter.launcher.ARouter
import com.valvimex.velnoria.api.http.beans.response.ConnectNodeList
import com.valvimex.velnoria.api.http.beans.response.NodeListBean
import com.valvimex.velnoria.api.http.beans.response.ProtocolConfBean
import com.valvimex.velnoria.api.http.beans.response.RefrehPwdResponse
import com.valvimex.velnoria.api.http.beans.response.VPNSessionRes
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
import com.valvimex.velnoria.main.bean.AssembleLogData
import com.valvimex.velnoria.main.bean.WifiAccessBean
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.utils.netReceiver.NetworkMonitorManager
import com.valvimex.velnoria.utils.netReceiver.enums.NetworkState
import com.dalletec.token.main.R
import com.dalletec.token.main.activity.MainActivity
import com.dalletec.token.main.adapter.WifiAdapter
import com.dalletec.token.main.bean.NavTab
import com.dalletec.token.main.popupwindow.ChooseVpnMode
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import dialog.LoadingDialog
import app.model.AccountChangeEvent
import app.model.MessageWrapper
import kotlinx.android.synthetic.main.main_fragment_vpn.*
import app.format.AppLogger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.vpn.ui.VpnNodePopup
import prefs.SharedPrefsHelper
import rx.RxViewUtils
import vpn.VpnUpdateReceiver
import repository.AccountRepository
import sdk.nextgenvpn.bean.FormateSpeedBean
import com.dalletec.token.main.bean.MeasureSpeedCategory
import com.dalletec.token.main.bean.VpnConstantEnum
import sdk.nextgenvpn.bean.VpnStateEnum
import sdk.nextgenvpn.bean.VpnStatePingRe
import sdk.nextgenvpn.sdpaccess.ConnectSdpHelper
import sdk.nextgenvpn.sdpaccess.OnVpnGateListener
import sdk.nextgenvpn.sdpaccess.onSdpReconnectListener
import app.notify.NotificationHelper
import app.notify.SdpAccessHelper
import app.notify.SdpStorageKeys
import sdp.VpnNodeManager
import app.mvp3.SdpVpnModel
import app.mvp3.SdpVpnPresenter
import app.mvp3.SdpVpnView
import app.security.SessionUtils
import toast.ToastUtil
import app.util.ErrorCodes
import app.util.LocalizedText
import app.util.NetworkUtils
import app.util.UuidUtils
import com.dalletec.token.main.fragment.VpnNetworkChangeListener
import sdk.nextgenvpn.state.VpnEventListener
import app.vpn.util.NodeSelector
import app.vpn.util.ServerErrorCodeUtils
import app.vpn.util.SpeedAllUtils
import wifi.WifiEnableDialog
import java.lang.ref.WeakReference
import java.util.TreeMap
import java.util.concurrent.TimeUnit

/**
 * The fragment is its own listener in four roles. As SdpVpnView it takes presenter results. As
 * OnDismissListener it is attached to both popups. As VpnPointChooseListener it receives mode
 * picks, and as OnVpnGateListener it receives access-node picks.
 */
class VpnFragment : BasePagerFragment<SdpVpnPresenter>(), SdpVpnView, PopupWindow.OnDismissListener,
    ChooseVpnMode.VpnPointChooseListener, OnVpnGateListener {
    /**
     * Tag used both for Logcat and for the AppLogger calls below.
     */
    private val TAG: String = VpnFragment::class.java.simpleName
    /**
     * Passed unchanged to switchMode, fetchNodeListAsync and measureSpeed; nothing in this class
     * reassigns it.
     */
    private var sdpKey: String = "YOUR_SDP_KEY"
    /**
     * Holds a VpnStateEnum name and is compared by string. showConnecting, onReset and the
     * permission result set CANCEL. The onDisconnect callback moves CANCEL to YES. onStart moves
     * CANCEL to NO, and onStop moves CANCEL or YES to NO. Most click handlers branch on it, so
     * every transition must go through these places.
     */
    private var vpnState: String = VpnStateEnum.NO.name
    /**
     * Protocol key ("tcp" or "udp" as VpnConstantEnum names), written by onPointChosen or by a
     * backend push in onModeChanged. The mode popup uses it to preselect the current entry.
     */
    private var modeName: String? = null
    /**
     * Assigned in refreshUi only while the activity reference is alive. Any listener or click that
     * runs before that assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var accessSdpHelper: SdpAccessHelper
    /**
     * Set by refreshUi to the login prompt when logged out and to the connect label when logged
     * in.
     */
    private var connectText: String? = null

    /**
     * Node chosen in onChooseGate, or null when there is none. Its connectId is turned into a
     * string for startVpn. A null node gives the string "null", not an empty one, which is why
     * hasValidNode also checks the node itself for null.
     */
    @SuppressLint("StaticFieldLeak")
    private var currentNode: ConnectNodeList? = null
    /**
     * Last ProtocolConfBean picked in the mode popup; set only by onPointChosen.
     */
    var currentMode: ProtocolConfBean? = null

    /**
     * Backing list shared by reference with WifiAdapter. loadWifiList clears and refills it in
     * place, so the adapter sees the new rows after notifyDataSetChanged.
     */
    private var wifiAccessList = mutableListOf<WifiAccessBean>()
    /**
     * Created only in setupWifiList, which runs on the logged-in path. loadWifiList checks
     * isInitialized before notifying it.
     */
    private lateinit var mAdapter: WifiAdapter
    /**
     * Created once by registerNetworkReceiver and unregistered from the activity in onDestroy.
     */
    private var policyReceiver: VpnUpdateReceiver? = null
    /**
     * True while no "access" binding exists (see updateBindViews). onBindFailed shows its error
     * toast only when this is false.
     */
    private var accessEmpty = true

    /**
     * When non-null on API 28 or lower, connectSdp asks this dialog to turn Wi-Fi on instead of
     * only showing a toast.
     */
    private var wifiEnableDialog: WifiEnableDialog? = null
    /**
     * Null until refreshUi runs, so isWifiEnabled reports false before then.
     */
    private var wifiManager: WifiManager? = null
    private var connectivityManager: ConnectivityManager? = null
    /**
     * Registered at most once by registerDefaultNetwork; onDestroy unregisters it and sets it back
     * to null.
     */
    private var networkCallback: VpnNetworkCallback? = null
    /**
     * Starts true. onPwdShowClick toggles it, and onPwdRefreshed writes the new password into the
     * view only while it is true.
     */
    private var pwdShowing = true
    /**
     * The refreshed password is stored under this key and cleared to "" on logout. Readers fall
     * back to the account's challengeCodeApp when the stored value is empty.
     */
    private val pwdKeyInSp = "newPwdKey" //SharedPreferences中密码的key

    /**
     * Built lazily by showLoading and dismissed by onError and onPwdRefreshed.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * 模式选择窗口
     * */
    private var modePopup: ChooseVpnMode? = null

    /**
     *  ping VPN 选择窗口
     */
    private var pingPopup: VpnNodePopup? = null
    /**
     * Set true by the "logout" event; no code here sets it back to false. While true,
     * updateConnectedNode leaves the node labels untouched and tryReconnect does nothing. onStop
     * also uses it to bring back the logged-out layout.
     */
    private var loggedOut: Boolean = false

    /**
     * Set true before a stop that should be followed by a new connection: a node change, a mode
     * change, a policy broadcast or "applyCertifySucc". onStop then calls resetNetSpeedView, which
     * calls tryReconnect, and that consumes the flag. A successful connection and a manual
     * disconnect clear it.
     */
    private var pendingReconnect: Boolean = false // 断网重连

    /**
     * Set by a manual speed request to the MANULSPEED category together with the stored ping
     * configuration.
     */
    private var pingState: VpnStatePingRe? = null

    /**
     * Created on first use. Its only use here is post(), which moves popup and layout updates from
     * node callbacks onto the main thread.
     */
    @delegate:SuppressLint("HandlerLeak")
    private val mainHandler: MainHandler by lazy {
        MainHandler(this)
    }

    /**
     * Bound to the main looper, so posted runnables run on the UI thread. The fragment is reached
     * only through a WeakReference, so a queued message does not keep it alive.
     */
    class MainHandler(fragment: VpnFragment) : Handler(Looper.getMainLooper()) {
        val fragmentRef: WeakReference<VpnFragment> = WeakReference(fragment)
        override fun handleMessage(msg: Message) {
            val fragment = fragmentRef.get()
            if (fragment != null) {
                val code = msg.what
            }
        }
    }

    /**
     * Makes checkFirstStart run only once, on the first onChooseGate call that has a non-empty
     * node list.
     */
    private var gateInitialized = false
    /**
     * resetNetSpeedView sets it true and resetSpeedFlags clears it on each successful connection.
     */
    private var trafficStarted = false
    /**
     * Set when the user taps the node refresh button.
     */
    private var nodeRefreshRequested = false
    private var speedCountStarted = false

    /**
     * Copied from the switching flag of the latest onNodes callback. While it is true, a node
     * change in onChooseGate stops the tunnel without asking for a reconnect.
     */
    private var isSwitching = false
    /**
     * Flipped on every tap of the connect switch and forced true before programmatic stops. It is
     * passed as the last argument of startVpn in onBindResultHelper.
     */
    private var userToggled = false   // 表示用户主动点击开关


    /**
     * Identity of this page in the navigation tabs, taken from NavTab constants.
     */
    override val tabId: Int
        get() = NavTab.VPN_FRAGMENT_ID
    override val tabName: String
        get() = NavTab.VPN_FRAGMENT_NAME

    /**
     * Layout whose views are reached through the synthetic accessors used throughout the class.
     */
    override fun getLayoutId(): Int =
        R.layout.main_fragment_vpn

    /**
     * Only logs; the tunnel is not stopped when the fragment leaves the screen.
     */
    override fun onStop() {
        super.onStop()
        Log.d("stesp", "onStop: ===============sdp Fragment的onStop()方法走了====")
    }

    /**
     * The helper's own session-failure, reconnect and VPN-info listeners are set up first, then
     * this fragment's callbacks and the network monitor, then the view click bindings. All of them
     * dereference accessSdpHelper and the synthetic views. access_layout_engine gets a click
     * listener twice: setOnClickListener replaces the first, so the one from bindStartClicks
     * stays, and both show the same login toast.
     */
    @SuppressLint("CheckResult")
    override fun initListeners() {
        accessSdpHelper.connectSdpHelper?.initSessionFailureListener()
        accessSdpHelper.connectSdpHelper?.initReconnectListener()
        accessSdpHelper.connectSdpHelper?.initVpnInfoListener()
        registerSdpCallbacks()
        registerReconnectListener()
        accessSdpHelper.connectSdpHelper?.registerNetworkMonitor()
        registerNodesListener()
        registerSdpListeners()
        registerGateListener()

        bindStartSdpClick()
        bindNoAccessClick()
        bindModelClicks()
        bindLoginClicks()
        bindRefreshClicks()
        bindWifiClicks()
        bindAccessEngineClick()
        bindStartClicks()
        bindPwdShow()
        bindPwdCopyClick()
        bindCopyUsernameClick()
        registerDefaultNetwork()
    }

    /**
     * Asks for VPN info only when logged in. The result comes back through onNodesReceived in
     * registerSdpListeners.
     */
    override fun initData() {
        if (AppSp.isAccountLogin()) {
            accessSdpHelper.connectSdpHelper?.requestVpnInfo()
            AppLogger.d(AppSession.getInstance().appId, TAG, "initData: =========执行执行===")
        }

    }

    /**
     * Only delegates; account changes cause no local refresh.
     */
    override fun onAccountChange(accountChange: AccountChangeEvent) {
        super.onAccountChange(accountChange)
    }

    /**
     * 加载用户其他的信息，比如密码同步状态
     */
    override fun initView() = refreshUi()

    /**
     * Runs from initView and again on logout. Receiver and network-callback registrations check
     * for duplicates, and the popups are created only if missing, so repeated calls only re-apply
     * visibility and text.
     */
    fun refreshUi() {
        // A positive stored status bar height sizes my_view.
        val padding = SharedPrefsHelper.getInstance().getInt("statusBarHeight")
        // A stored status bar height of 0 or less leaves my_view with its layout height.
        if (padding > 0) {
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.height = padding
            my_view.layoutParams = params
        }

        // Registers the policy receiver before anything else. Later refreshUi calls return early
        // inside it because policyReceiver is already set.
        registerNetworkReceiver()
        this.wifiManager = AppContext.context.getSystemService(
            Context.WIFI_SERVICE
        ) as WifiManager
        this.connectivityManager = AppContext.context.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        // If the activity reference is gone, accessSdpHelper is not assigned on this call.
        activityProvider?.activityRef?.get()?.let { activity ->
            accessSdpHelper = SdpAccessHelper.getInstance(activity)
        }

        // 未登录状态
        if (!AppSp.isAccountLogin()) {
            // Logged out: only the login prompt is visible, and the mode label is hidden.
            layout_not_login?.visibility = View.VISIBLE
            layout_login?.visibility = View.GONE
            tv_model?.visibility = View.GONE
            connectText = getString(R.string.main_string_vpn_login)
        } else {
            // 已登录状态
            connectText = getString(R.string.main_string_connect)
            layout_not_login?.visibility = View.GONE
            // An empty newVpnINfo means no access point has been delivered, so the node row and
            // the mode label stay hidden.
            if (TextUtils.isEmpty(ServiceConfig.newVpnINfo)) {
                //没有接入点
                layout_login?.visibility = View.GONE
                tv_model?.visibility = View.GONE
            } else {
                //有接入点
                layout_login?.visibility = View.VISIBLE
                tv_model?.visibility = View.VISIBLE
            }
            // updateBindViews may stop the tunnel and set "stopSdpManual". setupWifiList creates
            // the adapter that checkWifiState, through loadWifiList, later notifies.
            updateBindViews()
            setupWifiList()
            // Loaded from the preference key "selectedWifi".
            selectedWifi = SharedPrefsHelper.getInstance().getString("selectedWifi")
            checkWifiState()
        }
        // Runs in both states: it fills the credentials when logged in and clears the password
        // when logged out.
        refreshWifiUserInfo()
        /**
         * 初始化接入点和接入模式的窗口,及窗口的消失回调
         */
        initPopups()
    }

    /**
     * 初始化点和模式选择弹窗
     */
    private fun initPopups() {
        initGateChooser()
        initModeChooser()
    }


    /**
     * Stops the Lottie animation and any view animation. The state callbacks and logout call it
     * before swapping the switch image.
     */
    fun stopVpnAnimation() {
        start_vpn1?.cancelAnimation()
        start_vpn1?.clearAnimation()
    }

    /**
     * 加载wifi信息和密码信息
     */
    private fun refreshWifiUserInfo() {
        // The stored password wins over the account's challengeCodeApp because onPwdRefreshed
        // writes the newest value there. For example, a stored "abc" is shown even if the account
        // still holds an older code. The value is written regardless of pwdShowing.
        if (AppSp.isAccountLogin()) {
            AppLogger.d(
                AppSession.getInstance().appId,
                TAG,
                "initWifiUSerInfo: the value of wifi name=" + currentAccount?.wifiUsername
            )
            wifi_selected_name?.text = currentAccount?.wifiUsername
            val localPwdValue = SharedPrefsHelper.getInstance().getString(pwdKeyInSp)
            if (localPwdValue.isNotEmpty()) {
                pwd_value?.text = localPwdValue
            } else {
                pwd_value?.text = currentAccount?.challengeCodeApp
            }
            AppLogger.d(
                AppSession.getInstance().appId,
                TAG,
                "initWifiUSerInfo: local pwd loaded"
            )
        } else {
            pwd_value?.text = ""
            hideWifiList()
        }
    }

    /**
     * Empties both credential fields and hides the Wi-Fi list; used on logout.
     */
    private fun clearWifiInfo() {
        wifi_selected_name?.text = ""
        pwd_value?.text = ""
        hideWifiList()
    }

    /**
     * 绑定初始化
     */
    fun updateBindViews() {
        //设置接入点是否绑定了
        val map = (activityProvider.activityRef.get() as MainActivity).accessMap
        // The activity's accessMap decides the cards. With 0 entries nothing is bound: the tunnel
        // is stopped, a manual stop is recorded and both cards are hidden. With 2 entries both
        // cards show and the account is bound. With 1 entry the value decides: "vpn" shows only
        // the VPN card, and "access" shows only the access card and stops the tunnel.
        if (map.size == 0) {
            accessEmpty = true
            disconnectVpnIfActive()
            // Writing this key true also stops checkAutoConnect from running later.
            SharedPrefsHelper.getInstance().setBoolean("stopSdpManual", true, true)
            showVpnOff()
            elevation_cardView_shadow?.visibility = View.GONE
            sdp_cardView_shadow?.visibility = View.GONE
        } else if (map.size == 2) {
            elevation_cardView_shadow?.visibility = View.VISIBLE
            sdp_cardView_shadow?.visibility = View.VISIBLE
            accessEmpty = false
            currentAccount?.let { currentPresenter?.bindAccount(it, true) }
            AppLogger.d(
                AppSession.getInstance().appId,
                TAG,
                "mainSdpOrAccessMap.size==2: the value of wifi name=" + currentAccount?.wifiUsername
            )
            Log.d("bindDevice", "setEmptyAccess: ====绑定2============")
        } else if (map.size == 1) {
            // There is only one entry here. After the "vpn" case, continue skips the "access"
            // check for that entry.
            for ((id, value) in map) {
                if (value == "vpn") {
                    sdp_cardView_shadow?.visibility = View.VISIBLE
                    elevation_cardView_shadow?.visibility = View.GONE
                    accessEmpty = true
                    continue
                }
                // With only access bound, the tunnel is stopped and "stopSdpManual" is written
                // true, so checkAutoConnect will not start it again.
                if (value == "access") {
                    accessEmpty = false
                    disconnectVpnIfActive()
                    SharedPrefsHelper.getInstance().setBoolean("stopSdpManual", true, true)
                    elevation_cardView_shadow?.visibility = View.VISIBLE
                    sdp_cardView_shadow?.visibility = View.GONE
                    currentAccount?.let { currentPresenter?.bindAccount(it, true) }
                    Log.d("bindDevice", "setEmptyAccess: ====绑定3============")
                    AppLogger.d(
                        AppSession.getInstance().appId,
                        TAG,
                        "==acces: : the value of wifi name=" + currentAccount?.wifiUsername
                    )
                }
            }
        }
    }

    /**
     * The immersion bar is configured before super.onResume, unless the page uses a custom status
     * bar. pagerTag is filled once with a short form of the device UUID; setupPingCallback later
     * passes it with !!.
     */
    override fun onResume() {
        if (!hasCustomStatusBar()) {
            val mImmersionBar = ImmersionBar.with(this, false)
            val colorWhite = R.color.colorWhite
            mImmersionBar.statusBarColor(colorWhite)
            mImmersionBar.navigationBarColor(colorWhite)
            mImmersionBar.statusBarDarkFont(true)
            mImmersionBar.init()
        }
        super.onResume()
        if (pagerTag.isNullOrEmpty()) {
            this.pagerTag = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        }
    }

    /*
  WiFi访问相关  Begin
 */
    fun setupWifiList() {
        // Builds a new adapter over the shared wifiAccessList on every call. A tap on any row
        // opens the system Wi-Fi settings; it does not select that network.
        wifi_list.layoutManager = LinearLayoutManager(activityProvider.activityRef.get())

        // 创建Adapter并设置给RecyclerView
        mAdapter = WifiAdapter(wifiAccessList)
        wifi_list.adapter = mAdapter

        // 设置点击监听器
        mAdapter.setOnItemClickListener { _, _, _ ->
            // 跳转WIFI列表
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            startActivity(intent)
        }

    }

    /**
     * Unregisters the default-network callback and the policy receiver that refreshUi and
     * initListeners registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        networkCallback?.let { cb ->
            (AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.unregisterNetworkCallback(cb)
            networkCallback = null
        }
        if (policyReceiver != null) {
            activityProvider.activityRef.get()?.unregisterReceiver(policyReceiver)
        }
    }


    /**
     * Needs a live activity reference; if it has been cleared, the !! throws.
     */
    override fun createPresenter(): SdpVpnPresenter {
        return activityProvider.activityRef.get()?.let { SdpVpnPresenter(this, SdpVpnModel(), it) }!!
    }

    /**
     * 当前WiFi是否同步
     */
    override fun onBindResult(sync: Boolean) {
        // A result that is not synced sends the user to the Wi-Fi guide.
        if (!sync) {
            openWifiGuide()
        }
    }

    /**
     * Opens the guide screen through its ARouter path.
     */
    fun openWifiGuide() {
        // 跳转至新手引导页
        ARouter.getInstance().build("/main/wifiGuideActivity").navigation()
    }

    /**
     * 获取列表失败处理
     */
    override fun onError(e: String?, message: String?, errCode: String?) {
        // The message is looked up by error code for the current language. A null or empty result
        // falls back to the generic bind-failed text. For example, an unknown errCode shows that
        // fallback.
        loadingDialog?.dismiss()
        val errorMsgByCode: String? =
            ServerErrorCodeUtils.getErrorMessageByCode(LocalizedText.getLanguage(context), e, errCode)
        val resultTxt =
            if (errorMsgByCode == null || TextUtils.isEmpty(errorMsgByCode)) getString(R.string.main_string_access_bind_failed) else errorMsgByCode
        ToastUtil.showWarning(resultTxt)
    }

    // 已绑定则打开指引页，否则提示错误信息
    override fun onBindFailed(
        e: String?,
        message: String?,
        errCode: String?,
        fromNetSync: Boolean,
    ) {
        // Already bound: open the guide instead of an error. Not bound: show the toast only when
        // an access binding exists (accessEmpty false), so devices without access binding get no
        // message.
        if (ServiceConfig.bindState) {
            openWifiGuide()
        } else {
            if (!accessEmpty) {
                val errorMsgByCode: String? =
                    ServerErrorCodeUtils.getErrorMessageByCode(LocalizedText.getLanguage(context), e, errCode)
                val resultTxt =
                    if (errorMsgByCode == null || TextUtils.isEmpty(errorMsgByCode)) getString(R.string.main_string_access_bind_failed) else errorMsgByCode
                ToastUtil.showWarning(resultTxt)
            }
        }
    }

    override fun showError(error: Exception) {
    }

    /**
     * * wifi信息更新
     */
    fun checkWifiState() {
        // SSID holds a JSON array of network names. Null, blank and the literal "[]" all count as
        // having no Wi-Fi.
        val serviceConfig = ServiceConfig
        val ssid = serviceConfig.SSID
        if (!ssid.isNullOrEmpty() && !ssid.isNullOrBlank() && !ssid.isBlank() && serviceConfig.SSID != "[]") {
            // Binds the account first if no binding is recorded, then loads the list whatever the
            // binding result.
            if (!serviceConfig.bindState) {
                // 未绑定时激活绑定
                Log.d("bindDevice", "setEmptyAccess: ====绑定1============")
                currentAccount?.let { currentPresenter?.bindAccount(it, true) }
            }
            loadWifiList()
        } else {
            // 清除WiFi信息
            hideWifiList()
        }
    }

    @SuppressLint("SuspiciousIndentation")
    fun loadWifiList() {
        // Clears first, so repeated calls do not duplicate rows.
        wifiAccessList.clear() // 清空之前的位置信息
        val ssid = ServiceConfig.SSID
        if (ssid == null || TextUtils.isEmpty(ssid)) {
            hideWifiList()
        } else {
            val wifiList: List<String?> =
                Gson().fromJson(ssid, object : TypeToken<List<String?>?>() {}.type)
            if (wifiList.size > 0) {
                addWifiAccess(wifiList as MutableList<String>)
                wif_list_layout?.visibility = View.VISIBLE
            } else {
                hideWifiList()
            }
        }
        // The adapter does not exist if setupWifiList has not run; rows are still kept in the list
        // for when it is created.
        if (::mAdapter.isInitialized) {
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Each name becomes one unselected WifiAccessBean. An empty list gives the range 0..-1, which
     * runs no iterations.
     */
    private fun addWifiAccess(locations: List<String>) {
        for (i in 0..locations.size - 1) {
            val location = locations[i]
            val isSelected = false
            val locationWiFi = WifiAccessBean(location, isSelected)

            wifiAccessList.add(locationWiFi)
        }
    }

    /**
     * Only hides the container; the rows stay in wifiAccessList.
     */
    fun hideWifiList() {
        wif_list_layout?.visibility = View.GONE
    }

    override fun onDismiss() {
    }

    /*
   接入VPN状态展示与操作 Begin
    */

    private fun updateModeStyle(currentMode: String) {
        // Only a label equal to the UDP string gets the UDP colour, icon and background. Anything
        // else, including an empty label, gets the TCP style.
        if (currentMode == getString(R.string.main_string_mode_udp)) {
            tv_model.setTextColor(
                resources.getColor(R.color.main_color_a721FB)
            )
            tv_model.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, R.mipmap.model_back, 0
            )
            tv_model.setBackgroundResource(R.drawable.vpn_model_cor_speed)
        } else {
            tv_model.setTextColor(
                resources.getColor(R.color.main_color_nav_select)
            )
            tv_model.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, R.mipmap.standard_right_icon, 0
            )
            tv_model.setBackgroundResource(R.drawable.vpn_model_cor)
        }
    }

    /**
     *         接入点选择
     */
    override fun onChooseGate(
        connectSmart: ConnectNodeList?,
        connectId: Int,
    ) {
        // No node: clear the helper's data, show the no-node page and stop any active tunnel.
        if (connectSmart == null) {   // 当前接入点为空，展示无接入点页面
            accessSdpHelper.destoryDatas(connectSmart)
            handleNoData(connectSmart)

        } else {
            // Uses the fastest measured node; NodeSelector returns null when nothing has been
            // measured. An empty node list returns before currentNode or gateInitialized changes.
            layout_not_login?.visibility = View.INVISIBLE
            layout_login?.visibility = View.VISIBLE
            var selectednode = NodeSelector.pickFastest(connectSmart.nodeList)
            if (selectednode == null) {
                if (connectSmart.nodeList.size == 0) {
                    return
                } else {
                    // 没有测速则默认选择第一个
                    selectednode = connectSmart.nodeList[0]
                }
            }
            if (selectednode != null) {
                // netSpeed is truncated to Int for the latency icon, for example 87.6 becomes 87.
                updateConnectedNode(connectSmart, selectednode, selectednode.netSpeed.toInt())
            }
            // connectIds are compared as strings. On the first call currentNode is null, so its
            // side is "null" and always differs. For example, 7 against 7 skips this block, and 7
            // against 9 stores the new node, clears the helper data and reselects the protocol.
            if (connectId.toString() != currentNode?.connectId.toString()) {
                currentNode = connectSmart
                accessSdpHelper.destoryDatas(connectSmart)
                // Stops a connected or connecting tunnel. pendingReconnect makes the onStop
                // callback reconnect to the new node, unless the node list came from a switch.
                if (vpnState == VpnStateEnum.YES.name || vpnState == VpnStateEnum.CANCEL.name) {
                    // 存在VPN接入情况，更改接入点，自动断开连接
                    pendingReconnect = !isSwitching
                    userToggled = true
                    accessSdpHelper.stopVpn()
                    Log.d("testDis", "onChooseGate: ========断开==11===============")
                }
                accessSdpHelper.connectSdpHelper?.selectProtocol(connectSmart)
            }
            // Auto-connect is considered once, after the first usable node arrives.
            if (!gateInitialized) {
                checkFirstStart()
                gateInitialized = true
            }
        }
    }

    /**
     * Called only with a null node, so currentNode becomes null and the mode label is cleared.
     */
    private fun handleNoData(connectSmart: ConnectNodeList?) {
        currentNode = connectSmart
        tv_model.text = ""
        no_access_layout?.visibility = View.VISIBLE
        layout_login?.visibility = View.INVISIBLE
        disconnectVpnIfActive()
        Log.d("testDis", "handleNoData: ========断开===============")
    }

    /**
     * Latency buckets: 1-100 ms uses the three-bar icon, 101-500 and 501-1000 use their range
     * icons, and 0, negative values or anything above 1000 show the grey icon and the timeout
     * text. For example, 250 shows "250ms" with the 100-500 icon.
     */
    private fun setPingSpeedView(
        netSpeed: Int,
        imgView: ImageView,
        delayTime: TextView
    ) {
        if (imgView != null && delayTime != null) {
            // Builds the label, for example 42 becomes "42ms"; the timeout branch replaces it.
            val speedStringBuilder = StringBuffer(netSpeed.toString())
            speedStringBuilder.append("ms")
            if (netSpeed in 1..100) {
                imgView.setImageResource(R.mipmap.sign_three)
                delayTime.text = speedStringBuilder
            } else if (netSpeed in 101..500) {
                imgView.setImageResource(R.mipmap.range_100_500)
                delayTime.text = speedStringBuilder
            } else if (netSpeed in 501..1000) {
                imgView.setImageResource(R.mipmap.range_above_500)
                delayTime.text = speedStringBuilder
            } else {
                imgView.setImageResource(R.mipmap.all_grey)
                delayTime.text = getString(R.string.main_string_net_timeout)
            }
        }
    }

    /**
     * Does nothing after logout or when the views are missing. It shows the node name and its
     * latency icon.
     */
    private fun updateConnectedNode(
        connectSmart: ConnectNodeList,
        selectednode: NodeListBean,
        netSpeed: Int
    ) {
        val language = LocalizedText.getLanguage(this.activityProvider.activityRef.get())
        if (!loggedOut && tv_smart_name != null && tv_conn_smart_address != null) {
            // 默认智能接入点
            tv_smart_name?.text = getString(R.string.main_string_access_point)
            // Locales starting with "zh" (case-insensitive) show name. Others prefer nameEn, then
            // name, then "". For example, with language "en", nameEn null and name "A1", the label
            // is "A1".
            if (language.startsWith("zh", true)) {
                if (connectSmart.name.isNullOrEmpty()) {
                    tv_conn_smart_address?.text = ""
                } else {
                    tv_conn_smart_address?.text = connectSmart.name
                }
            } else {
                if (connectSmart.nameEn.isNullOrEmpty()) {
                    if (connectSmart.name.isNullOrEmpty()) {
                        tv_conn_smart_address?.text = ""
                    } else {
                        tv_conn_smart_address?.text = connectSmart.name
                    }
                } else {
                    tv_conn_smart_address?.text = connectSmart.nameEn
                }
            }

            // 同时更新延迟时间
            setPingSpeedView(netSpeed, img_sign_deg, conneted_delay_time)
        }
    }

    /**
     * The first tap on connect writes "isFirstStart" true, so auto-connect is only considered
     * after the user has connected at least once.
     */
    private fun checkFirstStart() {
        val isFirstStart =
            SharedPrefsHelper.getInstance().getBoolean("isFirstStart", false)
        if (isFirstStart) {
            checkAutoConnect()
        }
    }

    fun checkAutoConnect() {
        // Skipped after a manual stop ("stopSdpManual" true, written false once connected), while
        // connected, or unless the setting holds "autoConnectSdpOpenValue".
        val hasStopped = SharedPrefsHelper.getInstance().getBoolean("stopSdpManual", false)
        val autoConnectSet = SharedPrefsHelper.getInstance().getString("autoConnectSdp")
        if (!hasStopped && vpnState != VpnStateEnum.YES.name && autoConnectSet == "autoConnectSdpOpenValue") {
            AppLogger.d(AppSession.getInstance().appId, TAG, "checkAutoConnect: =============自己重连了啊==")
            // showConnecting changes vpnState to CANCEL only when its node and network checks
            // pass. reconnectIfCancelled then starts the tunnel only if that happened.
            showConnecting()
            reconnectIfCancelled()
        }
    }

    /**
     * Only starts a connection that showConnecting has already marked as CANCEL.
     */
    fun reconnectIfCancelled() {
        if (vpnState == VpnStateEnum.CANCEL.name) {
            connectWithMode()
        }
    }

    /**
     * Gives the helper a new VpnNetworkChangeListener on every call.
     */
    fun registerGateListener() {
        accessSdpHelper.connectSdpHelper?.setOnNetworkChangeListener(VpnNetworkChangeListener())
    }

    /**
     * 点击选择模式
     */
    override fun onPointChosen(
        mode: ProtocolConfBean, netSpeed:
        Int
    ) {
        // A transport_proto containing "tcp" gives the TCP label. Null or anything else gives the
        // UDP label.
        val portoCol = getString(
            if (mode.transport_proto.orEmpty().contains("tcp")) R.string.main_string_mode_tcp else R.string.main_string_mode_udp
        )
        // 切换到tcp或者udp的时候，需要重新断开连接
        if (portoCol != tv_model.text.toString() && (vpnState == VpnStateEnum.YES.name || vpnState == VpnStateEnum.CANCEL.name)) {
            // The label differs from the shown one while connected or connecting. The tunnel is
            // stopped, and the flag makes the onStop callback reconnect with the new mode.
            pendingReconnect = true // 控制是否断网重连的开关
            userToggled = true
            accessSdpHelper.stopVpn()
            Log.d("testDis", "onChooseMode: ========断开==22===============")
        }
        // Sends the mode key derived from the new label. The label itself is updated after the
        // comparison above, which must still see the old label.
        accessSdpHelper.connectSdpHelper?.switchMode(sdpKey, getVpnModeNameOf(portoCol))
        modeName = getVpnModeNameOf(portoCol)
        currentMode = mode
        tv_model.text = portoCol
        updateModeStyle(portoCol)
    }

    /**
     * Maps a mode key to its label. "udp" gives UDP. Empty, blank, "tcp" and any unknown key give
     * TCP.
     */
    fun modeDisplayName(measureMode: String): String {
        val currentModeStyleName = if (measureMode.isEmpty() || measureMode.isBlank()) {
            getString(R.string.main_string_mode_tcp)
        } else {
            if (measureMode == VpnConstantEnum.tcp.name) {
                getString(R.string.main_string_mode_tcp)
            } else if (measureMode == VpnConstantEnum.udp.name) {
                getString(R.string.main_string_mode_udp)
            } else {
                getString(R.string.main_string_mode_tcp)
            }
        }
        return currentModeStyleName
    }

    /**
     * Maps a label back to a key. Empty gives "tcp", a label containing the TCP string gives
     * "tcp", and anything else gives "udp". So modeDisplayName("udp") fed through here returns
     * "udp".
     */
    private fun getVpnModeNameOf(portoCol: String): String {
        val currentMode =
            if (portoCol == "" || TextUtils.isEmpty(portoCol)) VpnConstantEnum.tcp.name else {
                if (portoCol.contains(getString(R.string.main_string_mode_tcp))) VpnConstantEnum.tcp.name else VpnConstantEnum.udp.name
            }
        return currentMode
    }

    /**
     * ping VPN点 的回调接口
     */
    fun setupPingCallback() {
        // A manual speed request first fetches node data asynchronously with the current mode;
        // pagerTag must already be set by onResume. Then, if a ping configuration is stored, it
        // records pingState and measures. The second argument tells the helper whether the tunnel
        // is idle.
        pingPopup?.setManualSpeedListener(object : VpnNodePopup.OnManualSpeedListener {
            override fun onManualSpeed() {
                val vpnInfoString = ServiceConfig.newVpnINfo
                currentAccount?.let {
                    if (vpnInfoString != null) {
                        SpeedAllUtils.fetchNodeListAsync(
                            vpnInfoString,
                            it,
                            pagerTag!!,
                            sdpKey,
                            getVpnModeNameOf(tv_model.text.toString())
                        )
                    }
                }
                val pingAllNetConfig = SharedPrefsHelper.getInstance()
                    .getString(SdpStorageKeys.pingAllNetConfigKey(), "")
                Log.d(TAG, "onManualSpeed: ============发起ping数据=" + pingAllNetConfig)
                if (!pingAllNetConfig.isNullOrEmpty()) {
                    pingState =
                        VpnStatePingRe(MeasureSpeedCategory.MANULSPEED.name, pingAllNetConfig)
                    accessSdpHelper.measureSpeed(
                        getVpnModeNameOf(tv_model.text.toString()),
                        vpnState == VpnStateEnum.NO.name,
                        sdpKey,
                        2
                    )
                }
            }
        })
    }

    /**
     *  点击wifi接入
     */
    fun connectSdp() {
        // Vibrates before any check, so even refused taps give feedback.
        vibrate()
        // Logged out: go to the login page once the service configuration exists, otherwise to the
        // configuration screen.
        if (!AppSp.isAccountLogin()) {
            if (AppSp.isInitConfig) {
                ARouter.getInstance().build("/login/h5login").navigation()
            } else {
                ARouter.getInstance().build("/login/serviceconfig")
                    .withBoolean("isModifyConfig", false)
                    .navigation()
            }
        } else {
            // With Wi-Fi off, only API 28 or lower with a dialog present opens the Wi-Fi prompt;
            // otherwise the user gets a toast.
            if (!isWifiEnabled()) {
                if (Build.VERSION.SDK_INT <= 28 && wifiEnableDialog != null) {
                    wifiEnableDialog!!.openWifi()
                    return
                }
                ToastUtil.showWarning(getString(R.string.main_string_open_wifi))
                return
            }
            // 客户端初次登陆，没有进行用户同步
            if (TextUtils.isEmpty(ServiceConfig.SSID) || ServiceConfig.SSID == "[]") {
                // An unsynced client has SSID empty or "[]", so there are no networks to guide to.
                ToastUtil.showWarning(getString(R.string.main_string_no_wifi))
                return
            }
            // Logged in, Wi-Fi on and an SSID list present: open the guide.
            if (AppSp.isAccountLogin()) {
                openWifiGuide()
            }
        }
    }

    /**
     * Starts the tunnel for the current node and the mode derived from the label. The last flag is
     * true when vpnState is CANCEL, which is the case after showConnecting.
     */
    private fun connectWithMode() {
        accessSdpHelper.startVpn(
            currentNode?.connectId.toString(),
            getVpnModeNameOf(tv_model.text.toString()),
            currentNode,
            vpnState == VpnStateEnum.CANCEL.name
        )
    }

    /**
     * 断网重连
     */
    fun tryReconnect() {
        // Acts only while a reconnect is pending and the user has not logged out. A missing
        // account, node or node label keeps the flag set and shows a toast instead.
        if (pendingReconnect && !loggedOut) {
            if (currentAccount != null && currentNode?.connectId.toString().isNotEmpty() && !hasValidNode()) {
                showConnecting()
                connectWithMode()
                AppLogger.d(
                    AppSession.getInstance().appId,
                    TAG,
                    "wheatherToReconnect: ===============33=======clickConOrDis==$userToggled=="
                )
                // Cleared after one attempt, so each stop causes at most one automatic reconnect.
                pendingReconnect = false
                return
            }
            ToastUtil.showWarning(getString(R.string.main_string_current_accout))
        }
    }

    /**
     * False while wifiManager is still null.
     */
    fun isWifiEnabled(): Boolean {
        return wifiManager != null && wifiManager?.isWifiEnabled == true
    }

    /**
     * VPN连接/断开操作
     */
    private fun onBindResultHelper() {
        // Every tap vibrates first, whatever happens next.
        vibrate()
        if (AppSp.isAccountLogin()) {
            // Flipped on every logged-in tap, whether connecting or disconnecting.
            userToggled = !userToggled    // 切换手动状态
            // Connect path, taken when neither connected nor connecting. It re-enables helper
            // auto-reconnect, turns off auto-disconnect and records "isFirstStart" for
            // checkFirstStart.
            if (vpnState != VpnStateEnum.YES.name && vpnState != VpnStateEnum.CANCEL.name) {
                accessSdpHelper.connectSdpHelper?.autoReconnect = true
                NetworkMonitorManager.getInstance().setAutoDisconnect(false)
                SharedPrefsHelper.getInstance().setBoolean("isFirstStart", true)

                // The flags above are already written even if this network check refuses the
                // connection.
                if (!NetworkUtils.isNetworkConnected(activityProvider.activityRef.get())) {
                    ToastUtil.showWarning(getString(R.string.main_string_check_net))
                    return
                }
                // Starts only with an account, a node and a shown node label; otherwise the user
                // gets the no-node toast.
                if (!hasValidNode() && currentNode != null && !tv_conn_smart_address.text.toString().isNullOrEmpty()) {
                    showConnecting()
                    accessSdpHelper.startVpn(
                        currentNode?.connectId.toString(),
                        getVpnModeNameOf(tv_model.text.toString()),
                        currentNode,
                        userToggled
                    )
                    return
                }
                ToastUtil.showWarning(getString(R.string.main_string_no_vpnnode))
                return
            }
            // VPN已连接，此处点击就是断开操作
            pendingReconnect = false // 点击断开后标识不在断网重连
            // The switch stays disabled until onStop or onDisconnect enables it again, which
            // blocks repeated taps during teardown.
            start_sdp_layout?.isEnabled = false
            // Plays the switching animation once while stopVpn runs.
            start_vpn1.setAnimation("switch_bann.json")
            start_vpn1.playAnimation()
            accessSdpHelper.connectSdpHelper?.autoReconnect = false

            // 用户手动断开VPN
            SharedPrefsHelper.getInstance().setBoolean("stopSdpManual", true, true)

            // A manual stop clears pendingReconnect and auto-reconnect, so the onStop callback
            // does not start the tunnel again.
            accessSdpHelper.stopVpn()

            Log.d("testDis", "onClick: ========断开==33===============")
            return
        }
        // Logged out: same routing as connectSdp.
        if (AppSp.isInitConfig) {
            ARouter.getInstance().build("/login/h5login").navigation()
        } else {
            ARouter.getInstance().build("/login/serviceconfig")
                .withBoolean("isModifyConfig", false)
                .navigation()
        }
    }

    /**
     * From API 26 it vibrates once for 200 ms at amplitude 10. On older versions the pattern waits
     * 1000 ms, vibrates 500 ms, then pauses 2000 ms, and -1 means no repeat.
     */
    private fun vibrate() {
        val activity = activityProvider.activityRef?.get()
        if (activity != null) {
            val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator?.vibrate(VibrationEffect.createOneShot(200, 10))
            } else {
                val pattern = longArrayOf(1000, 500, 2000)
                //-1不重复
                vibrator?.vibrate(pattern, -1)
            }
        }
    }

    /**
     * 点击连接/断开VPN
     */
    private fun onStartSdpClick(v: View?) {
        // The connect switch tap goes straight to the connect/disconnect logic.
        onBindResultHelper()
    }

    /**
     *  展示连接中状态
     */
    private fun showConnecting() {
        // A missing account, node or label, or no network, returns before anything changes. Only
        // when both checks pass does it show the looping loader and set vpnState to CANCEL.
        if (hasValidNode()) {
            AppLogger.d(
                AppSession.getInstance().appId,
                TAG,
                "connectingView: ======连接sdp的参数如账号，当前接入点，或者模式或者当前的接入点的网关为空，阻断连接========="
            )
            return
        }
        if (!NetworkUtils.isNetworkConnected(activityProvider.activityRef.get())) {
            ToastUtil.showWarning(getString(R.string.main_string_check_net))
            return
        }
        sdp_not_access_img?.visibility = View.GONE
        start_vpn1?.visibility = View.VISIBLE
        // 一直循环播放动画
        start_vpn1?.repeatCount = LottieDrawable.INFINITE
        start_vpn1?.setAnimation("switch_loading.json")
        start_vpn1?.visibility = View.VISIBLE
        start_vpn1?.playAnimation()
        vpnState = VpnStateEnum.CANCEL.name
    }

    /**
     * 账号、接入点或接入点名称任一为空时返回true
     */
    fun hasValidNode(): Boolean {
        // Returns true when something needed to connect is missing: the account, the node, or the
        // shown node label. Callers negate it. A null node gives "null" from toString, so the
        // explicit null check is the one that catches it.
        return currentAccount == null || currentNode?.connectId.toString()
            .isNullOrEmpty() || currentNode == null || tv_conn_smart_address.text.toString()
            .isNullOrEmpty()
    }

    /**
     * Stops the tunnel only when connected or connecting; state changes follow from the helper's
     * callbacks.
     */
    fun disconnectVpnIfActive() {
        if (vpnState == VpnStateEnum.CANCEL.name || vpnState == VpnStateEnum.YES.name) {
            accessSdpHelper.stopVpn()
        }
    }

    /**
     * Shows the static off switch in place of the Lottie view.
     */
    private fun showVpnOff() {
        sdp_not_access_img?.setImageResource(R.drawable.switch_off)
        sdp_not_access_img?.visibility = View.VISIBLE
        start_vpn1?.visibility = View.GONE
    }

    /**
     * The broadcast value "emptyWifi" hides the list and "wifiChanged" reloads it; any other value
     * is ignored.
     */
    private fun handleWifiChange(state: String?) {
        if (state == "emptyWifi") {
            hideWifiList()
        } else if (state == "wifiChanged") {
            loadWifiList()
        }
    }

    /**
     * Cleared when a connection is established.
     */
    private fun resetSpeedFlags() {
        speedCountStarted = false
        trafficStarted = false
    }

    /**
     * Resets the traffic labels to "0" "kb/s". It runs from onStop, and its last step,
     * tryReconnect, is what turns a pending reconnect into a new connection.
     */
    private fun resetNetSpeedView() {
        tv_compute_day?.text = ""
        tv_compute_time?.text = getString(R.string.main_string_connect)
        net_up_byte?.text = "0"
        net_up_sign?.text = "kb/s"
        net_up_img?.setImageResource(R.mipmap.net_up)
        net_down_byte?.text = "0"
        net_down_sign?.text = "kb/s"
        net_down_img?.setImageResource(R.mipmap.net_down)
        if (!trafficStarted) {
            trafficStarted = true
        }
        // 断连重连标识
        tryReconnect()
    }

    /**
     * 上报sdp连接状态日志
     */
    private fun callDoRealConnect(status: Int) {
        // Reports status 1 on connect and 0 on stop. It needs a language, stored session JSON and
        // VPN-info JSON; if any is empty, nothing is reported. The node name follows the same "zh"
        // rule as updateConnectedNode.
        val language = activityProvider.activityRef?.get()?.let { LocalizedText.getLanguage(it) }
        if (!TextUtils.isEmpty(language)) {
            val newVpnINfo = ServiceConfig.newVpnINfo
            val vpnSessionInfo = ServiceConfig.vpnSessionInfo
            if (!TextUtils.isEmpty(vpnSessionInfo)) {
                val sessionRes = Gson().fromJson(vpnSessionInfo, VPNSessionRes::class.java)
                if (!TextUtils.isEmpty(newVpnINfo)) {
                    val nodesRes = Gson().fromJson(newVpnINfo, VpnNodesRes::class.java)
                    // language is non-null here because TextUtils.isEmpty returns true for null.
                    val name = if (language!!.startsWith("zh", true)) {
                        currentNode?.name
                    } else {
                        currentNode?.nameEn
                    }
                    AssembleLogData.getSdpConnectdReportJson(
                        status,
                        name,
                        sessionRes?.clientVirtualIp,
                        sessionRes?.clientVirtualIp,
                        nodesRes.dnsDefaultServers
                    )
                }
            }
        }
    }

    /**
     * 准备支持蓝牙切换功能，需要传入参数,传wifi也行，但是要修改wifi list的时候
     */
    private var selectedWifi: String? = null

    /**
     * 点击展示密码
     */
    private fun onPwdShowClick(v: Any?) {
        // Hiding shows a fixed row of asterisks. Showing reads the stored password first and falls
        // back to the account code, like refreshWifiUserInfo.
        if (AppSp.isAccountLogin()) {
            if (pwdShowing) {
                pwd_value?.text = "***********"
                pwd_show.setImageResource(R.drawable.main_pwd_hide)
                pwdShowing = false
            } else {
                // 密码展示: 从SharedPreference或者数据库中去查找密码
                val lastTimeKey =
                    SharedPrefsHelper.getInstance().getString(pwdKeyInSp)
                if (!TextUtils.isEmpty(lastTimeKey)) {
                    pwd_value?.text = lastTimeKey
                } else {
                    pwd_value?.text = currentAccount?.challengeCodeApp
                }
                pwd_show.setImageResource(R.drawable.main_show_pwd)
                pwdShowing = true
            }
        } else {
            ToastUtil.showWarning(getString(R.string.main_string_login_first))
        }
    }

    /**
     * 点击VPN node弹出接入点选择
     */
    private fun onConnectSmartClick(v: Any?) {
        // The node popup opens only when logged in, with a valid node, and not while connecting.
        // Both popups are dismissed before it is shown below titleBar, so only one is ever open.
        if (!AppSp.isAccountLogin()) {
            ToastUtil.showWarning(getString(R.string.main_string_login_first))
            return
        }
        if (!hasValidNode() && currentNode != null && !tv_conn_smart_address.text.toString().isNullOrEmpty()) {
            if (vpnState == VpnStateEnum.CANCEL.name) {
                ToastUtil.showWarning(getString(R.string.main_string_vpnnode_connecting))
                return
            }
            if (pingPopup == null) {
                initGateChooser()
            }
            // The !! needs initGateChooser to have succeeded, which requires a live activity.
            val popup = pingPopup!!
            if (popup.isShowing) {
                popup.dismiss()
            }
            if (modePopup?.isShowing == true) {
                modePopup?.dismiss()
            }
            popup.setOnDismissListener(this)
            popup.showAsDropDown(titleBar)
            return
        }
        ToastUtil.showWarning(getString(R.string.main_string_no_vpnnode))
    }

    /**
     * Creates the popup once and wires its manual speed callback. If the activity is gone,
     * pingPopup stays null and the callback is set on nothing.
     */
    fun initGateChooser() {
        if (pingPopup == null) {
            pingPopup = activityProvider.activityRef.get()?.let {
                VpnNodePopup(it, this)
            }
            setupPingCallback()
        }
    }

    /**
     * 点击模式Chooser
     */
    private fun onModelClick(v: Any?) {
        // Mode changes are blocked while connecting.
        if (vpnState == VpnStateEnum.CANCEL.name) {
            ToastUtil.showWarning(getString(R.string.main_string_vpnnode_connecting))
            return
        }
        if (modePopup == null) {
            initModeChooser()
        }
        // Preselects the node's parsed protocol entry matching modeName before showing; the node
        // popup is closed first.
        modePopup?.let { popup ->
            currentNode?.let { node ->
                accessSdpHelper.connectSdpHelper?.mPresenter?.parseProtocolConf(node)?.let {
                    popup.selectMode(it, modeName)
                }
            }
            if (popup.isShowing) {
                popup.dismiss()
            }
            if (pingPopup?.isShowing == true) {
                pingPopup?.dismiss()
            }
            popup.setOnDismissListener(this)
            popup.showAsDropDown(titleBar)
        }
    }

    /**
     * Creates the mode popup once, if the activity is alive.
     */
    fun initModeChooser() {
        if (modePopup == null) {
            modePopup = activityProvider.activityRef.get()?.let {
                ChooseVpnMode(it, this)
            }
        }
    }

    /**
     * 点击刷新接入点
     */
    private fun onSelectNodeRefreshClick(v: Any?) {
        // Results come back through the onNodes listener registered in registerNodesListener.
        nodeRefreshRequested = true
        accessSdpHelper.refreshNodes()
    }

    /**
     * Logged-in taps on this layout do nothing here.
     */
    private fun onAccessLayoutClick(view: View) {
        if (!AppSp.isAccountLogin()) {
            ToastUtil.showWarning(getString(R.string.main_string_login_first))
        }
    }

    private fun onStartVpnLayoutClick(view: View) {
        if (!AppSp.isAccountLogin()) {
            ToastUtil.showWarning(getString(R.string.main_string_login_first))
        }
    }

    /**
     * Shown when the no-access layout is tapped.
     */
    private fun onNoVpnNodeClick(view: View) {
        ToastUtil.showWarning(getString(R.string.main_string_no_vpnnode))
    }


    /***************************************** 点击事件区 Ends **********************************************/
    /**
     * 点击复制账号
     */
    private fun onUsernameCopyClick(v: Any?) {
        // Copies only when the account has a Wi-Fi username; a null name copies nothing.
        if (!AppSp.isAccountLogin()) {
            ToastUtil.showWarning(getString(R.string.main_string_login_first))
        } else {
            val wifiUserName = currentAccount?.wifiUsername
            wifiUserName?.let { copyToClipboard(it) }
        }
    }

    /**
     * 点击复制密码，同时刷新密码
     */
    private fun onPwdCopyClick(v: Any?) {
        // Does not copy the current password. It shows a non-moving loader and asks the presenter
        // for a new one, and onPwdRefreshed copies the result.
        if (!AppSp.isAccountLogin()) {
            ToastUtil.showWarning(getString(R.string.main_string_login_first))
        } else {
            showLoading(false)
            currentAccount?.let {
                currentPresenter?.refreshWifiPassword(it)
            }
            AppLogger.d(
                AppSession.getInstance().appId,
                TAG,
                "onCopyAndRefreshPwdListener == user copy refresh pwd"
            )
        }
    }

    /**
     * 复制操作
     */
    fun copyToClipboard(content: String) {
        // 获取系统剪切板服务
        val clipboard =
            requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // 创建ClipData对象，包含要复制的文本
        val clipData = ClipData.newPlainText("粘贴", content)

        // 将ClipData放入剪切板
        clipboard.setPrimaryClip(clipData)

        // The success toast appears only when the clipboard reports the clip.
        if (clipboard.hasPrimaryClip() && clipboard.primaryClip != null) {
            ToastUtil.showSuccess(getString(com.dalletec.token.identity.R.string.identity_string_clip_board))
        }
    }

    /**
     * Order: dismiss the loader, save the new code on the account and in the repository, then, if
     * the code is non-empty, copy it, store it and show it when visible. An empty code still
     * reaches the account but is neither copied nor stored.
     */
    override fun onPwdRefreshed(pwdResponse: RefrehPwdResponse) {
        loadingDialog?.dismiss()
        AppLogger.d(
            AppSession.getInstance().appId,
            TAG,
            "onRefreshPwdSuccess ==acces: the value of wifi name=" + pwdResponse.username
        )
        // 1、将刷新后的challenge_code_app写入数据库
        val challengeCodeApp = pwdResponse.challengeCodeApp
        currentAccount?.challengeCodeApp = challengeCodeApp
        if (currentAccount != null) {
            AccountRepository.saveAccount(currentAccount!!)
            AppLogger.d(AppSession.getInstance().appId, TAG, "refresh pwd ok and sync data in db ")
        }
        // 2、写入sp
        if (!TextUtils.isEmpty(challengeCodeApp)) {
            copyToClipboard(challengeCodeApp!!)
            SharedPrefsHelper.getInstance().setString(pwdKeyInSp, challengeCodeApp)
            if (pwdShowing) {
                // 3、界面显示
                pwd_value?.text = challengeCodeApp
            }
        }
        // Fills the username from the response only when the field is empty, for example right
        // after login.
        if (TextUtils.isEmpty(wifi_selected_name?.text.toString())) {
            AppLogger.d(
                AppSession.getInstance().appId,
                TAG,
                "==onRefreshPwdSuccess: : the value of  username wifi=" + currentAccount?.wifiUsername
            )
            wifi_selected_name?.text = pwdResponse.username
        }
    }

    /**
     * 显示加载进度条
     */
    fun showLoading(move: Boolean = true) {
        // The dialog is built once with the first move value. Later calls with a different move
        // reuse the existing dialog.
        if (loadingDialog == null) {
            loadingDialog = activityProvider?.activityRef?.get()?.let {
                LoadingDialog(
                    it,
                    getString(R.string.main_string_loading),
                    R.mipmap.login_loading,
                    move
                )
            }
        }
        loadingDialog?.show()
    }

    /**
     * 点击显示/隐藏密码
     */
    fun bindPwdShow() {
        // Throttled to one click per 10 ms; errors go to an empty handler.
        RxViewUtils.clicks(pwd_show)
            .throttleFirst(10, TimeUnit.MILLISECONDS)
            .subscribe(
                { v -> onPwdShowClick(v) },
                { ignorePwdShowError(it) }
            )
    }

    /**
     * Its listener is replaced by the one set in bindStartClicks, which shows the same login
     * toast.
     */
    @SuppressLint("CheckResult")
    fun bindAccessEngineClick() {
        access_layout_engine.setOnClickListener { v ->
            onAccessEngineClick(
                v
            )
        }
    }

    /**
     * Logged-in taps do nothing here.
     */
    private fun onAccessEngineClick(v: View) {
        if (!AppSp.isAccountLogin()) {
            ToastUtil.showWarning(getString(R.string.main_string_login_first))
        }
    }

    /**
     * 点击连接接入引擎
     */
    fun bindStartSdpClick() {
        // This is the main connect/disconnect switch.
        start_sdp_layout.setOnClickListener { v ->
            onStartSdpClick(
                v
            )
        }
    }

    fun bindNoAccessClick() {
        no_access_layout.setOnClickListener { v -> onNoVpnNodeClick(v) }
    }

    /**
     * Both layouts only show the login toast when logged out.
     */
    fun bindStartClicks() {
        start_vpn_layout.setOnClickListener { v -> onStartVpnLayoutClick(v) }
        access_layout_engine.setOnClickListener { v -> onAccessLayoutClick(v) }
    }

    /**
     * 监听接入点列表的返回
     */
    fun registerNodesListener() {
        // isSwitching is stored at once. The view changes are posted to the main handler, so they
        // run on the UI thread whatever thread delivers the callback. A non-empty connectList
        // shows the node row and the mode label; an empty or null one shows the no-node layout.
        accessSdpHelper.nodeManager?.setOnNodesListener(object : VpnNodeManager.OnNodesListener {
            override fun onNodes(vpnNodesRes: VpnNodesRes, switching: Boolean) {
                isSwitching = switching
                mainHandler.post {
                    pingPopup?.setMeasuringState(true)
                    if (vpnNodesRes.connectList != null && vpnNodesRes.connectList.size != 0) {
                        layout_login?.visibility = View.VISIBLE
                        no_access_layout?.visibility = View.GONE
                        tv_model?.visibility = View.VISIBLE
                    } else {
                        layout_login?.visibility = View.GONE
                        no_access_layout?.visibility = View.VISIBLE
                        tv_model?.visibility = View.GONE
                    }
                    pingPopup?.setData(vpnNodesRes.connectList, true)
                }
            }
        })
    }

    /**
     * 网络断开后的重连监听
     */
    fun registerReconnectListener() {
        // Runs when the helper detects the network coming back. It sleeps 200 ms on the calling
        // thread, then reconnects only if the tunnel is idle (NO).
        accessSdpHelper.connectSdpHelper?.setOnSdpReConnectListener(object : onSdpReconnectListener {
            override fun onSdpReconnectListener() {
                Thread.sleep(200L)
                if (vpnState == VpnStateEnum.NO.name) {
                    showConnecting()
                    connectWithMode()
                }
                AppLogger.d(
                    AppSession.getInstance().appId,
                    TAG,
                    "onSdpReconnectListener: ========网络断开触发重连====="
                )
            }
        })
    }

    /**
     * 注册VPN状态回调
     */
    @SuppressLint("CheckResult")
    fun registerSdpCallbacks() {
        // Handles tunnel state events from the helper and translates them into vpnState changes
        // and switch images.
        accessSdpHelper.connectSdpHelper?.setOnNewVpnStatusCallback(object : VpnEventListener {
            // Leaves the connecting state for idle and reports status 0.
            override fun onStart() {
                if (vpnState == VpnStateEnum.CANCEL.name) {
                    stopVpnAnimation()
                    vpnState = VpnStateEnum.NO.name
                    callDoRealConnect(0)
                }
            }

            // Re-enables the switch disabled by a manual stop. From CANCEL or YES it goes to NO,
            // shows the off switch, hides the traffic area, saves the state as false and reports
            // 0.
            @SuppressLint("SuspiciousIndentation")
            override fun onStop() {
                start_sdp_layout?.isEnabled = true
                AppLogger.d(
                    AppSession.getInstance().appId,
                    TAG,
                    "onVpnDisconnected: ================vpn断开======"
                )
                // Things todo when VPN tunnel is disconnected.
                if (vpnState == VpnStateEnum.CANCEL.name || vpnState == VpnStateEnum.YES.name) {
                    stopVpnAnimation()
                    vpnState = VpnStateEnum.NO.name
                    start_vpn1?.visibility = View.GONE
                    sdp_not_access_img?.setImageResource(R.drawable.switch_off)
                    sdp_not_access_img?.visibility = View.VISIBLE
                    net_image?.setImageResource(R.mipmap.network_icon)
                    access_layout?.visibility = View.GONE
                    // Calls tryReconnect, so a reconnect flagged before the stop starts here.
                    resetNetSpeedView()
                    ServiceConfig.saveSDPState(false)
                    callDoRealConnect(0)
                    // After logout, brings back the logged-out layout once the tunnel is down.
                    if (loggedOut && !AppSp.isAccountLogin()) {
                        tv_model?.text = ""
                        layout_not_login?.visibility = View.VISIBLE
                        layout_login?.visibility = View.INVISIBLE
                    }
                }
            }

            // A blank message is ignored. Any other message is shown in the time label and reveals
            // the traffic area.
            override fun onMessage(msg: String) {
                if (msg.isNotEmpty() && !msg.isEmpty() && !msg.isBlank()) {
                    tv_compute_time?.text = msg
                    access_layout?.visibility = View.VISIBLE
                }
            }

            // Moves CANCEL to YES. Other states are left as they are, apart from the switch being
            // enabled again.
            override fun onDisconnect() {
                start_sdp_layout?.isEnabled = true
                // Things todo when VPN tunnel is established.
                if (vpnState == VpnStateEnum.CANCEL.name) {
                    stopVpnAnimation()
                    pendingReconnect = false // 连接成功之后不再继续断网重连
                    vpnState = VpnStateEnum.YES.name
                    // Writing false lets checkAutoConnect start the tunnel later.
                    SharedPrefsHelper.getInstance().setBoolean("stopSdpManual", false, true)
                    ServiceConfig.saveSDPState(true)
                    start_vpn1?.visibility = View.GONE
                    sdp_not_access_img.setImageResource(R.drawable.switch_on)
                    sdp_not_access_img?.visibility = View.VISIBLE
                    net_image.setImageResource(R.mipmap.network_icon_con)
                    // Clears the traffic flags for the new session before reporting status 1.
                    resetSpeedFlags()
                    callDoRealConnect(1)
                }
            }

            // Marks NO as connecting (CANCEL); other states are unchanged.
            override fun onReset() {
                Log.d(TAG, "onVpnStart: =======开始连接sdp=======")
                AppLogger.d(AppSession.getInstance().appId, TAG, "onVpnStart: =======开始连接sdp=======")
                if (vpnState == VpnStateEnum.NO.name) {
                    vpnState = VpnStateEnum.CANCEL.name
                }
            }

            override fun onResult(isNeedReCon: Boolean, stopType: String) {
                Log.d(
                    TAG,
                    "onExceptionHappenNeedReconnect: =========isNeedReCon==true 同时stopType不为空时重连，当stopType为routerChagne的时候需要断开重连并发通知====="
                )
                // Only stopType "clientLogout" while logged in is handled: a notification first,
                // then logout. isNeedReCon is not read here.
                if (stopType == "clientLogout" && AppSp.isAccountLogin()) {
                    // 通知提示重新登录
                    activityProvider?.activityRef?.get()?.let { act ->
                        NotificationHelper.showNotification(
                            act, "1080", "Example Client",
                            getString(R.string.main_string_notify_logout)
                        )
                    }
                    SessionUtils.logout()
                }
            }

            // Key 0 carries download and key 1 upload. If either is missing, the whole update is
            // skipped.
            override fun onSpeedUpdate(
                netSpeedMap: TreeMap<Int, FormateSpeedBean>
            ) {
                // netSpeedMap.get(0) 下载速度信息
                // netSpeedMap.get(1) 上传速度信息
                if (netSpeedMap[0] != null && netSpeedMap[1] != null) {
                    val upNetDataAndSignBean = netSpeedMap[1]!!
                    net_up_byte?.text = upNetDataAndSignBean.netSpeedNumber
                    net_up_sign?.text = upNetDataAndSignBean.netSpeedUnit
                    //有数据传输 展示动画
                    net_up_img?.setImageResource(R.mipmap.has_data_trans)


                    val downNetDataAndSignBean = netSpeedMap[0]!!
                    net_down_byte?.text = downNetDataAndSignBean.netSpeedNumber
                    net_down_sign?.text = downNetDataAndSignBean.netSpeedUnit
                    //有数据传输 展示动画
                    net_down_img?.setImageResource(R.mipmap.has_data_down)

                    Log.d(
                        "stte",
                        " 下载: downNetDataAndSignBean=" + downNetDataAndSignBean.netSpeedNumber + "    上传： upNetDataAndSignBean=" + upNetDataAndSignBean.netSpeedNumber
                    )
                }
            }

            // The helper hands over the system VPN consent intent; vpnPermissionLauncher handles
            // the answer.
            override fun onIntent(intent: Intent) {
                vpnPermissionLauncher.launch(intent)
            }

        }) // 监听返回的网络状态和网速
    }

    /**
     * 接收策略变化和wifi变化的广播
     */
    fun registerPolicyListener() {
        // "yes" means a policy change: the change is recorded, an active tunnel is stopped with a
        // reconnect flagged, and the tabs and bindings are refreshed. Other non-empty values go to
        // handleWifiChange, and null or empty values are ignored.
        policyReceiver?.setOnVpnUpdateListener(object : VpnUpdateReceiver.OnVpnUpdateListener {
            override fun onVpnUpdate(s: String?) {
                if (s.isNullOrEmpty() && s.isNullOrBlank() || TextUtils.isEmpty(s)) {
                    return
                }
                if (s == "yes") {
                    SharedPrefsHelper.getInstance().setString("policyChanged", "policy", true)
                    disconnectVpnIfActive()
                    pendingReconnect = true
                    (activityProvider.activityRef.get() as MainActivity).refreshNavTabs()
                    updateBindViews()
                } else {
                    handleWifiChange(s)
                }
            }
        })
    }

    /**
     * Registers at most once, for the "com.server.policychanged" action. RECEIVER_NOT_EXPORTED
     * keeps broadcasts from other apps from reaching it.
     */
    fun registerNetworkReceiver() {
        if (policyReceiver != null) return
        policyReceiver = VpnUpdateReceiver()
        val filter = IntentFilter()
        filter.addAction("com.server.policychanged")
        activityProvider.activityRef.get()?.let {
            ContextCompat.registerReceiver(it, policyReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        registerPolicyListener()
    }

    /**
     * Wrapper for clearWifiInfo.
     */
    fun clearWifiInfoOnLogout() {
        clearWifiInfo()
    }

    /**
     * EventBus delivers on the main thread. On "logout" the auto-reconnect paths are shut first:
     * the loggedOut flag, a stop, auto-reconnect off and a manual stop recorded. Then the helper
     * is released, the binding is cleared and refreshUi shows the logged-out layout. The stored
     * password is cleared last.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(logoutEvent: MessageWrapper) {
        when (logoutEvent.msg) {
            "logout" -> {
                loggedOut = true
                disconnectVpnIfActive()
                accessSdpHelper.connectSdpHelper?.autoReconnect = false
                stopVpnAnimation()
                SharedPrefsHelper.getInstance().setBoolean("stopSdpManual", true, true)
                accessSdpHelper.release()
                ServiceConfig.bindState = false
                clearWifiInfo()
                refreshUi()
                SharedPrefsHelper.getInstance().setString(pwdKeyInSp, "")
            }
            "applyCertifySucc" -> {
                // A pending reconnect set before the stop makes onStop reconnect after
                // certification.
                if (vpnState == VpnStateEnum.YES.name || vpnState == VpnStateEnum.CANCEL.name) {
                    pendingReconnect = true
                    disconnectVpnIfActive()
                    Log.d(
                        "testDis",
                        "applyCertifySucc: ========断开==小秘钥未同意断开==============="
                    )
                }
            }
            "loginSucc" -> {
                // After login, asks for VPN info; onNodesReceived handles the reply.
                accessSdpHelper.connectSdpHelper?.requestVpnInfo()
            }
        }
    }

    /**
     * 连接sdp时的异常、接入点和模式变化回调
     */
    fun registerSdpListeners() {
        // Handles session errors, node lists and backend mode changes reported by the helper.
        accessSdpHelper.connectSdpHelper?.setOnConnectSdpCaseListener(object : ConnectSdpHelper.OnConnectSdpCaseListener {
            // Always stops an active tunnel. An empty code stops there, and the empty-connect-id
            // code returns without logout. Any other non-empty code logs the user out.
            override fun onSessionRequest(code: String, msgTips: String) {
                AppLogger.d(
                    AppSession.getInstance().appId,
                    TAG,
                    "onSdpConIdCheck: ========连接sdp时，一些异常信息提示==" + msgTips + "===="
                )
                disconnectVpnIfActive()
                if (!TextUtils.isEmpty(code)) {
                    if (code == ErrorCodes.connectIdEmptyCode) {
                        AppLogger.d(
                            AppSession.getInstance().appId,
                            TAG,
                            "onSdpConIdCheck: =======连接sdp时，接入点Id为空===="
                        )
                        return
                    }
                    SessionUtils.logout()
                }
            }

            // A null result shows the no-node layout and clears currentNode. Otherwise the list
            // goes to the node popup on the main thread.
            override fun onNodesReceived(state: String, res: VpnNodesRes?) {
                AppLogger.d(
                    AppSession.getInstance().appId,
                    TAG,
                    "onConnectSdpCase:======vpnInfodata=" + res
                )
                if (res == null) {
                    layout_login?.visibility = View.GONE
                    no_access_layout?.visibility = View.VISIBLE
                    tv_model?.visibility = View.GONE
                    currentNode = null
                    return
                }
                layout_login?.visibility = View.VISIBLE
                no_access_layout?.visibility = View.GONE
                tv_model?.visibility = View.VISIBLE
                mainHandler.post {
                    pingPopup?.setData(res?.connectList, true)
                }
            }

            // A backend-pushed mode updates the key, the label and the popup selection. It neither
            // stops the tunnel nor calls switchMode, unlike onPointChosen.
            override fun onModeChanged(pcurMode: String) {
                AppLogger.d(
                    AppSession.getInstance().appId,
                    TAG,
                    "onModeChangeListener:=====后端修改了接入模式,您需要再此处更新模式=" + pcurMode + "=="
                )
                modeName = pcurMode
                tv_model.text = modeDisplayName(pcurMode)
                modePopup?.let { popup ->
                    if (currentNode != null && !modeName.isNullOrEmpty() && !modeName.isNullOrBlank()) {
                        accessSdpHelper.connectSdpHelper?.mPresenter?.parseProtocolConf(currentNode!!)?.let {
                            popup.selectMode(it, modeName)
                        }
                    }
                }
            }
        })
    }

    /**
     * 点击wifi连接SDP
     */
    fun bindWifiClicks() {
        // Both Wi-Fi images run the same connectSdp checks.
        wifi_connect_sdp_img.setOnClickListener {
            connectSdp()
        }
        wifi_not_access_img.setOnClickListener { connectSdp() }

    }

    /**
     * 点击刷新接入点个数
     */
    fun bindRefreshClicks() {
        // One refresh per second at most.
        RxViewUtils.clicks(select_node_refresh)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(
                { v -> onSelectNodeRefreshClick(v) },
                { ignoreSelectNodeError(it) }
            )
    }

    /**
     * 点击切换模式
     */
    fun bindModelClicks() {
        // One mode popup open request per second at most.
        RxViewUtils.clicks(tv_model)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(
                { v -> onModelClick(v) },
                { ignoreModelError(it) }
            )
    }

    /**
     *  点击接入点区域，弹出接入点选择
     */
    fun bindLoginClicks() {
        // One node popup open request per second at most.
        RxViewUtils.clicks(layout_login)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(
                { v -> onConnectSmartClick(v) },
                { ignoreConnectSmartError(it) }
            )
    }

    /**
     * 点击复制密码
     */
    fun bindPwdCopyClick() {
        // One password refresh per 500 ms at most.
        RxViewUtils.clicks(pwd_copy)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(
                { v -> onPwdCopyClick(v) },
                { ignorePwdCopyError(it) }
            )
    }

    /**
     * 拷贝用户名
     */
    fun bindCopyUsernameClick() {
        // One username copy per 500 ms at most.
        RxViewUtils.clicks(username_copy)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(
                { v -> onUsernameCopyClick(v) },
                { ignoreUsernameCopyError(it) }
            )
    }

    /**
     * Empty error handler for the node-row click stream.
     */
    private fun ignoreConnectSmartError(it: Throwable) {

    }

    /**
     * Empty error handler for the mode-label click stream.
     */
    private fun ignoreModelError(it: Throwable) {

    }

    /**
     * Empty error handler for the refresh click stream.
     */
    private fun ignoreSelectNodeError(it: Throwable) {

    }

    /**
     * Empty error handler for the show-password click stream.
     */
    private fun ignorePwdShowError(it: Throwable) {

    }

    /**
     * Empty error handler for the username-copy click stream.
     */
    private fun ignoreUsernameCopyError(it: Throwable) {

    }

    /**
     * Empty error handler for the password-copy click stream.
     */
    private fun ignorePwdCopyError(it: Throwable) {

    }

    /**
     * Registers once. It uses the fragment context, so with no context nothing is registered and a
     * later call can try again.
     */
    fun registerDefaultNetwork() {
        if (networkCallback != null) return
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        manager?.let {
            networkCallback = VpnNetworkCallback().also { cb -> it.registerDefaultNetworkCallback(cb) }
        }
    }

    /**
     * Registered in a property initializer, because the Activity Result API requires registration
     * before the fragment is created. On RESULT_OK with stored init parameters it marks the state
     * as connecting and starts with the last flag true. Any other result stops the tunnel.
     */
    private val vpnPermissionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        { result: ActivityResult? ->
            if (result != null && Activity.RESULT_OK == result.resultCode) {
                // 权限授予，可以执行VPN操作
                val responseConn = SharedPrefsHelper.getInstance().getString(SdpStorageKeys.vpnInitParamKey())

                if (responseConn != null) {
                    vpnState = VpnStateEnum.CANCEL.name
                    // This local shadows the field, so the field modeName is not updated here.
                    val modeName = getVpnModeNameOf(tv_model.text.toString())
                    accessSdpHelper.startVpn(
                        currentNode?.connectId.toString(), modeName, currentNode, true
                    )
                    AppLogger.d(
                        AppSession.getInstance().appId,
                        TAG,
                        "=============sdp small key permission agree,and directly connect,连接sdp的时候的模式为：$modeName"
                    )
                }
            } else {
                // 用户拒绝了权限请求
                accessSdpHelper.stopVpn()
                AppLogger.d(
                    AppSession.getInstance().appId,
                    TAG,
                    "=============sdp small key permission denied,stop sdp"
                )
                Log.d(
                    "testDis",
                    "registerForActivityResult: ========断开==小秘钥未同意断开==============="
                )
            }
        }

    /**
     * Inner class so it can read vpnState. When the default network is lost while connected, it
     * records the VPN state with NetworkMonitorManager; no other network event is handled.
     */
    inner class VpnNetworkCallback
        : ConnectivityManager.NetworkCallback() {
        override fun onLost(network: Network) {
            super.onLost(network)
            if (vpnState == VpnStateEnum.YES.name) {
                val state = NetworkState.VPN
                Log.d("NetworkMonitorManager", "setLastState: -================" + state.name)
                NetworkMonitorManager.getInstance().setLastState(state, true)
            }
        }
    }

}
