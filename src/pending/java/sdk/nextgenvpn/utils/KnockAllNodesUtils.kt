/*
 * Sends SPA knocks to every node in the VPN node list cached in ServiceConfig. knockAllNode checks
 * its inputs and hands the list's JSON to spaKnockAllNode. That method parses the JSON with Gson
 * on a new thread and passes each connect group to handleScheduleSpa. Knocks go out only while
 * ServiceConfig.getSpaswitchState() equals 1. Each node with an address gets one knock, on its TCP
 * or UDP port depending on the mode string.
 */
package sdk.nextgenvpn.utils

import b5.SpaKnocker

import com.valvimex.velnoria.api.http.beans.response.ConnectNodeList
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
import com.valvimex.velnoria.main.config.ServiceConfig
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson

import sdk.nextgenvpn.bean.VpnConstantEnum

import u.EasyLog
import u.LogUtils

object KnockAllNodesUtils {
    private val TAG = "SpeedAllUtils"
    private val easyLog: EasyLog = EasyLog.create()
    fun knockAllNode(
        mAccount: Account?,
        deviceId: String?,
        knockCode: String,
        modelParam: String
    ) {
        val newVpnINfo = ServiceConfig.getNewVpnINfo()
        // If the account, device id or cached JSON is null, nothing happens and nothing is logged.
        if (null != mAccount && null != deviceId && null != newVpnINfo) {
            spaKnockAllNode(newVpnINfo, mAccount, deviceId, knockCode, modelParam)
        }
    }

    fun spaKnockAllNode(
        newVpnINfo: String,
        mAccount: Account,
        deviceId: String,
        knockCode: String,
        currentMode: String
    ) {
        // Each call starts its own thread and does not wait for it, so the caller returns before
        // any knock is sent.
        object :  Thread() {
            override fun run() {
                if (null != ServiceConfig.getSpaswitchState() && 1 == ServiceConfig.getSpaswitchState() && null != mAccount) {
                    // Malformed JSON makes Gson throw inside this thread, and nothing here catches
                    // it.
                    val vpnNodesRes: VpnNodesRes? = Gson().fromJson(
                        newVpnINfo,
                        VpnNodesRes::class.java
                    )
                    if (vpnNodesRes != null) {
                        val connectNodeList: List<ConnectNodeList>? = vpnNodesRes.connectList
                        if (connectNodeList != null) {
                            connectNodeList.forEachIndexed { _, connectNode ->
                                handleScheduleSpa(connectNode, mAccount,deviceId,knockCode,currentMode)
                            }
                        }
                    }
                } else {
                    LogUtils.log(easyLog,TAG,"run: =============当前环境没有开启spa 或者account为空，阻断========")
                }
            }

        }.start()
    }

    /**
     * This method repeats the switch and account check, so a caller that reaches it directly is
     * gated in the same way.
     */
    fun handleScheduleSpa(
        connectNodeList: ConnectNodeList?,
        mAccount: Account?,
        deviceId: String?,
        knockCode: String,
        currentMode: String
    ) {
        if (null == ServiceConfig.getSpaswitchState() || ServiceConfig.getSpaswitchState() != 1 || null == mAccount) {
            LogUtils.log(easyLog,TAG,"handleScheduleSpa: ======spa敲门异常信息为：(null== ServiceConfig.getSpaswitchState() || ServiceConfig.getSpaswitchState()!=1 || null ==mAccount)======");
            return
        }
        // A null group or an empty node list only logs a message, and no knock is sent.
        if (null == connectNodeList || null == connectNodeList.nodeList || 0==connectNodeList.nodeList.size ) {
            LogUtils.log(easyLog,TAG,"handleScheduleSpa: =================spa不满足敲门的条件为：（connectNodeList==null || connectNodeList.nodeList==null || connectNodeList.nodeList.size ==0）========");
        }else{
            // Here return@forEachIndexed moves on to the next node, so nodes without an address
            // are skipped one by one.
            connectNodeList.nodeList.forEachIndexed { _, nodeListBean ->
            if (nodeListBean.serverAddr.isNullOrEmpty()) {
            // serverAddr为空，跳过循环步骤
            return@forEachIndexed
            }
            // The comparison is case-sensitive against the enum name. For example, "TCP" or any
            // unknown mode falls through to the UDP branch.
            if (currentMode == VpnConstantEnum.tcp.name) {
                nodeListBean.serverAddr?.let {
                    // A null tcpPort makes return@let skip this node without knocking. deviceId
                    // must be non-null once a node has both an address and a port, or the !!
                    // throws.
                    SpaKnocker.knock(
                        it,
                        VpnConstantEnum.tcp.name,
                        nodeListBean.tcpPort ?: return@let,
                        deviceId!!,
                        knockCode,
                        mAccount
                    )
                }
            } else {
                // This mirrors the TCP branch with udpPort, and a null port skips the node.
                nodeListBean.serverAddr?.let {
                    SpaKnocker.knock(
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
