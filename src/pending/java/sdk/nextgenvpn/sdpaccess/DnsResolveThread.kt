/*
 * Resolves each node's server domain to an IP on a background thread. For each resolved node it
 * builds a VPN client entry from the SDP session, then hands the collected clients to the
 * presenter. Results go to three places: the static serverAndIpList cache, each node's serverAddr
 * field and the caller's clients list. When the last node is processed, it either reports failure
 * -1098 because no client exists or calls composeConnectData.
 */
package sdk.nextgenvpn.sdpaccess

import android.text.TextUtils
import android.util.Log

import com.valvimex.velnoria.api.http.beans.response.ConnectNodeList
import com.valvimex.velnoria.api.http.beans.response.NodeListBean
import com.valvimex.velnoria.api.http.beans.response.VPNSessionRes
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes

import java.net.InetAddress

import kotlin.jvm.internal.Ref

import app.format.AppLogger
import sdk.nextgenvpn.bean.DNSBean
import sdk.nextgenvpn.bean.ServerAndIpReflect
import sdk.nextgenvpn.bean.VpnConfigData

/**
 * clients is a Kotlin Ref wrapper, so the caller holds the same list that this thread appends to.
 */
class DnsResolveThread(
    val nodeList: MutableList<NodeListBean>,
    val presenter: VpnPresenter,
    val connectType: Int,
    val sessionRes: VPNSessionRes?,
    val extraInfo: String,
    val nodesRes: VpnNodesRes,
    val connectNodeList: ConnectNodeList,
    val clients: Ref.ObjectRef<MutableList<VpnConfigData.Client>>
) : Thread() {

    /**
     * Start this with start(), not run(), so the InetAddress lookups happen off the caller's
     * thread; Android rejects network access on the main thread.
     */
    override fun run() {
        // The cache is cleared first so it holds only the mappings from this run.
        VpnPresenter.serverAndIpList.clear()
        // With no nodes nothing can resolve, so the same -1098 failure used for zero clients is
        // reported before the loop.
        if (nodeList.isEmpty()) {
            presenter.iGetVpnSessionFailureListener.onGetSessionFailed( "-1098",
                "DNS can not resolve any domain,sdp stopeed",
                ""
            )
            return
        }
        //遍历列表，根据nodeId 配对IpValue 去组装connectionData.client 的参数
        nodeList.forEachIndexed { index, nodeListBean ->
            var realIp = ""
            // TextUtils.isEmpty treats null as empty. Such nodes skip resolution and add no
            // client.
            if (!TextUtils.isEmpty(nodeListBean.serverAddr)) {
                //先解析域名
                try {
                    // getByName returns an IP literal without a lookup and throws when a name
                    // cannot be resolved; hostAddress gives the text form of that address.
                    realIp = InetAddress.getByName(nodeListBean.serverAddr).hostAddress
                    /**
                     * 然后我们就把这个serverAddr:realIP 的键值对设置到静态缓存当中
                     */
                    val mServerAndIpReflect = ServerAndIpReflect(nodeListBean.serverAddr!!,realIp)
                    // The cache keeps the original domain paired with its IP, because serverAddr
                    // is overwritten below.
                    VpnPresenter.serverAndIpList.add(mServerAndIpReflect)
                } catch (e : Exception){
                    // On failure realIp stays empty, which later keeps this node out of clients.
                    AppLogger.log(VpnPresenter.logger, presenter.TAG,"run: ============DNS解析异常信息为： "+e.message+"================e.cause="+e.cause)
                }
                if (TextUtils.isEmpty(realIp)) {
                    //走到这说明解析域名的时候抛异常了
                } else {
                    // This changes the NodeListBean in the caller's list, so later readers see the
                    // IP instead of the domain. On failure the domain stays.
                    nodeListBean.serverAddr = realIp
                }
                //在这把IP组装进去
                val dnsBean = DNSBean(
                    connectType,
                    nodeListBean.nodeId!!,
                    realIp,
                    sessionRes,
                    extraInfo,
                    nodesRes
                )
                if (nodeListBean.nodeId?.equals(dnsBean?.nodeId)!!) {
                    //配对成功，然后组装client 参数去组建connectionData 到时候建立连接使用
                    val sessionId = sessionRes!!.sessionId //session
                    val secret = sessionRes.secret //Secret
                    //处理sdpRouters参数 如果为空需要传空字符串，否则就正常传参
                    val sdpRouters = sessionRes.routers

                    AppLogger.log(VpnPresenter.logger, presenter.TAG,"handleMessage: ---原始的路由 ===" + sessionRes.routers);
                    val routersValue = arrayListOf<String?>()
                    // An empty router map gives [""]. A non-empty map with no entry for this node
                    // gives an empty list. For example, routers {"7": [a, b]} yields [a, b] for
                    // node 7 and [] for node 8.
                    if (sdpRouters.isEmpty()) {
                        routersValue.add("");
                    } else {
                        for ((routersNodeId,routersIPArray) in sdpRouters){
                            // Router keys are strings, so nodeId is compared through toString().
                            if(routersNodeId == dnsBean.nodeId.toString() ){
                                routersValue.addAll(routersIPArray)
                            }
                        }
                    }
                    // A node with no resolved IP is only logged and adds nothing to clients.
                    if (!TextUtils.isEmpty(dnsBean?.ipValue)) {
                        val clientParam = presenter.buildVpnClient(
                            connectNodeList!!.encryptMethod!!,
                            secret!!,
                            routersValue,
                            dnsBean.ipValue,
                            sessionId!!,
                            nodeListBean,
                            extraInfo
                        )
                        // The count checked at the last node also includes any entries the caller
                        // put in the list before this run.
                        clients.element.add(clientParam)
                    } else {
                        AppLogger.log(VpnPresenter.logger, presenter.TAG,"dns parse domain error " +
                                "and then use serverAddr to try connect sdp")
                    }
                }
                //最后一个节点处理完之后组装连接数据
                if (index == nodeList.size - 1) {

                    Log.d(presenter.TAG,"run: ===the size of the clientList.size="+ clients.element.size)

                    // Wrap-up happens only at the last index, so one pass ends in either this
                    // failure or composeConnectData. The return inside the inline forEachIndexed
                    // lambda exits run itself.
                    if(clients.element.size == 0){
                        //通知失败
                        presenter.iGetVpnSessionFailureListener.onGetSessionFailed( "-1098",
                            "DNS can not resolve any domain,sdp stopeed",
                            ""
                        )
                        return
                    }
                    for (reflect in VpnPresenter.serverAndIpList) {
                        AppLogger.log(VpnPresenter.logger, presenter.TAG,"run: ==========打印缓存的域名和解析的ip====serverIp="+reflect.server_ip+"  reflectIp= "+reflect.reflectIp)
                    }
                    // Passes the last node's DNSBean together with every client gathered from all
                    // nodes.
                    presenter.composeConnectData(nodesRes,dnsBean,clients.element)
                }
            } else {
                AppLogger.log(VpnPresenter.logger, presenter.TAG,"dnsPareIp: =============获取sdp的session后nodeListBean.serverAddr 为空，无法组装参数，无法连接sdp==,index="+index+"   serverAddr="+nodeListBean.serverAddr)
                // The wrap-up still runs when the final node has no address, so clients built from
                // earlier nodes reach composeConnectData.
                if (index == nodeList.size - 1) {
                    if (clients.element.size == 0) {
                        presenter.iGetVpnSessionFailureListener.onGetSessionFailed( "-1098",
                            "DNS can not resolve any domain,sdp stopeed",
                            ""
                        )
                        return
                    }
                    // Built with an empty IP, because this node has no address to resolve.
                    val lastDnsBean = DNSBean(
                        connectType,
                        nodeListBean.nodeId!!,
                        "",
                        sessionRes,
                        extraInfo,
                        nodesRes
                    )
                    presenter.composeConnectData(nodesRes,lastDnsBean,clients.element)
                }
            }
        }
    }
}
