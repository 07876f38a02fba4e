/*
 * Extends Thread so that run() can turn a JSON node list into a text ping configuration for manual
 * speed measurement and hand it to an IGetPingConfigListener. run() parses the JSON with Gson into
 * VpnNodesRes. It resolves each node's server address to an IP, from the
 * VpnPresenter.serverIpHolder cache or by a blocking DNS lookup, and appends one ping section per
 * node to a shared StringBuffer. After the last connect entry the whole buffer is wrapped in a
 * PingConfigBean and passed to the listener. On an exception the listener gets null instead.
 */
package sdk.nextgenvpn.bean

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.valvimex.velnoria.api.http.beans.response.VPNSessionRes
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
import com.dalletec.token.main.bean.MeasureSpeedCategory
import com.dalletec.token.main.bean.PingConfigBean
import com.dalletec.token.main.bean.VpnConstantEnum
import com.google.gson.Gson
import sdk.nextgenvpn.sdpaccess.VpnPresenter
import java.io.Serializable
import java.lang.ref.WeakReference
import java.net.InetAddress

/**
 * 拼接测速专用类
 */
class AssemblePingData(
    vpnJSon: String?,
    currentConId: String,
    vpnSessionRes: VPNSessionRes?,
    currentMode:String,
    context: Context,
    measureType:String,
    iGetPingConfigListener: IGetPingConfigListener
) : Thread(), Serializable{

    companion object {
        /**
         * Shared by every instance; run() sets it to the Gson JSON of serAndIpList after the last
         * connect, and only when that list is non-empty, so otherwise it keeps its earlier value.
         */
        var reflectStr: String = ""
    }

    /**
     * Created lazily on first access and bound to the main looper, so its messages are handled on
     * the main thread.
     */
    private val weakHandler: AssembleHandler by lazy { AssembleHandler(context) }
    private val TAG = "AssemblePingData"
    /**
     * Cleared at the start of each manual run and filled one section per node; its full text
     * becomes the PingConfigBean content.
     */
    private var assembleBuilder = StringBuffer()
    /**
     * Section names come from this table. count 0 gives [ping.a] and 1 gives [ping.b]; past the
     * table the round is added, so count 14 gives [ping.a1]. count runs across all connects in one run.
     */
    private var chars = charArrayOf(
        'a', 'b', 'c', 'd', 'e', 'f', 'g',
        'h', 'i', 'j', 'k', 'l', 'm', 'n'
    )
    /**
     * Not cleared at the start of run(); it returns to 0 only after the last connect entry has
     * been processed.
     */
    private var count :Int = 0
    private var vpnData: String ?=null
    private var currentConId: String ?=null
    private var vpnSessionRes: VPNSessionRes ?=null
    private var currentMode:String =""
    private var activity: Context
    private var measureType:String = ""
    /**
     * Written as the ping_secret value of every section.
     */
    private val secret_ping = "YOUR_PING_SECRET"
    //存储包含解析ip的集合
    private var serAndIpList:MutableList<ServerAndIpReflect> = ArrayList()
    private var iGetPingConfigListener : IGetPingConfigListener ?= null

    /**
     * Copies the constructor arguments into mutable fields; setIGetPingConfigListener can later
     * replace the listener.
     */
    init {
        this.vpnData = vpnJSon
        this.currentConId = currentConId
        this.vpnSessionRes = vpnSessionRes
        this.currentMode = currentMode
        this.activity = context
        this.measureType = measureType
        this.iGetPingConfigListener = iGetPingConfigListener
    }

    fun setIGetPingConfigListener(iGetPingConfigListener: IGetPingConfigListener) {
        this.iGetPingConfigListener = iGetPingConfigListener
    }

    /**
     * Null or empty JSON, or a measureType other than MANULSPEED, ends the run without calling the
     * listener. An empty connectList never reaches the delivery step either, so no callback
     * happens then.
     */
    override fun run() {
        try {
            if (vpnData == null ||vpnData!!.isEmpty()){
                return
            }

            // Malformed JSON throws here, and the outer catch then reports null to the listener.
            var vpnNodesRes =  Gson().fromJson(vpnData, VpnNodesRes::class.java)

            //在这里清除之前产生的解析结果
            serAndIpList!!.clear()
            if (measureType == MeasureSpeedCategory.MANULSPEED.name) {
                assembleBuilder.setLength(0)
                var conindex = 0
                // conindex counts connect entries so that the config is delivered once, after the
                // last one.
                for (connectInfo in vpnNodesRes.connectList){
                    for (nodeListBean in connectInfo.nodeList){
                        var ipvalue =""
                        // A DNS lookup is done only when the cache has no matching entry for this
                        // node. The last matching entry wins.
                        val serverIpList = VpnPresenter.serverIpHolder.getLastvalue()
                        Log.d(TAG, "run: ======the size of serverIpList.size()=" + serverIpList.size + "nodeListBean.serverAddres=" + nodeListBean.serverAddr)
                        //打印缓存的解析结果
                        if(serverIpList.size!= 0) {
                            for (reflectValue in serverIpList) {
                                Log.d(
                                    TAG,
                                    "run: ==========打印缓存的域名和解析的ip====serverIp=" + reflectValue.server_ip + "  reflectIp= " + reflectValue.reflectIp
                                );
                            }
                        }

                        //查找对应的解析结果
                        if(serverIpList.size > 0) {
                            for (indexIp in serverIpList){
                                if (!TextUtils.isEmpty(indexIp.server_ip) && indexIp.server_ip.equals(nodeListBean.serverAddr)){
                                    ipvalue =  indexIp.reflectIp
                                }
                            }



                        }
                        if (TextUtils.isEmpty(ipvalue)) {//如果为空 也去解析ip
                            try {
                                // This blocking lookup runs on this worker thread. It happens only
                                // when the cache has no entry for this node.
                                ipvalue = InetAddress.getByName(nodeListBean.serverAddr).hostAddress;
                                Log.d(TAG, "run: =======测速时解析出的ip是="+ipvalue+"===conindex="+conindex+"nodeListBean.serverAddres="+nodeListBean.serverAddr )
                            } catch (e: java.lang.Exception) {
                                // If serverAddr is null the node keeps an empty address, so
                                // server_ip in its section is blank.
                                ipvalue = "";
                                // 解析失败时沿用原地址
                                val serverAddr = nodeListBean.serverAddr
                                if (serverAddr != null) {
                                    Log.d(TAG, "run: ===print the value of parse error ipvalue=$serverAddr")
                                    ipvalue = serverAddr
                                }
                            }
                        }

                        Log.d(TAG, "run: =======111111=$conindex")
                        // Writes the resolved address back into the parsed node, so later reads of
                        // this node object see the IP instead of the host name.
                        nodeListBean.serverAddr = ipvalue
                        //对源数据进行重新拼接
                        assembleBuilder.append("[ping.${chars[count % chars.size]}${if (count < chars.size) "" else count / chars.size}]\n")
                            .append("ping_id =")
                            .append("${connectInfo.connectId}p${nodeListBean.nodeId}\n")
                            .append("proto =")
                        // An empty currentMode defaults to TCP. A non-empty mode other than
                        // VpnConstantEnum.tcp.name selects UDP, giving proto =ngv-udp and the
                        // node's udpPort.
                        if (currentMode == "") {
                            Log.d(TAG, "run: =======2222=$conindex")
                            assembleBuilder.append("ngv-tcp\n")
                        }else{
                            Log.d(TAG, "run: =======3333=$conindex")
                            assembleBuilder.append(if (currentMode == VpnConstantEnum.tcp.name) "ngv-tcp\n" else "ngv-udp\n")
                        }

                            assembleBuilder.append("server_ip =")
                            .append("${ipvalue}\n")
                        // The port follows the same mode rule as proto, so the protocol and port
                        // in a section always match.
                        if (currentMode == "") {
                            Log.d(TAG, "run: =======4444=$conindex")
                            assembleBuilder.append("server_port =")
                                .append(
                                    "${nodeListBean.tcpPort}\n"
                                )
                        } else {
                            Log.d(TAG, "run: =======5555=$conindex")
                            assembleBuilder.append("server_port =")
                                .append(
                                    "${if (currentMode == VpnConstantEnum.tcp.name) nodeListBean.tcpPort else nodeListBean.udpPort}\n"
                                )
                        }
                        assembleBuilder.append("ping_secret =")
                            .append("${secret_ping}\n")
                        // Incremented after every node across all connect entries, which keeps
                        // section names distinct within one run.
                        count++
                        Log.d(TAG, "run: =======666=${count}the length of assembleBuilder=${assembleBuilder.length}")
                    }

                    Log.d(TAG, "run: ==============the value of  conindex=$conindex ,")

                    // Only the last connect entry triggers delivery, and by then every node's
                    // section has been added to the buffer.
                    if (conindex == vpnNodesRes.connectList.size - 1){
                        Log.d(TAG, "run: ==============the value of  conindex=$conindex ,vpnNodesRes.connectList.size - 1=${vpnNodesRes.connectList.size -1}")
                        //在这里保存域名正向测速的成功解析的ip缓存
                        if (serAndIpList!!.size > 0) {
                             reflectStr = Gson().toJson(serAndIpList!!)
                            Log.d(TAG, "run: ==============打印当前缓存的json=$reflectStr")
                        }

                        // Reset here so that the next run starts naming at [ping.a].
                        count = 0

                        var pconfigBean =  PingConfigBean(MeasureSpeedCategory.MANULSPEED.name,assembleBuilder.toString())
                        // Called on this worker thread, not the main thread.
                        if (iGetPingConfigListener != null){
                            iGetPingConfigListener!!.onGetPingConfig(pconfigBean)
                        }
                    }

                    conindex++
                }
            }

        }catch (e : java.lang.Exception){
            // Any exception, including a failed Gson parse, reports null so that the caller can
            // tell a failure from a finished config.
            if (iGetPingConfigListener != null){
                iGetPingConfigListener!!.onGetPingConfig(null)
            }
            e.printStackTrace()
        }




    }

    /**
     * Receives the finished config, or null when run() failed.
     */
    interface IGetPingConfigListener{
        fun onGetPingConfig(pconfigData : PingConfigBean?)
    }

    /**
     * Keeps the context only through a weak reference, so a queued message does not keep it alive.
     */
    inner class AssembleHandler(obj: Context) :Handler(Looper.getMainLooper()){
        private val mRef = WeakReference(obj)
        private val TAG = AssembleHandler::class.java.simpleName

        override fun handleMessage(msg: Message) {
            // If the context has been collected, the message is dropped.
            mRef.get()?.let {
                when (msg.what) {
                    //回调拼接好的配置数据
                    5207 ->{
                        // A message 5207 with no obj is ignored; an obj of any other type would
                        // throw ClassCastException at the cast.
                        val obj = msg.obj ?: return
                        val pConfigBean = obj as PingConfigBean
                        if (iGetPingConfigListener != null){
                            iGetPingConfigListener!!.onGetPingConfig(pConfigBean)
                        }
                    }

                    else ->{}
                }

            }

        }


    }


}
