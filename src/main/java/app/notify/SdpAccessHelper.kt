/*
 * Lazily builds one process-wide helper that wires a VpnPresenter, a MainView controller and a
 * ConnectSdpHelper around the application context. It exposes them as connect, disconnect,
 * node-list and speed-measurement calls. getInstance must run first, because it stores the context
 * in the companion, and the constructor reads that context while creating its collaborators.
 * Property initializers and init blocks run in source order: the presenter is built before the
 * controller and connection helper that receive it, and the controller is initialized before the
 * session-failure listener is registered. Most public methods forward straight to
 * connectController or connectSdpHelper.
 */
package app.notify

import android.content.Context
import android.util.Log
import app.util.WeakRefDelegate
import com.valvimex.velnoria.api.http.beans.response.ConnectNodeList
import com.valvimex.velnoria.main.businessre.AppLogoutUtils
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.controller.CaConfigController
import sdk.nextgenvpn.sdpaccess.ConnectSdpHelper
import sdk.nextgenvpn.sdpaccess.VpnPresenter
import sdp.VpnNodeManager

class SdpAccessHelper private constructor() {

    companion object {
        /* ---------- 上下文 ---------- */
        private var appContext: Context? = null

        /**
         *  弱引用持有上下文
         */
        private var weakContextHolder: WeakRefDelegate<Context>? = null

        /* ---------- 单例 ---------- */
        @Volatile
        private var instance: SdpAccessHelper? = null

        /* ---------- 工厂方法 ---------- */
        val factory get() = this

        /**
         * Every call overwrites the stored context and holder, even when the singleton already
         * exists, so an existing instance keeps the collaborators built from the first context.
         * The double-checked lock skips synchronization once created, and the inner check stops
         * two threads from both constructing.
         */
        fun getInstance(context: Context): SdpAccessHelper {
            // The application context is stored instead of the caller's, so an Activity passed in
            // is not retained by the static field.
            val applicationContext = context.applicationContext
            appContext = applicationContext
            weakContextHolder = WeakRefDelegate<Context> { applicationContext }
            Log.d("companionSdp", "getAccessSdpHelperInstance: ===11====context=$context \n weakActivityRefrence =${weakContextHolder?.reference?.get()}")
            return instance ?: synchronized(SdpAccessHelper::class.java) {
                instance ?: SdpAccessHelper().also { instance = it }
            }
        }
    }


    private val tag = "AccessSdpHelper"

    init {
        // Replaces the holder with one built from a lambda returning the companion's appContext;
        // the property initializers below depend on it yielding a non-null context.
        weakContextHolder = WeakRefDelegate<Context> { appContext }
    }

    /* ---------- 私有持有 ---------- */
    private val vpnPresenter: VpnPresenter = VpnPresenter(weakContextHolder?.reference?.get()!!)
    /**
     * The !! throws NullPointerException if the holder yields no context, for example when
     * appContext was never set by getInstance.
     */
    val connectController: MainView = MainView(weakContextHolder?.reference?.get()!!, vpnPresenter)
    var connectSdpHelper: ConnectSdpHelper = ConnectSdpHelper(weakContextHolder?.reference?.get()!!, vpnPresenter, connectController)

    init {
        // Runs only after connectController and connectSdpHelper are assigned, since init blocks
        // interleave with property initializers in source order.
        connectController.initialize()
    }

    val caConfigController: CaConfigController =
        CaConfigController.getInstance()

    init {
        initConfig()
        // Registered once per process, because the constructor runs only for the singleton.
        connectSdpHelper.initSessionFailureListener()
        Log.d("companionSdp", "init: ====222===context=$appContext \n weakActivityRefrence =${weakContextHolder?.reference?.get()}")
    }

    fun initConfig() {
    }

    fun disconnect(): Unit {
        connectSdpHelper.stopConnection()
    }

    fun logoutWhenExpired() {
        AppLogoutUtils.logoutAppWhenExpire()
    }

    /**
     * Passes mode and knock parameters unchanged to MainView.startConnect.
     */
    fun startConnectWithMode(mode: String, isKnock: Boolean, knockCode: String, knockConfig: Int) {
        connectController.startConnect(mode, isKnock, knockCode, knockConfig)
    }

    /**
     * Same call as disconnect; stopVpn forwards here.
     */
    fun stopSdp() {
        connectSdpHelper.stopConnection()
    }


    fun updateNodeList(list: ConnectNodeList?) {
        connectSdpHelper.setCurrentConnectNode(list)
    }

    /**
     * startVpn is an alias for this session request.
     */
    fun connectWithConId(currentConId: String, mode: String, selectedNodeNetwork: ConnectNodeList?, knockByInside: Boolean) {
        connectSdpHelper.requestSession(
            currentConId, mode, selectedNodeNetwork, knockByInside
        )
    }

    /* ---------- 供 VpnFragment 调用 ---------- */

    /** The measured node lists, as MainView hands them out. */
    val nodeManager: VpnNodeManager
        get() = connectController.nodeManager

    fun startVpn(currentConId: String, mode: String, selectedNodeNetwork: ConnectNodeList?, knockByInside: Boolean) =
        connectWithConId(currentConId, mode, selectedNodeNetwork, knockByInside)

    fun stopVpn() = stopSdp()

    /**
     * Forwards the list unchanged to updateNodeList, the same call release makes with null.
     */
    fun destoryDatas(list: ConnectNodeList?) = updateNodeList(list)

    /** Measures the nodes: once when [once] (the VPN is idle), repeatedly otherwise. */
    fun measureSpeed(mode: String, once: Boolean, knockCode: String, connectSize: Int) =
        connectController.startPing(mode, once, knockCode, connectSize)

    /** Fetches the node list from the server again (after the ticket check). */
    fun refreshNodes() {
        // Does nothing when getCurrentAccount returns null, so no refresh happens without a
        // current account.
        AppSp.getCurrentAccount()?.let { connectSdpHelper.mPresenter.verifyUserTicket(it) }
    }

    /** On logout: stops the measurements and forgets the chosen node. */
    fun release() {
        // Measurements are stopped before the node list is reset.
        connectController.stopPing()
        updateNodeList(null)
    }

}
