/*
 * Sends SPA knocks to VPN nodes. scheduleSpa checks its inputs, and fetchNodeListAsync parses the
 * node JSON from ServiceConfig.newVpnINfo on a new thread. handleSpaSchedule then matches each
 * node to the cached domain-to-IP entries in VpnPresenter.serverAndIpList and calls
 * RequestLogger.sendRequest for each match. Knocking runs only while ServiceConfig.spaswitchState
 * equals 1, which both worker steps check. The cache must be filled before a call, or no knock is
 * sent.
 */
package app.vpn.util

import android.text.TextUtils
import android.util.Log
import log.RequestLogger
import app.format.AppLogger
import app.format.SdkConfigHolder
import com.valvimex.velnoria.api.http.beans.response.ConnectNodeList
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
import com.valvimex.velnoria.main.config.ServiceConfig
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson
import sdk.nextgenvpn.bean.ServerAndIpReflect
import com.dalletec.token.main.bean.VpnConstantEnum
import sdk.nextgenvpn.sdpaccess.VpnPresenter

object SpeedAllUtils {
    private val TAG = SpeedAllUtils::class.java.simpleName
    private val logger = SdkConfigHolder.instance()
    /**
     * A null account, device id or stored node JSON ends the call quietly; modelParam travels on
     * as the transport mode.
     */
    fun scheduleSpa(account: Account?, deviceId: String?, knockCode: String, modelParam: String) {
        val newVpnInfo = ServiceConfig.newVpnINfo
        if (account == null || deviceId == null || newVpnInfo == null) {
            return
        }
        fetchNodeListAsync(newVpnInfo, account, deviceId, knockCode, modelParam)
    }

    /**
     * 异步获取节点列表，并进行SPA调度
     */
    fun fetchNodeListAsync(
        newVpnINfo: String,
        mAccount: Account,
        deviceId: String,
        knockCode: String,
        currentMode: String
    ) {
        // Each call starts its own thread, so parsing and sending leave the caller's thread free,
        // and repeated calls run side by side.
        object : Thread() {
            override fun run() {
                // Only a spaswitchState of exactly 1 enables knocking; null or any other value
                // stops the thread before the JSON is parsed.
                if (null == ServiceConfig.spaswitchState || ServiceConfig.spaswitchState != 1 || null == mAccount) {
                    AppLogger.log(
                        logger,
                        TAG,
                        "run: =============当前环境没有开启spa 或者account为空，阻断========"
                    )
                    return
                }
                val vpnNodesRes = Gson().fromJson(
                    newVpnINfo,
                    VpnNodesRes::class.java
                )
                // Every connect group is handed to handleSpaSchedule in list order; a null parse
                // result or a null connectList sends nothing.
                vpnNodesRes?.let {
                    it.connectList?.let { listIt ->
                        listIt.forEachIndexed { index, connectNodeList ->
                            handleSpaSchedule(
                                connectNodeList,
                                mAccount,
                                deviceId,
                                knockCode,
                                currentMode
                            )
                        }
                    }
                }
            }
        }.start()
    }

    /**
     * SPA调度处理
     */
    fun handleSpaSchedule(
        connectNodeList: ConnectNodeList?,
        mAccount: Account?,
        deviceId: String?,
        knockCode: String,
        currentMode: String
    ) {
        // The switch and null checks repeat here because this public method can also be called
        // directly, without going through fetchNodeListAsync.
        if (null == ServiceConfig.spaswitchState || ServiceConfig.spaswitchState != 1 || null == mAccount || null == deviceId) {
            AppLogger.log(
                logger,
                TAG,
                "handleScheduleSpa: ======spa敲门异常信息为：(null== ServiceConfig.getSpaswitchState() || ServiceConfig.getSpaswitchState()!=1 || null ==mAccount)======"
            )
            return
        }
        if (null == connectNodeList || connectNodeList.nodeList == null || connectNodeList.nodeList.size == 0) {
            AppLogger.log(
                logger,
                TAG,
                "handleScheduleSpa: =================spa不满足敲门的条件为：（connectNodeList==null || connectNodeList.nodeList==null || connectNodeList.nodeList.size ==0）========"
            )
            return
        }
        // Every node scans the whole cache, so a node whose address appears in several entries
        // gets one knock per entry.
        for (nodeListBean in connectNodeList.nodeList) {
            val serverAndIpList: List<ServerAndIpReflect>? =
                VpnPresenter.serverAndIpList
            VpnPresenter.serverAndIpList.forEach { reflect ->
                Log.d(
                    TAG,
                    "run: ==========打印缓存的域名和解析的ip====serverIp=${reflect.server_ip}  reflectIp= ${reflect.reflectIp}"
                )
            }
            // An empty cache ends the loop over all nodes, not only the current one.
            if (serverAndIpList == null || serverAndIpList.size == 0) {
                break
            }
            if (serverAndIpList.size > 0) {
                for (maskEntry in serverAndIpList) {
                    // Matching is by substring: serverAddr "node1" matches server_ip "node1.host"
                    // and also "node10.host". A null serverAddr continues the inner loop, so that
                    // node matches no entry.
                    if (!TextUtils.isEmpty(maskEntry.server_ip) && maskEntry.server_ip.contains(
                            nodeListBean.serverAddr ?: continue
                        )
                    ) {
                        val ipAddressStr = maskEntry.reflectIp
                        // Only an exact "tcp" mode uses tcpPort; "udp" or any other string uses
                        // udpPort. A null reflectIp sends nothing.
                        if (currentMode == VpnConstantEnum.tcp.name) {
                            ipAddressStr?.let {
                                // A node without a port for the mode is skipped.
                                RequestLogger.sendRequest(
                                    it,
                                    VpnConstantEnum.tcp.name,
                                    nodeListBean.tcpPort ?: return@let,
                                    deviceId!!,
                                    knockCode,
                                    mAccount
                                )
                            }
                        } else {
                            ipAddressStr?.let {
                                RequestLogger.sendRequest(
                                    it,
                                    VpnConstantEnum.udp.name,
                                    nodeListBean.udpPort ?: return@let,
                                    deviceId!!,
                                    knockCode,
                                    mAccount
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
