/*
 * Drives one SDP/VPN connection on Android: it picks an access point and protocol, asks
 * VpnPresenter for a ticket and session, then starts VpnHelper, and reacts to node-list updates,
 * network loss and server stop events. The shared state is vpnState, a VpnStateEnum name (NO,
 * CANCEL or YES) that every path reads. requestSession sets it to CANCEL, the VpnHelper callbacks
 * onStart, onDisconnect, onStop and onReset move it, and most stop paths act only while it is YES
 * or CANCEL. Reconnection is chained: a path sets needReconnect or reconnectAfterNetwork before
 * calling stopConnection, so that onStop or the next network-up callback fires
 * onSdpReconnectListener. The constructor already registers the node-list broadcast receiver;
 * callers then run the init*Listener methods for presenter callbacks and the register* methods for
 * network, Wi-Fi and WLAN events, and call unregisterAll to release them.
 */
package sdk.nextgenvpn.sdpaccess

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import build.R
import com.valvimex.velnoria.api.http.beans.response.ConnectNodeList
import com.valvimex.velnoria.api.http.beans.response.ProtocolConfBean
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
import com.valvimex.velnoria.main.accesswork.NetworkBroadcast
import com.valvimex.velnoria.main.accesswork.OnAccessWifiChangedListener
import com.valvimex.velnoria.main.accesswork.OnWLanListener
import com.valvimex.velnoria.main.accesswork.WLanBroadcast
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.utils.netReceiver.NetworkMonitorManager
import com.valvimex.velnoria.utils.netReceiver.enums.NetworkState
import com.valvimex.velnoria.utils.netReceiver.interfaces.NetworkMonitor
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson
import app.format.AppLogger
import app.format.SdkConfigHolder
import app.notify.MainView
import app.notify.NotificationHelper
import app.notify.SdkEventDispatcher
import app.notify.SdpStorageKeys
import vpn2.VpnChangeReceiver
import sdk.nextgenvpn.bean.FormateSpeedBean
import com.dalletec.token.main.bean.VpnConstantEnum
import sdk.nextgenvpn.bean.VpnStateEnum
import sdk.nextgenvpn.core.VpnHelper
import sdk.nextgenvpn.state.VpnEventListener
import app.vpn.util.ServerErrorCodeUtils
import toast.ToastUtil
import app.session.AppSession
import app.util.ErrorCodes
import app.util.LocalizedText
import app.util.SpUtils
import java.lang.ref.WeakReference
import java.util.TreeMap

class ConnectSdpHelper(
    val context: Context,
    val mPresenter: VpnPresenter,
    val sdpPingHelper: MainView
) : VpnEventListener {
    /**
     * Created on first use and only used for post, which runs blocks on the main looper, so the
     * notifications from onResult and the DNS failure toast run on the main thread.
     */
    private val mainHandler by lazy { ConnectSdpHandler(this) }
    private var vpnListReceiver: VpnChangeReceiver? = null
    /**
     * Id of the access point last passed to requestSession; checkIsOldAccessInNew and
     * findConnectNodeById match against it, and a vpnChanged broadcast forwards it to
     * verifyUserTicket when it is set.
     */
    private var currentConnectId: String? = null
    private var vpnStatusCallback: VpnEventListener? = null
    private var networkBroadcast: NetworkBroadcast? = null
    /**
     * Read by onStop: when true there, onStop moves vpnState back to CANCEL and fires
     * reconnectListener. It is set by retrySession, by onResult and by a node update that keeps
     * the current access point, and it is cleared by onDisconnect.
     */
    private var needReconnect = false
    private var connectSdpCaseListener: OnConnectSdpCaseListener? = null
    /**
     * Must be non-null, with a non-null connectId, before doRealConnect runs, or its !! throws.
     */
    private var currentConnectNode: ConnectNodeList? = null
    private var reconnectListener: onSdpReconnectListener? = null
    private var needRetry = false
    private var networkChangeListener: OnNetworkChangeListener? = null
    /**
     * Set when the network drops during an active connection; the next WIFI or CELLULAR callback
     * uses it to trigger one reconnect, and onDisconnect clears it.
     */
    private var reconnectAfterNetwork = false
    private var pendingUpdate = false
    private var wlanBroadcast: WLanBroadcast? = null
    private var vpnUpdated = false
    private val tag: String = "ConnectSdpHelper"
    /**
     * requestSession and onReset set CANCEL, onStart sets NO, onDisconnect sets YES, and onStop
     * sets NO, or CANCEL when a reconnect is pending; guards throughout compare against these
     * names.
     */
    private var vpnState = VpnStateEnum.NO.name
    /**
     * Transport handed to the ping helper; only switchMode assigns it.
     */
    private var connectMode = VpnConstantEnum.tcp.name
    private var knockCode = "KNOCK_CODE_PLACEHOLDER"
    /**
     * When false, onResult forces needReconnect off, so a server-side stop never leads onStop into
     * a reconnect.
     */
    var autoReconnect = true
    private var currentAccount: Account? = null
    /**
     * Built with this object as its VpnEventListener, so its events arrive in the override methods
     * of this class.
     */
    private var vpnHelper: VpnHelper? = VpnHelper(context, AppSession.getInstance().getLogPath(), this)
    var sdkCallback: SdkEventDispatcher? = SdkEventDispatcher()

    companion object {
        // Shared SdkConfigHolder instance passed as the first argument to every AppLogger.log call
        // here.
        private var logger = SdkConfigHolder.getInstance()
    }

    /**
     * Runs at construction: the account snapshot is taken and the vpnlistupdate receiver is
     * registered at once, so unregisterAll is needed even if nothing else is set up.
     */
    init {
        currentAccount = AppSp.getCurrentAccount()
        registerVpnListReceiver()
    }

    /**
     * Shows a notification only while vpnState is YES and an account is logged in; in every other
     * case the message is dropped.
     */
    fun notifyUser(msg: String) {
        if (vpnState == VpnStateEnum.YES.name && AppSp.isAccountLogin()) {
            NotificationHelper.showNotification(
                context,
                "1080",
                "Norvik Client",
                msg
            )
        }
    }

    /**
     * Maps session-failure codes. For 40012 and 40013 it shows the server message, or a localized
     * fallback when that is null or empty, and stops without scheduling a reconnect. Every other
     * code, null included, goes to retrySession, which stops with needReconnect set.
     */
    private fun handleErrorCode(code: String?, msg: String?, stopType: String?) {
        when (code) {
            "40012" -> {
                if (msg.isNullOrEmpty()) {
                    ToastUtil.showToast(context.getString(R.string.main_string_black_tips))
                } else {
                    ToastUtil.showToast(msg)
                }
                stopConnection()
                Log.d("testDis", "showToastByCode: ====40012断开===============")
                AppLogger.log(logger, tag, "黑名单断开")
            }

            "40013" -> {
                if (msg.isNullOrEmpty()) {
                    ToastUtil.showToast(context.getString(R.string.main_string_virtual_tips)
                    )
                } else {
                    ToastUtil.showToast(msg)
                }
                stopConnection()
                Log.d("testDis", "showToastByCode: ====虚拟点没有===============")
                AppLogger.log(logger, tag, "虚拟Ip不足，再断开")
            }

            else -> retrySession(code)
        }
    }

    /**
     * Stops pinging first, then the tunnel. vpnState is left unchanged here and moves in VpnHelper
     * callbacks such as onStop, which is why callers set needReconnect or reconnectAfterNetwork
     * before this call.
     */
    fun stopConnection() {
        sdpPingHelper.stopPing()
        vpnHelper?.stopVpn()
    }


    /**
     * Selects one protocol from the node's parsed configurations and applies it; a null or empty
     * list, or one with more than two entries, changes nothing.
     */
    fun selectProtocol(contedBean: ConnectNodeList) {
        val protocolConfList = mPresenter.parseProtocolConf(contedBean)
        if (protocolConfList.isNullOrEmpty()) return
        when (protocolConfList.size) {
            1 -> {
                val protocolConfBean = protocolConfList[0]
                protocolConfBean.isSelected = true
                applyProtocol(protocolConfBean)
            }

            2 -> {
                var protocolConfBean: ProtocolConfBean? = null
                val iterator = protocolConfList.iterator()
                while (iterator.hasNext()) {
                    val protocol = iterator.next()
                    // Because && binds tighter, this reads is_default == 1 || (nothing chosen yet
                    // && tcp). With [tcp(default 0), udp(default 1)], tcp is taken first and then
                    // replaced by udp; with [udp(0), tcp(0)], tcp is taken. With no default and no
                    // tcp the result stays null and nothing is applied.
                    if (protocol.is_default == 1 || protocolConfBean == null && protocol.transport_proto.equals(VpnConstantEnum.tcp.name)) {
                        protocolConfBean = protocol
                    }
                }

                protocolConfBean?.isSelected = true
                protocolConfBean?.let { applyProtocol(it) }
            }
        }
    }


    /**
     * Starts the tunnel only while vpnState is CANCEL, which follows requestSession or a pending
     * reconnect. In NO it stops instead, and in YES it does nothing.
     */
    private fun doRealConnect(sToken: String) {
        if (vpnState == VpnStateEnum.CANCEL.name) {
            // Inside this branch the state test passed as the second argument is always false and
            // currentSdpState is always true, so the call is startPing(connectMode, false,
            // knockCode, 2) and connect receives true.
            sdpPingHelper.startPing(
                connectMode, vpnState == VpnStateEnum.NO.name, knockCode,
                2
            )
            val currentSdpState = vpnState == VpnStateEnum.CANCEL.name
            vpnHelper?.connect(
                sToken,
                currentConnectNode?.connectId!!.toString(), currentSdpState
            )
            Log.d(
                "connectSdpTips",
                "doRealConnect: ===连接sdp时候的状态====currentSdpState==$currentSdpState==========="
            )
            AppLogger.log(
                logger,
                tag,
                "doRealConnect: ===连接sdp时候的状态====currentSdpState==$currentSdpState"
            )
        } else if (vpnState == VpnStateEnum.NO.name) {
            stopConnection()
            Log.d("testDis", "doRealConnect: ==isVpnConnected=No时断开")
            AppLogger.log(
                logger,
                tag,
                "doRealConnect: ===连接sdp时候的状态====断开"
            )
        }
    }

    /**
     * Parses the stored node-list JSON with Gson. When nothing is stored, it passes the empty
     * value to the presenter's handleVpnInfoList and returns null, so findConnectNodeById then
     * finds no node.
     */
    private fun loadVpnNodes(): VpnNodesRes? {
        val vpnNodeInfo = ServiceConfig.getNewVpnINfo()
        if (vpnNodeInfo.isNullOrEmpty()) {
            mPresenter.handleVpnInfoList(vpnNodeInfo)
            return null
        }
        return Gson().fromJson(vpnNodeInfo, VpnNodesRes::class.java)
    }

    /**
     * Acts only in CANCEL: it forwards onStart and then sets NO, so a repeated onStart is ignored.
     */
    override fun onStart() {
        if (vpnState == VpnStateEnum.CANCEL.name) {
            vpnStatusCallback?.onStart()
            vpnState = VpnStateEnum.NO.name
        }
    }

    /**
     * Acts only from YES or CANCEL. It resets to NO, forwards onStop, and clears the session
     * preferences and serverIpHolder. If needReconnect is set, it moves back to CANCEL before
     * firing reconnectListener, so the CANCEL guards in onNeedReconnectedVpn and doRealConnect
     * accept the next attempt.
     */
    override fun onStop() {
        if (vpnState == VpnStateEnum.YES.name || vpnState == VpnStateEnum.CANCEL.name) {
            vpnState = VpnStateEnum.NO.name
            vpnStatusCallback?.onStop()
            ServiceConfig.getVpnSessionSpUtils().clear(true)
            VpnPresenter.serverIpHolder.clear()
            if (needReconnect) {
                vpnState = VpnStateEnum.CANCEL.name
                reconnectListener?.onSdpReconnectListener()

            }
        }
    }

    /**
     * Without a logged-in account nothing is sent; otherwise the stored node JSON, possibly empty,
     * is passed to the presenter.
     */
    fun requestVpnInfo() {
        if (AppSp.isAccountLogin()) {
            val vpnNodeInfo = ServiceConfig.getNewVpnINfo()
            mPresenter.handleVpnInfoList(vpnNodeInfo)
        }
    }

    /**
     * Reconciles a fresh node list with the current connection. An empty list is reported and
     * cached nodes are cleared first, yet processing continues. With no current node the list is
     * only reported. If the current id is still listed, its entry is marked selected and an active
     * connection stops with needReconnect set. If it is gone, an active connection stops without
     * setting needReconnect.
     */
    private fun onVpnNodesUpdated(newVpnNodesRes: VpnNodesRes?) {
        handleEmptyNodes(newVpnNodesRes)
        val oldConnBeanIn = currentConnectNode
        if (oldConnBeanIn == null) {
            connectSdpCaseListener?.onNodesReceived(ErrorCodes.sdpRequestSuccessMsg, newVpnNodesRes)
            return
        }
        // checkIsOldAccessInNew matches on currentConnectId rather than on oldConnBeanIn,
        // returning 1 when found and -1 otherwise.
        val index = checkIsOldAccessInNew(newVpnNodesRes!!, oldConnBeanIn)
        if (index != -1) {
            val list = newVpnNodesRes.connectList
            if (list != null) {
                val findOldConBeanIn = list.firstOrNull { it.connectId == oldConnBeanIn.connectId }

                if (findOldConBeanIn != null) {
                    findOldConBeanIn.isConSelected = true

                    if (vpnState == VpnStateEnum.YES.name || vpnState == VpnStateEnum.CANCEL.name) {
                        val tips = context.getString(R.string.main_string_notify_reconnect)
                        notifyUser(tips)
                        // Must be set before stopConnection, since onStop reads it to choose
                        // between NO and a CANCEL reconnect.
                        needReconnect = true
                        sdpPingHelper.setPingEnabled(false)
                        stopConnection()
                        Log.d("testDis", "checkIsOldAccessInNew: =====存在接入点===断开===============")
                        AppLogger.log(
                            logger,
                            tag,
                            "checkIsOldAccessInNew: ====后端修改配置并且在配置之前sdp是连接的，则重连"
                        )
                        Log.d(
                            tag,
                            "checkIsOldAccessInNew: ====后端修改配置并且在配置之前sdp是连接的，则重连"
                        )
                    }
                }
            }
            connectSdpCaseListener?.onNodesReceived(ErrorCodes.sdpRequestSuccessMsg, newVpnNodesRes)
        } else {
            // Clears vpnUpdated and persists stopSdpManual as true through putBoolean2.
            vpnUpdated = false
            SpUtils.getDefaultInstance().putBoolean2("stopSdpManual", true, true)
            if (vpnState == VpnStateEnum.YES.name || vpnState == VpnStateEnum.CANCEL.name) {
                val content = context.getString(R.string.main_string_notify_disconnect)
                notifyUser(content)
                sdpPingHelper.setPingEnabled(true)
                stopConnection()
                Log.d(
                    "testDis",
                    "checkIsOldAccessInNew: =====不  ===存在接入点===断开==============="
                )
                AppLogger.log(
                    logger,
                    tag,
                    "checkIsOldAccessInNew: ====后端修改配置并且在配置之前sdp是连接的，则重连"
                )
            }

            // Restarts pinging with the unchanged connectMode; the idle flag comes from vpnState
            // after the stop request.
            switchMode(knockCode, connectMode)
        }
    }

    private fun handleEmptyNodes(newVpnNodesRes: VpnNodesRes?) {
        val connectList = newVpnNodesRes?.connectList
        if (connectList.isNullOrEmpty()) {
            connectSdpCaseListener?.onNodesReceived(ErrorCodes.sdpRequestSuccessMsg, null)
            ServiceConfig.getVpnSpUtils().clear(true)
        }
    }

    /**
     * Returns 1 when any node in the new list has a connectId whose string equals
     * currentConnectId's string, else -1, including for a null response or list.
     */
    fun checkIsOldAccessInNew(
        newVpnNodesRes: VpnNodesRes?,
        mConnBean: ConnectNodeList?
    ): Int {
        var connectNode: ConnectNodeList? = null
        val list = newVpnNodesRes?.connectList
        if (list != null) {
            for (sdpNode in list) {
                // Both sides go through toString, so a null currentConnectId becomes "null" and
                // matches only a node whose connectId is also null.
                if (sdpNode.connectId.toString() == currentConnectId.toString()) {
                    connectNode = sdpNode
                    break
                }
            }
        }
        if (connectNode == null) {
            return -1
        }
        return 1
    }

    override fun onIntent(intent: Intent) {
        vpnStatusCallback?.onIntent(intent)
    }

    /**
     * Acts only from CANCEL: it forwards the event, sets YES, and clears both reconnect flags and
     * the monitor's autoDisconnect, ending any reconnect cycle.
     */
    override fun onDisconnect() {
        if (vpnState == VpnStateEnum.CANCEL.name) {
            vpnStatusCallback?.onDisconnect()
            vpnState = VpnStateEnum.YES.name
            needReconnect = false
            reconnectAfterNetwork = false
            NetworkMonitorManager.getInstance().autoDisconnect = false
        }
    }

    /**
     * Maps a displayed mode label to a transport name. Null or empty gives tcp, the localized tcp
     * label gives tcp, and any other text gives udp, so an unrecognised label also yields udp.
     */
    fun parseTransportMode(currentMode: String?): String {
        if (currentMode.equals("") || currentMode.isNullOrEmpty()) {
            return VpnConstantEnum.tcp.name
        }
        val tcpModeString = context.getString(R.string.main_string_mode_tcp)
        val newMode: String
        if (currentMode == tcpModeString) {
            newMode = VpnConstantEnum.tcp.name
        } else {
            newMode = VpnConstantEnum.udp.name
        }
        return newMode
    }

    /**
     * Releases the receivers registered by this helper, the network monitor and VpnHelper's state
     * receiver. The network and WLAN fields are nulled so their register methods create and
     * register new receivers on the next call.
     */
    fun unregisterAll() {
        vpnListReceiver?.let { context.unregisterReceiver(it) }
        networkBroadcast?.let { context.unregisterReceiver(it) }
        networkBroadcast = null
        wlanBroadcast?.let { context.unregisterReceiver(it) }
        wlanBroadcast = null
        NetworkMonitorManager.getInstance().unregister(context)
        vpnHelper?.unregisterStateReceiver()
    }

    /**
     * Acts only from NO: it sets CANCEL before forwarding onReset.
     */
    override fun onReset() {
        if (vpnState == VpnStateEnum.NO.name) {
            vpnState = VpnStateEnum.CANCEL.name
            vpnStatusCallback?.onReset()
        }
    }

    /**
     * Network-up handler: it always reports connectivity. If a drop during a connection was
     * recorded, it restarts pinging, clears the flag and the server IP holder, and fires
     * reconnectListener once.
     */
    @NetworkMonitor(monitorFilter = [NetworkState.WIFI, NetworkState.CELLULAR]) //监听wifi和移动数据这两个网络状态
    fun onNetWorkStateChange2(networkState: NetworkState) {
        networkChangeListener?.onNetworkChanged(true, networkState)
        AppLogger.log(
            logger,
            tag,
            "===onChange: ==连接上WIFI或蜂窝网络的时候回调==$networkState  ：isVpnConnected=$vpnState"
        )
        Log.d(
            "NetworkMonitorManager",
            "onChange: ==连接上WIFI或蜂窝网络的时候回调=$networkState"
        )
        if (reconnectAfterNetwork) {
            Log.d(
                "NetworkMonitorManager",
                "onNetWorkStateChangeNONE: ========VPN重连==============="
            )
            switchMode(knockCode, connectMode)
            reconnectAfterNetwork = false
            VpnPresenter.serverIpHolder.clear()
            reconnectListener?.onSdpReconnectListener()
        }
    }

    /**
     * Network-down handler: it reports the loss. While YES or CANCEL, it sets autoDisconnect and
     * reconnectAfterNetwork before stopping, so the next WIFI or CELLULAR callback reconnects.
     */
    @NetworkMonitor(monitorFilter = [NetworkState.NONE])
    fun onNetWorkStateChangeNONE(networkState: NetworkState) {
        Log.d(
            "NetworkMonitorManager",
            "onChange: ===网络断开时回调====$networkState  ：isVpnConnected=$vpnState"
        )
        networkChangeListener?.onNetworkChanged(false, networkState)
        AppLogger.log(
            logger,
            tag,
            "onChange: ===网络断开时回调==$networkState  ：isVpnConnected=$vpnState"
        )
        if (vpnState == VpnStateEnum.CANCEL.name || vpnState == VpnStateEnum.YES.name) {
            NetworkMonitorManager.getInstance().setAutoDisconnect(true)
            reconnectAfterNetwork = true
            stopConnection()
            Log.d(
                "NetworkMonitorManager",
                "onNetWorkStateChangeNONE: ========VPN断开==============="
            )
            AppLogger.log(
                logger,
                tag,
                "onChange: ===网络断开时回调==，再断开"
            )
        }
    }

    /**
     * Stores the transport and restarts pinging with it. The knockCode parameter shadows the
     * field, and the second argument is true only while vpnState is NO.
     */
    fun switchMode(knockCode: String, newMode: String) {
        connectMode = newMode
        sdpPingHelper.restartPing(
            connectMode,
            vpnState == VpnStateEnum.NO.name, knockCode, 1
        )
    }

    /**
     * Returns 0 when any server address in findOldConBeanIn's nodes equals the address of
     * mConnBean's first node, after making findOldConBeanIn current, applying its protocol and
     * marking mConnBean selected. Returns -1 for a null mConnBean, empty node lists or no match.
     * Example: nodes [a, b] against [b, c] match on b.
     */
    private fun findMatchingNode(
        findOldConBeanIn: ConnectNodeList,
        mConnBean: ConnectNodeList?
    ): Int {
        val nodeList = findOldConBeanIn.nodeList
        if (mConnBean == null || nodeList.isNullOrEmpty()) {
            return -1
        }
        val nodeList1 = mConnBean.nodeList
        if (nodeList1.isNullOrEmpty()) {
            return -1
        }
        val iterator = nodeList.iterator()
        while (iterator.hasNext()) {
            val node = iterator.next()
            val next = nodeList1[0]
            if (next?.serverAddr.equals(node.serverAddr)) {

                currentConnectNode = findOldConBeanIn
                selectProtocol(findOldConBeanIn)
                mConnBean.isConSelected = true
                return 0
            }
        }
        return -1
    }

    /**
     * Starts a connection attempt. Login and a non-blank id are checked first, and each failure
     * stops and reports its code through onSessionRequest. A blank mode falls back to tcp for this
     * request only; connectMode is not changed. connecteId must parse as an Int, or toInt throws
     * after vpnState is already CANCEL.
     */
    fun requestSession(
        connecteId: String,
        mode: String,
        list: ConnectNodeList?,
        needRetry: Boolean
    ) {
        this.needRetry = needRetry

        currentAccount = AppSp.getCurrentAccount()
        Log.d(tag, "clickReqSession: ==============请求session时的用户信息为=$currentAccount")
        AppLogger.log(
            logger,
            tag,
            "clickReqSession: ========请求session时的用户信息为=$currentAccount"
        )
        if (!AppSp.isAccountLogin()) {
            stopConnection()
            Log.d("testDis", "clickReqSession: ==未登录时断开")
            connectSdpCaseListener?.onSessionRequest(ErrorCodes.code1013, ErrorCodes.loginRequiredMsg)
            return
        }
        if (connecteId.isBlank()) {
            stopConnection()
            Log.d("testDis", "clickReqSession: ==connecteId为空时断开")
            connectSdpCaseListener?.onSessionRequest(ErrorCodes.sdpUrlNullCode, ErrorCodes.sdpUrlNullMsg)
            return
        }
        val currentMode = if (mode.isBlank()) VpnConstantEnum.tcp.name else mode
        // currentConnectId is stored before findConnectNodeById runs, because that lookup returns
        // null while currentConnectId is blank.
        currentConnectId = connecteId
        currentConnectNode = list ?: findConnectNodeById(connecteId)
        // CANCEL is what lets onNeedReconnectedVpn and doRealConnect proceed when the session
        // arrives; currentAccount must be non-null for the !! below.
        vpnState = VpnStateEnum.CANCEL.name
        mPresenter.checkTicketAndGetSession(currentAccount!!, connecteId.toInt(), currentMode)
    }

    /**
     * Handles a stop event and ignores an empty stopType. While YES or CANCEL, routerChange (only
     * in YES), clientLogout and clientExit each post a notification, needReconnect is set unless
     * autoReconnect is off, and the connection stops. The callback receives the original
     * needReconnect argument even when autoReconnect forced the field off.
     */
    override fun onResult(needReconnect: Boolean, stopType: String) {
        if (stopType.isEmpty()) return

        if (vpnState == VpnStateEnum.YES.name || vpnState == VpnStateEnum.CANCEL.name) {
            if (stopType == "routerChange" && AppSp.isAccountLogin() && vpnState == VpnStateEnum.YES.name) {
                // Posted blocks run later, and notifyUser checks vpnState again at that point, so
                // the notification is skipped if the state has already moved to NO.
                mainHandler.post {
                    notifyReconnect()
                }
            }
            if (stopType == "clientLogout" && AppSp.isAccountLogin()) {
                mainHandler.post {
                    notifyLogout()
                }
            }
            if (stopType == "clientExit" && AppSp.isAccountLogin()) {
                mainHandler.post {
                    notifyExit()

                }
            }

            this.needReconnect = needReconnect
            if (!autoReconnect) this.needReconnect = false
            stopConnection()
            Log.d("testDis", "onExceptionHappenNeedReconnect: ========断开===============")
        }
        vpnStatusCallback?.onResult(needReconnect, stopType)
    }

    /**
     * Registers the Wi-Fi state receiver only on the first call; later calls only replace the
     * wrapped listener.
     */
    fun registerWifiListener(onAccessWifiChangedListener: OnAccessWifiChangedListener) {
        if (networkBroadcast == null) {
            networkBroadcast = NetworkBroadcast()
            val intentFilter = IntentFilter()
            intentFilter.addAction("android.net.wifi.STATE_CHANGE")
            context.registerReceiver(networkBroadcast, intentFilter)
        }
        setWifiListener(onAccessWifiChangedListener)
    }

    private fun registerVpnListReceiver() {
        vpnListReceiver = VpnChangeReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.dalletec.broadcast.vpnlistupdate")
        // The receiver is registered NOT_EXPORTED (below API 33 through ContextCompat's permission),
        // so only broadcasts from this app reach it.
        ContextCompat.registerReceiver(context, vpnListReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

        // Attached after registration; this listener decides what each vpnlistupdate broadcast
        // triggers.
        initVpnBroadcastListener()
    }

    fun registerWlanListener(onWLanListener: OnWLanListener) {
        if (wlanBroadcast == null) {
            wlanBroadcast = WLanBroadcast()
            val intentFilter = IntentFilter()
            intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
            context.registerReceiver(wlanBroadcast, intentFilter)
        }
        setWlanListener(onWLanListener)
    }

    /**
     * Finds the node whose connectId equals connecteId parsed as an Int; for example, "12" matches
     * connectId 12. Returns null when the stored list is missing or empty, when currentConnectId
     * is blank, or when nothing matches.
     */
    private fun findConnectNodeById(connecteId: String): ConnectNodeList? {
        var node: ConnectNodeList? = null
        val newVpnNodesRes: VpnNodesRes? = loadVpnNodes()
        if (newVpnNodesRes == null || newVpnNodesRes.connectList.isNullOrEmpty()) return null
        if (currentConnectId.isNullOrBlank()) return node
        val list = newVpnNodesRes.connectList
        if (list != null) {
            for (sdpNode in list) {
                val connectId = sdpNode.connectId
                val parsedId = connecteId.toInt()
                if (connectId != null && connectId == parsedId) {
                    node = sdpNode
                    break
                }
            }
        }
        return node
    }

    /**
     * Acts only while CANCEL: it sets needReconnect and stops, so onStop turns the failure into a
     * new attempt through reconnectListener; in other states the failure is ignored.
     */
    private fun retrySession(code: String?) {
        if (vpnState == VpnStateEnum.CANCEL.name) {
            needReconnect = true
            stopConnection()
            Log.d("testDis", "retrySession: =====重试session断开===============")
            AppLogger.log(
                logger,
                tag,
                "retrySession，session请求失败，再断开"
            )
        }
    }


    /**
     * Reports a tcp or udp transport through onModeChanged; other values are not reported. It then
     * restarts pinging through switchMode with the stored connectMode rather than the protocol's
     * transport.
     */
    fun applyProtocol(protocolConfBean: ProtocolConfBean) {
        if (protocolConfBean.transport_proto.equals(VpnConstantEnum.tcp.name)) {
            connectSdpCaseListener?.onModeChanged(VpnConstantEnum.tcp.name)
        } else if (protocolConfBean.transport_proto.equals(VpnConstantEnum.udp.name)) {
            connectSdpCaseListener?.onModeChanged(VpnConstantEnum.udp.name)
        }
        switchMode(knockCode, connectMode)
        Log.d(tag, "setCurModeValue: =====server derived sdp mode is ${protocolConfBean.proto}")
        AppLogger.log(
            logger,
            tag,
            "setCurModeValue: =====server derived sdp mode is ${protocolConfBean.proto}"
        )
    }

    private fun notifyExit() {
        notifyUser(context.getString(R.string.main_string_notify_exit))
    }

    private fun notifyReconnect() {
        notifyUser(context.getString(R.string.main_string_notify_reconnect))
    }

    private fun notifyLogout() {
        notifyUser(context.getString(R.string.main_string_notify_logout))
    }

    fun setOnNetworkChangeListener(onNetworkChangeListener: OnNetworkChangeListener) {
        networkChangeListener = onNetworkChangeListener
    }

    fun setOnSdpReConnectListener(onSdpReconnectListener: onSdpReconnectListener) {
        reconnectListener = onSdpReconnectListener
    }

    fun setOnNewVpnStatusCallback(onNewVpnStatusCallback: VpnEventListener) {
        vpnStatusCallback = onNewVpnStatusCallback
    }

    fun setOnConnectSdpCaseListener(onConnectSdpCaseListener: OnConnectSdpCaseListener) {
        connectSdpCaseListener = onConnectSdpCaseListener
    }

    fun setPendingUpdate(pendingUpdate: Boolean) {
        this.pendingUpdate = pendingUpdate
    }

    fun setCurrentConnectNode(currentConnectNode: ConnectNodeList?) {
        this.currentConnectNode = currentConnectNode
    }

    fun registerNetworkMonitor() {
        NetworkMonitorManager.getInstance().register(this)
    }

    private fun setWlanListener(onWLanListener: OnWLanListener?) {
        wlanBroadcast?.setOnWlanListener(WlanListenerWrapper(onWLanListener))
    }

    private fun setWifiListener(onAccessWifiChangedListener: OnAccessWifiChangedListener?) {
        networkBroadcast?.setOnAccessWifiChangedListener(
            AccessWifiListenerWrapper(onAccessWifiChangedListener)
        )
    }

    /**
     * Re-verifies the ticket for the stored account snapshot and throws if no account has been
     * loaded.
     */
    fun requestSessionAgain() {
        mPresenter.verifyUserTicket(currentAccount!!)
    }

    private fun updateVpnNodes(res: VpnNodesRes?) {
        onVpnNodesUpdated(res)
    }


    /**
     * Session failures from the presenter are handled here only after this call. -1098 posts a DNS
     * toast and a stop to the main thread, -1024 stops with no toast, and other codes get a
     * localized message before handleErrorCode.
     */
    fun initSessionFailureListener() {
        mPresenter.setSessionFailureListener(
            object : VpnPresenter.IGetVpnSessionFailureListener {
                private fun showDnsError() {
                    ToastUtil.showToast(context.getString(R.string.main_string_dns_exception),
                    )
                    stopConnection()
                    Log.d("testDis", "initGetSessionFailuredListener: ====断开===============")
                    AppLogger.log(
                        logger,
                        tag,
                        "onGetSessionFailed: ==解析DNS错误断开"
                    )
                }

                override fun onGetSessionFailed(
                    code: String?,
                    stopType: String?,
                    msg: String?
                ) {
                    if (code.equals("-1098")) {
                        mainHandler.post {
                            showDnsError()
                        }

                    } else if (code.equals("-1024")) {
                        stopConnection()
                        AppLogger.log(
                            logger,
                            tag,
                            "onGetSessionFailed: ==正在请求session接口时捕获到异常，sdp断开"
                        )
                    } else {
                        val finalMsg = LocalizedText.getLanguage(context).let {
                            ServerErrorCodeUtils.getErrorMessageByCode(
                                it, code, msg
                            )
                        }
                        handleErrorCode(code, finalMsg, stopType)
                    }
                }
            })
    }

    /**
     * A vpnChanged broadcast re-verifies the ticket with the flag true, passes the current access
     * point id when one is set, and marks vpnUpdated; without an account it only logs.
     * disConnectedVpn stops an active connection. Null, empty and other types are ignored.
     */
    private fun initVpnBroadcastListener() {
        vpnListReceiver?.setVpnUpdateListener(object : VpnChangeReceiver.VpnUpdateListener {
            override fun onVpnUpdated(type: String?) {

                if (!type.isNullOrEmpty()) {
                    if (type == "vpnChanged") {
                        val account = currentAccount
                        if (account == null) {
                            AppLogger.log(
                                logger,
                                tag,
                                "doRealConnect: ===onVpnUpdate: ===收到了后端修改sdp配置的通知，重新拉取sdp列表配置的时候需要用户信息,但是当前用户是空，所以不能正常拉sdp列表的接口"
                            )
                            return
                        }
                        AppLogger.log(
                            logger,
                            tag,
                            "vpnBroadCastReceiver: ===开始检查VPN配置项 ==="
                        )
                        val connectId = currentConnectId
                        if (connectId == null) {
                            mPresenter.verifyUserTicket(account, true)
                        } else {
                            mPresenter.verifyUserTicket(account, true, connectId)
                        }
                        vpnUpdated = true
                    } else if (type == "disConnectedVpn") {
                        if (vpnState == VpnStateEnum.YES.name || vpnState == VpnStateEnum.CANCEL.name) {
                            stopConnection()
                            Log.d(
                                "testDis",
                                "initVpnConfigUpdateListener: ====session请求断开==============="
                            )
                            AppLogger.log(
                                logger,
                                tag,
                                "vpnBroadCastReceiver: ===收到disConnectedVpn====断开"
                            )
                        }

                    }
                }
            }
        })
    }

    override fun onMessage(msg: String) {
        vpnStatusCallback?.onMessage(msg)
    }

    /**
     * Handles node-list results from the presenter. No data reports an empty list, enables ping,
     * clears cached nodes and stops an active connection. Failure shows a toast and stops an
     * active connection. Any other status restarts pinging and passes the list to
     * onVpnNodesUpdated.
     */
    fun initVpnInfoListener() {
        mPresenter.setVpnInfoListener(object : VpnPresenter.IGetVpnInfoListener {
            override fun setVpnReqInfo(status: String?, responseVpnInfo: VpnNodesRes?) {
                if (status == mPresenter.noDataStatus) {
                    connectSdpCaseListener?.onNodesReceived(ErrorCodes.sdpRequestSuccessMsg, null)
                    sdpPingHelper.setPingEnabled(true)
                    ServiceConfig.getVpnSpUtils().clear(true)
                    if (vpnState == VpnStateEnum.YES.name || vpnState == VpnStateEnum.CANCEL.name) {
                        stopConnection()
                        Log.d(
                            "testDis",
                            "initVpnInfoListener: ===setVpnReqInfo没有数据断开==============="
                        )
                        AppLogger.log(
                            logger,
                            tag,
                            "setVpnReqInfo: ===请求sdp列表为空====断开"
                        )

                    }
                } else if (status == mPresenter.failedStatus) {
                    ToastUtil.showToast(context.getString(R.string.main_string_vpnnode_failed)
                    )
                    if (vpnState == VpnStateEnum.YES.name || vpnState == VpnStateEnum.CANCEL.name) {
                        stopConnection()
                        Log.d(
                            "testDis",
                            "initVpnInfoListener: ==请求失败断开=setVpnReqInfo断开==============="
                        )
                        AppLogger.log(
                            logger,
                            tag,
                            "setVpnReqInfo: ===请求sdp列表失败====断开"
                        )

                    }
                } else {
                    sdpPingHelper.restartPing(
                        connectMode,
                        vpnState == VpnStateEnum.NO.name, knockCode, 2
                    )
                    updateVpnNodes(responseVpnInfo)
                }
            }
        })
    }

    /**
     * When the presenter delivers a non-blank vpnConfig, the token stored under vpnInitParamKey is
     * read and doRealConnect runs, but only while vpnState is CANCEL; otherwise nothing happens.
     */
    fun initReconnectListener() {
        mPresenter.setNeedReconnectListener(object : VpnPresenter.INeedReConnecVpnListener {
            override fun onNeedReconnectedVpn(vpnConfig: String) {
                if (vpnConfig.isNotBlank()) {
                    val token = SpUtils.getDefaultInstance()
                        .getString(SdpStorageKeys.vpnInitParamKey)
                    if (vpnState == VpnStateEnum.CANCEL.name) {
                        Log.d(
                            "testClicksd",
                            "onNeedReconnectedVpn: =====22=====当前的状态是= $needRetry ======="
                        )
                        AppLogger.log(
                            logger,
                            tag,
                            "onNeedReconnectedVpn: ==连接=isVpnConnected= $vpnState "
                        )
                        doRealConnect(token)
                    }
                } else {
                    Log.d(
                        tag,
                        "onNeedReconnectedVpn: ====连接sdp的数据为空，不能重连"
                    )
                    AppLogger.log(
                        logger,
                        tag,
                        "onNeedReconnectedVpn: ====连接sdp的数据为空，不能重连"
                    )
                }
            }
        })
    }

    override fun onSpeedUpdate(netSpeedMap: TreeMap<Int, FormateSpeedBean>) {
        vpnStatusCallback?.onSpeedUpdate(netSpeedMap)
    }

    /**
     * Forwards WLAN events to a listener that may be null; with a null listener each event is a
     * no-op.
     */
    private class WlanListenerWrapper(private val onWLanListener: OnWLanListener?) :
        OnWLanListener {
        override fun onWlanDisabling() {
            onWLanListener?.onWlanDisabling()
        }

        override fun onWlanDisabled() {
            onWLanListener?.onWlanDisabled()
        }

        override fun onWlanEnabling() {
            onWLanListener?.onWlanEnabling()
        }

        override fun onWlanEnabled() {
            onWLanListener?.onWlanEnabled()
        }

    }

    /**
     * Forwards Wi-Fi access changes to a possibly null listener, doing nothing when it is null.
     */
    private class AccessWifiListenerWrapper(private val onAccessWifiChangedListener: OnAccessWifiChangedListener?) :
        OnAccessWifiChangedListener {
        override fun onAccessWifiChanged(state: Boolean) {
            onAccessWifiChangedListener?.onAccessWifiChanged(state)
        }


    }

    /**
     * Reports session rejections, node-list results (a null list stands for empty or absent nodes)
     * and transport changes to the owner.
     */
    interface OnConnectSdpCaseListener {
        fun onSessionRequest(code: String, msg: String)
        fun onNodesReceived(msg: String, nodesRes: VpnNodesRes?)
        fun onModeChanged(mode: String)
    }

    /**
     * Holds the helper only through a WeakReference and handles no messages; it is used only to
     * post blocks onto the main looper.
     */
    class ConnectSdpHandler(owner: ConnectSdpHelper) : Handler(Looper.getMainLooper()) {
        val owner: WeakReference<ConnectSdpHelper> = WeakReference<ConnectSdpHelper>(owner)
        override fun handleMessage(msg: Message) {
        }
    }
}
