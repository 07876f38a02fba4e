package app.notify

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.format.AppLogger
import app.format.SdkConfigHolder
import prefs.SharedPrefsHelper
import app.util.UuidUtils
import app.vpn.util.NodeSelector
import app.vpn.util.SpeedAllUtils
import com.dalletec.token.main.bean.PingConfigBean
import com.google.gson.Gson
import com.valvimex.velnoria.api.http.beans.response.NodeListBean
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.config.ServiceConfig
import sdk.nextgenvpn.NgvPingManager
import sdk.nextgenvpn.sdpaccess.OnGetPingConfigListener
import sdk.nextgenvpn.sdpaccess.VpnPresenter
import sdp.VpnNodeManager

/**
 * Speed measurement of the access nodes for the VPN tab (ConnectSdpHelper calls it its ping helper):
 * knocks the nodes when SPA is on, builds the ping config of the stored node list through
 * VpnPresenter, runs it on NgvPingManager and, when a run ends, writes each node's delay into the
 * stored node list (a gateway gets its fastest node's delay) and hands the list to nodeManager.
 * A single measurement is made while the VPN is idle; while it connects or runs, the measurement is
 * repeated every pingIntervalMs.
 */
class MainView(val context: Context, private val vpnPresenter: VpnPresenter) {
    private val tag = "MainView"
    private val logger = SdkConfigHolder.getInstance()
    val nodeManager = VpnNodeManager()
    private val handler = Handler(Looper.getMainLooper())
    private val pingManager: NgvPingManager by lazy { NgvPingManager.getNgvPingManager() }
    private val pingIntervalMs = 10000L
    private var initialized = false

    /**
     * Cleared by ConnectSdpHelper while it reconnects to a changed node, so the automatic
     * restartPing calls are skipped until the next startPing.
     */
    private var pingEnabled = true

    fun initialize() {
        if (initialized) return
        initialized = true
        pingManager.init(3, 4, 1000)
        // 3: 全部网关的ping结果
        pingManager.setOnGetPingResultListener { reports, type ->
            if (type == 3) handler.post { updateNodeSpeeds(reports) }
        }
    }

    fun setPingEnabled(enabled: Boolean) {
        pingEnabled = enabled
    }

    /**
     * Knocks the nodes (when SPA is on) and measures them. [once]: one measurement only (the VPN
     * is idle); otherwise it repeats. [connectSize]: 1 after a mode switch, 2 for a full run.
     */
    fun startPing(mode: String, once: Boolean, knockCode: String, connectSize: Int) {
        start(mode, once, knockCode, true)
        AppLogger.log(logger, tag, "startPing: mode=$mode once=$once connectSize=$connectSize")
    }

    fun restartPing(mode: String, once: Boolean, knockCode: String, connectSize: Int) {
        if (!pingEnabled) return
        stopPing()
        startPing(mode, once, knockCode, connectSize)
    }

    fun stopPing() {
        handler.removeCallbacksAndMessages(null)
        if (initialized) pingManager.stopAsync()
    }

    /** Measures the nodes repeatedly as startPing does; the nodes are knocked only when [isKnock]. */
    fun startConnect(mode: String, isKnock: Boolean, knockCode: String, knockConfig: Int) {
        start(mode, false, knockCode, isKnock)
        AppLogger.log(logger, tag, "startConnect: mode=$mode knock=$isKnock knockConfig=$knockConfig")
    }

    private fun start(mode: String, once: Boolean, knockCode: String, knock: Boolean) {
        pingEnabled = true
        handler.removeCallbacksAndMessages(null)
        measure(mode, knockCode, knock)
        if (once) return
        handler.postDelayed(object : Runnable {
            override fun run() {
                measure(mode, knockCode, knock)
                handler.postDelayed(this, pingIntervalMs)
            }
        }, pingIntervalMs)
    }

    /** Knocks the nodes (SpeedAllUtils does so only when SPA is on), then runs one measurement. */
    private fun measure(mode: String, knockCode: String, knock: Boolean) {
        val vpnInfo = ServiceConfig.newVpnINfo
        if (vpnInfo.isBlank()) return
        if (knock) SpeedAllUtils.scheduleSpa(AppSp.getCurrentAccount(), UuidUtils.getDeviceUuid(), knockCode, mode)
        vpnPresenter.startManualSpeedTest(vpnInfo, context, mode, object : OnGetPingConfigListener {
            override fun onGetPingConfigListener(config: PingConfigBean?) {
                val param = config?.pingConfigParam
                if (param.isNullOrEmpty()) {
                    AppLogger.log(logger, tag, "measure: 测速数据为空，不能进行测速")
                    return
                }
                SharedPrefsHelper.getInstance().putString(SdpStorageKeys.pingAllNetConfigKey(), param, true)
                initialize()
                pingManager.pingMulti(param)
            }
        })
    }

    /** Report keys are "<connectId>p<nodeId>"; keys matching no stored node are skipped. */
    private fun updateNodeSpeeds(reports: Map<String, NgvPingManager.Report>) {
        val vpnInfo = ServiceConfig.newVpnINfo
        if (vpnInfo.isBlank()) return
        val bean = Gson().fromJson(vpnInfo, VpnNodesRes::class.java) ?: return
        if (bean.connectList.isNullOrEmpty()) return
        reports.forEach { (key, report) ->
            val split = key.indexOf("p")
            if (split < 0) return@forEach
            val gateway = bean.connectList.firstOrNull { it.connectId.toString() == key.substring(0, split) }
            val node = gateway?.nodeList?.firstOrNull { it.nodeId.toString() == key.substring(split + 1) }
            node?.netSpeed = report.pingDelayMs.toLong()
        }
        for (gateway in bean.connectList) {
            val fastest: NodeListBean? = NodeSelector.pickFastest(gateway.nodeList)
            gateway.netSpeed = fastest?.netSpeed ?: 0
        }
        ServiceConfig.saveVpnInfo(bean)
        nodeManager.dispatchNodes(bean, !pingEnabled)
    }
}
