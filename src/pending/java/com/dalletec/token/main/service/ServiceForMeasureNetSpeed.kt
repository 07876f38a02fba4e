/*
 * A bound service that repeatedly measures latency to VPN nodes on the main thread. Clients bind,
 * get the instance through LocalBinder, store node data with setConnectionParams, then call
 * restartPing. restartPing starts pollRunnable, which pings each node through PingSender when
 * spaswitchState is 1, passes the stored config to pingManager.pingMulti, and reposts itself every
 * delayMillis. Clearing the handler stops the loop; that happens in restartPing, onDestroy, and
 * handleVpnState or onUnbind when vpnState is NO.
 */
package com.dalletec.token.main.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.valvimex.velnoria.api.http.beans.response.ConnectNodeList
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.utils.DeviceUtils
import com.dalletec.token.main.bean.VpnConstantEnum
import com.dalletec.token.main.bean.VpnStatePingRe
import com.dalletec.token.main.fragment.VpnFragment.UserChoice
import com.dalletec.token.main.mainutils.NgvPingInstance
import com.dalletec.velnoria.storage.database.entity.Account
import java.lang.ref.WeakReference
import ping.PingSender
import sdk.nextgenvpn.NgvClientManager
import sdk.nextgenvpn.NgvPingManager

class ServiceForMeasureNetSpeed : Service() {
    private val simpleName = ServiceForMeasureNetSpeed::class.java.simpleName
    private var delayMillis = 10000L // 轮询间隔 10 秒

    /**
     * Bound to the main looper, so every poll runs on the main thread.
     */
    private val handler by lazy { SpeedHandler(this) }
    private var binder = LocalBinder()


    lateinit var connectNodeList: ConnectNodeList
    lateinit var mode: String
    lateinit var knockCode: String
    lateinit var account: Account
    var vpnState: String = UserChoice.NO.name
        private set
    private var pingConfig: String? = null

    /**
     * Shared manager taken from NgvPingInstance; onCreate initializes it.
     */
    var pingManager: NgvPingManager = NgvPingInstance.Companion.pingManager

    /**
     * Keeps init from being repeated within this service instance.
     */
    private var initialized = false
    private var clientManager: NgvClientManager? = null

    companion object {
        val tag: String = "serviceforMeasureSpeed"
    }


    /**
     * 连接节点的ping测速
     */
    fun pingNodes(connectNodeList: ConnectNodeList, mode: String, knockCode: String, account: Account) {
        // Node pings are sent only when spaswitchState is 1; otherwise the call does nothing.
        if (ServiceConfig.spaswitchState == 1) {
            val deviceId = DeviceUtils.getDeviceId(DeviceUtils.getContext())
            val server = connectNodeList
            // A null or empty node list sends nothing, and nodes with a null or empty serverAddr
            // are skipped.
            server.nodeList?.takeIf { it.isNotEmpty() }?.let {
                for (serverNode in it) {
                    val nodeUuid = serverNode.serverAddr
                    if (nodeUuid.isNullOrEmpty()) {
                        continue
                    }
                    // Only an exact match of the TCP mode string uses tcpPort; any other mode
                    // falls to UDP. The chosen port must not be null, or `!!` throws.
                    if (mode == VpnConstantEnum.tcp.mode) {
                        val port = serverNode.tcpPort!!
                        PingSender.sendPing(nodeUuid, VpnConstantEnum.tcp.name, port, deviceId, knockCode, account)
                    } else {
                        val port = serverNode.udpPort!!
                        PingSender.sendPing(nodeUuid, VpnConstantEnum.udp.name, port, deviceId, knockCode, account)
                    }
                }
            }
        }
    }

    /**
     * 分发vpn状态
     */
    fun handleVpnState(vpnState: String) {
        // Only the NO state stops polling; any other value leaves the loop running.
        if (vpnState == UserChoice.NO.name) {
            handler.removeCallbacks(pollRunnable)
            handler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * 分发测速配置信息
     */
    fun sendPingConfig(pingConfig: String) {
        pingManager.pingMulti(pingConfig)
    }

    /**
     * Sends the config once without starting the loop; pingConfigParam must be non-null.
     */
    fun applyPingConfig(vpnPingConfigBean: VpnStatePingRe) {
        pingConfig = vpnPingConfigBean.pingConfigParam
        vpnState = vpnPingConfigBean.vpnState
        sendPingConfig(pingConfig!!)
    }

    /**
     * vpn 切换
     */
    fun updateVpnState(vpnState: String) {
         this.vpnState = vpnState
    }

    /**
     * 更新链接信息
     */
    fun setConnectionParams(connectNodeList: ConnectNodeList, mode: String, knockCode: String, account: Account) {
        this.connectNodeList = connectNodeList
        this.mode = mode
        this.knockCode = knockCode
        this.account = account
    }

    /**
     * 重启轮询测速
     */
    fun restartPing(vpnPingConfigBean: VpnStatePingRe, vpnState: String) {
        // Drops any pending run so only one poll chain exists; without it each restart would add
        // another chain and multiply the ping rate.
        handler.removeCallbacksAndMessages(null)
        pingConfig = vpnPingConfigBean.pingConfigParam
        this.vpnState = vpnPingConfigBean.vpnState
        // A delay of 0 runs the first poll on the next main-looper turn.
        handler.postDelayed(pollRunnable, 0) // 立即执行一次 Ping
    }

    /**
     * 轮询任务
     */
    private var pollRunnable = object : Runnable {
        override fun run() {
            vpnState = vpnState

            if (ServiceConfig.spaswitchState == 1) {
                // Requires setConnectionParams to have been called first, or the lateinit fields
                // throw.
                pingNodes(connectNodeList!!, mode, knockCode, account)
            }

            // pingConfig must already be set by restartPing or applyPingConfig. The repost after
            // this means that, with the 10000 ms default, the next poll runs about 10 s after this
            // one finishes.
            sendPingConfig(pingConfig!!)
            // 继续下一次 Ping
            handler.postDelayed(this, delayMillis)
        }
    }

    /**
     * 绑定服务
     */
    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        clientManager = NgvClientManager.getNgvClientManager()
        if (!initialized) {
            pingManager.init(3, 4, 1000)
            initialized = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null) // 服务销毁时清理任务
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // Returning true makes Android call onRebind when a client binds again.
        if (vpnState == UserChoice.NO.name) handleVpnState(vpnState)
        return true
    }


    // 内部 Binder 类，提供对 Service 的引用
    inner class LocalBinder : Binder() {
        /**
         * Hands out the service object itself, so callers must run in the same process.
         */
        fun getService(): ServiceForMeasureNetSpeed = this@ServiceForMeasureNetSpeed
    }
    /**
     * Keeps only a weak reference to the service, so a queued message does not hold it in memory.
     */
    class SpeedHandler(speed: ServiceForMeasureNetSpeed?) : Handler(Looper.getMainLooper()) {
        val speedRef: WeakReference<ServiceForMeasureNetSpeed> = WeakReference(speed)
    }
}
