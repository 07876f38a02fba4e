/*
 * Binds to ServiceForMeasureNetSpeed, gives it ping configuration built from the cached VPN node
 * info, and turns its all-gateway ping results into per-node and per-gateway speeds for a
 * listener. Binding stores the service and registers the result callback in onServiceConnected.
 * setPingConfigData has vpnPresenter build the config, keeps it in vpnSatePingRe and passes it on
 * through measureAllAccessSpeed. Type-3 results go to updatePingAllGwData, which fills a freshly
 * parsed VpnNodesRes and hands it to onPingAccessResultListener. Measuring does nothing until the
 * service has connected.
 */
package sdk.nextgenvpn.sdpaccess

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import com.valvimex.velnoria.api.http.beans.response.ConnectNodeList
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.config.ServiceConfig
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson

import s.DeviceInfo
import s.NetworkUtils
import s.SpUtils

import sdk.nextgenvpn.NgvPingManager
import sdk.nextgenvpn.R
import sdk.nextgenvpn.bean.MeasureSpeedCategory
import sdk.nextgenvpn.bean.PingConfigBean
import sdk.nextgenvpn.bean.VpnStatePingRe
import sdk.nextgenvpn.core.ServiceForMeasureNetSpeed
import sdk.nextgenvpn.utils.MeasureSpeedUtils
import sdk.nextgenvpn.utils.ToastUtilsKt

import u.EasyLog
import u.LogUtils

/**
 * 进行Sdp网络ping操作助手
 */
class SdpSpeedHelper(val context: Context, val vpnPresenter: VpnPresenter) {

    private var speedService: ServiceForMeasureNetSpeed? = null
    /**
     * Becomes true only in onServiceConnected, so a second bindeSpeedservice call made before the
     * connection completes binds again.
     */
    private var speedConnIsBinded = false
    /**
     * Stays null until setPingConfigData receives a non-empty config, and measureAllAccessSpeed
     * returns early while it is null.
     */
    private var vpnSatePingRe: VpnStatePingRe? = null
    private var mAccount: Account? = null
    private var deviceId: String? = null
    private val TAG = "SdpSpeedHelper"
    /**
     * Passed to the listener with each all-gateway result.
     */
    private var isReconnectAfterMeasure = false
    /**
     * Must be set before any all-gateway result arrives, or updatePingAllGwData throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onPingAccessResultListener: OnPingAccessResultListener

    init {
        mAccount = AppSp.getCurrentAccount()
    }


    /**
     * Parses a new object on every call, so speeds written into it here are not stored back to
     * ServiceConfig.
     */
    private fun historySdpData(): VpnNodesRes? {
        val newVpnINfo = ServiceConfig.getNewVpnINfo()
        if (newVpnINfo.isNullOrBlank()) return null
        return Gson().fromJson(newVpnINfo, VpnNodesRes::class.java)
    }


    fun bindeSpeedservice() {
        if (!speedConnIsBinded) {
            val intent = Intent(context, ServiceForMeasureNetSpeed::class.java)
            intent.action = ServiceForMeasureNetSpeed.ACTION_SPEED
            context.bindService(intent, speedConn, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * [modelParam]测速的模式
     * [isNow] 设置是立即测速还是延时测速
     * [knockCode] 当前的动态码
     */
    fun measureAllAccessSpeed(modelParam: String, isNow: Boolean, knockCode: String, connectSize: Int) {
        // Retries the account lookup when init found none, and nothing is measured if it is still
        // null.
        if (mAccount == null) mAccount = AppSp.getCurrentAccount()
        deviceId = DeviceInfo.getDeviceId(DeviceInfo.getRaw())
        mAccount?.let { account ->
            if (vpnSatePingRe == null) {
                LogUtils.d(easyLog, TAG, "measureAllAccessSpeed: ==============测速数据为空，不能测速===")
                return
            }
            LogUtils.d(easyLog, TAG, "measureAllAccessSpeed: =============测速的模式=$modelParam")
            // Nothing is sent while the service is not yet connected.
            speedService?.setPingConfig(vpnSatePingRe!!, modelParam, knockCode, account, deviceId!!, isNow, connectSize)
        }
    }

    private val speedConn: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            speedConnIsBinded = false
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            speedConnIsBinded = true
            // Assumes the binder is a MeasureSpeedBinder; any other binder throws
            // ClassCastException.
            val binder = service as ServiceForMeasureNetSpeed.MeasureSpeedBinder
            speedService = binder.getPingService()
            // The result callback can only be registered once the service exists, which is why it
            // is registered here rather than in init.
            initMeasureSpeedListener()
        }

    }

    companion object {
        private val easyLog = EasyLog.getInstance()
    }

    fun saveConnectedVpn(connectNodeList: List<ConnectNodeList>) {
        val newVpnINfo = ServiceConfig.getNewVpnINfo()
        if (newVpnINfo.isNullOrEmpty()) {
            return
        }
        val vpnBean = Gson().fromJson(newVpnINfo, VpnNodesRes::class.java)
        vpnBean?.let {
            // Swaps the list only when the cached list has entries, so a missing or empty cached
            // list leaves the stored info unchanged.
            if (it.connectList == null || it.connectList.isEmpty()) {
                return
            }
            it.connectList.clear()
            it.connectList.addAll(connectNodeList)
            ServiceConfig.saveVpnInfo(it)
        }

    }

    /**
     * [mode] 触发ping模式
     * [isSdpConnected] 是否为触发连接的ping
     * [connectSize] 传入连接的size
     */
    fun setPingConfigData(mode: String, isSdpConnected: Boolean, knockCode: String, connectSize: Int) {
        val newVpnINfo = ServiceConfig.getNewVpnINfo()
        if (newVpnINfo.isNullOrBlank()) {
            return
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtilsKt.showLongToast(context, context.getString(R.string.main_string_check_net))
            return
        }
        vpnPresenter.assemblePing(newVpnINfo, context, mode, object : OnGetPingConfigListener {
            override fun onGetPingConfigListener(bean: PingConfigBean?) {
                // The config is used only when the bean and its pingConfigParam are non-empty, and
                // otherwise the request is just logged.
                if (bean != null && !bean.pingConfigParam.isNullOrEmpty()) {
                    LogUtils.d(easyLog, TAG, "onGetPingConfigListener: ================打印ping的数据=${bean.pingConfigParam}")
                    SpUtils.getInstance().put(SpConstantKey.PING_ALL_NET_PARAM, bean.pingConfigParam, true)
                    // The category is always MANULSPEED, whatever mode was passed.
                    vpnSatePingRe = VpnStatePingRe(MeasureSpeedCategory.MANULSPEED.name, bean.pingConfigParam!!)
                    measureAllAccessSpeed(mode, isSdpConnected, knockCode, connectSize)
                } else {
                    LogUtils.d(easyLog, TAG, "onGetPingConfigListener: ====================测速数据为空，不能进行测速======")
                }
            }

        })
    }

    /*更新gw测速的数据*/
    fun updatePingAllGwData(reportMap: Map<String, NgvPingManager.Report>) {
        historySdpData()?.let { bean ->
            if (bean.connectList.size == 0) {
                return
            } else {
                reportMap.forEach { (key, value) ->
                    val connectId = key.substring(0, key.indexOf("p"))
                    val nodeId = key.substring(key.indexOf("p") + 1, key.length)
                    // Ids that match no gateway or node are skipped without error.
                    val gw = bean.connectList.firstOrNull { it.connectId.toString() == connectId }
                    val node = gw?.nodeList?.firstOrNull { it.nodeId.toString() == nodeId }
                    node?.let {
                        it.netSpeed = value.pingDelayMs
                    }

                }
                for (connectNodeList in bean.connectList.orEmpty()) {
                    // Each gateway takes the netSpeed of the node picked by smallNodeNetSpeed, or
                    // 0 when it returns null, so this loop must follow the per-node update above.
                    val smallNode = MeasureSpeedUtils.smallNodeNetSpeed(connectNodeList.nodeList)
                    if (smallNode == null) {
                        connectNodeList.netSpeed = 0
                    } else {
                        connectNodeList.netSpeed = smallNode.netSpeed
                    }
                }
                for (connectNodeList in bean.connectList) {
                    LogUtils.d(easyLog, "testConn", "updatePingAllGwData: ============呵呵哈哈哈 =isSelected==${connectNodeList.isConSelected}=")
                }
                // The reconnect flag set through setIsReconnectAfterNetSpeed travels with every
                // result.
                onPingAccessResultListener.onSdpPingAccessResult(bean, isSdpReconnectAfterNet())
            }

        }

    }

    private fun initMeasureSpeedListener() {
        speedService?.getPingManager()?.setOnGetPingResultListener { reportMap, pingResultType ->
            // 3: 全部网关的ping结果
            if (pingResultType == 3) {
                updatePingAllGwData(reportMap)

            }
        }
    }

    /**
     * Does nothing when the service is not bound.
     */
    fun removeSpeed() {
        speedService?.removeHandler()
    }

    /**
     * [是否再进行测速后获取到键盘指令后，进入重连流程]
     */
    fun isSdpReconnectAfterNet(): Boolean {
        return isReconnectAfterMeasure
    }

    fun setIsReconnectAfterNetSpeed(isConnectAfterNetSpeed: Boolean) {
        this.isReconnectAfterMeasure = isConnectAfterNetSpeed
    }

    fun setOnPingAccessResultListener(onPingAccessResultListener: OnPingAccessResultListener) {
        this.onPingAccessResultListener = onPingAccessResultListener
    }

    interface OnPingAccessResultListener {
        fun onSdpPingAccessResult(vpnNodesRes: VpnNodesRes, isSdpReconnectAfterNet: Boolean)
    }
}
