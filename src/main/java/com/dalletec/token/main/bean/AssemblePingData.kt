/*
 * Parses the node-list JSON on this thread and resolves each node address to an IP. It appends one
 * ping section per node to a shared StringBuffer, then posts the text as a PingConfigBean to
 * AssembleHandler. That handler runs on the main looper and passes the bean to the listener. count
 * labels each section from chars and is reset after each send. run() does blocking DNS lookups, so
 * calling it directly instead of through start() would block the calling thread.
 */
package com.dalletec.token.main.bean

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.valvimex.velnoria.api.http.beans.response.VPNSessionRes
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
import com.google.gson.Gson
import java.io.Serializable
import java.lang.ref.WeakReference
import java.net.InetAddress

/**
 * Worker thread that resolves node host names and builds a ping config text. The text is handed to
 * the listener on the main thread through handler message 5207. MANULSPEED covers every node of
 * every connection, at most 14 nodes per message; SCHEDULESPEED covers only the connection whose id equals
 * currentConId.
 */
class AssemblePingData(vpnData: String?, currentConId: String, vpnSessionRes: VPNSessionRes?, currentMode: String, activity: Activity, measureType: String, iGetPingConfigListener: IGetPingConfigListener) : Thread(), Serializable{
    /**
     * Position of the next section in the current message and the index into chars for its label;
     * in MANULSPEED it stays within 0..13 when a section is appended.
     */
    private var count = 0
    /**
     * Built on first use and bound to the main looper rather than the worker thread, so
     * handleMessage runs on the main thread.
     */
    private val weakHandler by lazy {
        AssembleHandler(activity)
    }
    /**
     * Holds the sections of the message being built; cleared at the start of each mode branch and
     * after each partial send.
     */
    private var assembleBuilder = StringBuffer()
    /**
     * Section label letters; its size is also the flush threshold checked in the MANULSPEED loop.
     */
    private var chars = charArrayOf('a','b','c','d','e','f','g','h','i','j','k','l','m','n')
    /**
     * Fixed value written as ping_secret in every section.
     */
    private val secret_ping = "123456"

    /**
     * Raw JSON for VpnNodesRes; null or empty ends run() without sending anything.
     */
    private var vpnData: String?=vpnData
    /**
     * Compared with connectId.toString() to pick the single connection in SCHEDULESPEED mode.
     */
    private var currentConId:String = currentConId
    private var vpnSessionRes: VPNSessionRes? = vpnSessionRes
    /**
     * Empty selects ngv-proxy and tcpPort; otherwise the tcp mode picks ngv-proxy and tcpPort, and
     * any other value picks ngv-udp and udpPort.
     */
    private var currentMode: String = currentMode
    /**
     * Must equal MANULSPEED.name or SCHEDULESPEED.name; any other string makes run() do nothing
     * after parsing.
     */
    private var measureType = measureType
    private var activity: Activity = activity

    /**
     * Nullable so it can be set later; it is read on the main thread only when a message is
     * handled.
     */
    private var iGetPingConfigListener:IGetPingConfigListener?=iGetPingConfigListener
    override fun run() {
        // Any exception, such as a failed host lookup, is printed and ends the run; sections
        // already in the buffer are not sent.
        try {

            if(vpnData.isNullOrEmpty()){
                return
            }
            // A fresh object per run, so rewriting serverAddr below changes only this parsed copy,
            // not vpnData.
            val vpnInfo = Gson().fromJson(vpnData, VpnNodesRes::class.java)
            if(measureType==MeasureSpeedCategory.MANULSPEED.name){//手动测速
                assembleBuilder.setLength(0)
                // count is not reset between connections, so one message can mix nodes of several
                // connections and labels continue across them.
                vpnInfo.connectList.forEachIndexed { index1, connectNodeList ->
                    connectNodeList.nodeList.forEachIndexed { index, it ->
                        if(count==chars.size){
                            // count equal to 14 means the buffer already holds a full message, so
                            // it is sent before this node is added. Example: 20 nodes in total
                            // give one message labelled a to n, then a final one labelled a to f.
                            val partBean = PingConfigBean(MeasureSpeedCategory.MANULSPEED.name, assembleBuilder.toString())
                            weakHandler.obtainMessage(5207, partBean).sendToTarget()
                            assembleBuilder.setLength(0)
                            count = 0
                        }
                        //需要将域名转换为ip
                        val ipValue = InetAddress.getByName(it.serverAddr).hostAddress
                        // getByName resolves a host name, or parses an address literal without a
                        // lookup; the result replaces serverAddr and is written as server_ip.
                        it.serverAddr = ipValue
                                    assembleBuilder.append("[ping.${chars[count]}]\n")
                        //组装每项数据
                        .append("ping_id =").append("${connectNodeList.connectId}"+"p${it.nodeId}\n")
                        .append("proto =").apply {

                            if(currentMode==""){
                                assembleBuilder.append("ngv-proxy\n")
                            }else{
                                assembleBuilder.append((if (currentMode == VpnConstantEnum.tcp.mode) "ngv-proxy\n" else "ngv-udp\n"))
                            }
                        }
                        .append("server_ip =").append("${ipValue}").append("\n")
                        .apply {
                            if(currentMode==""){
                                assembleBuilder.apply {
                                    append("server_port =")
                                    append("${it.tcpPort}").append("\n")
                                }

                            }else{
                                assembleBuilder.apply {
                                    append("server_port =")
                                    append("${if (currentMode == VpnConstantEnum.tcp.mode) it.tcpPort else it.udpPort}").append("\n")
                                }


                            }
                        }
                        .append("ping_secret =").append("${secret_ping}").append("\n")
                        count++

                    }

                    //需要发送完整配置
                    if(index1==vpnInfo.connectList.size-1){
                        // Runs once after the last connection, even if it has no nodes, so the
                        // remaining buffer is sent; an empty connectList sends nothing.
                        count = 0
                        val pingConfigBean = PingConfigBean(MeasureSpeedCategory.MANULSPEED.name, assembleBuilder.toString())
                        // Equivalent to obtainMessage above: same handler, what 5207 and a
                        // PingConfigBean as obj.
                        val msg = Message.obtain()
                        msg.what = 5207
                        msg.obj = pingConfigBean
                        weakHandler.sendMessage(msg)
                    }
                }
            }else if(measureType==MeasureSpeedCategory.SCHEDULESPEED.name){//定时测速
                assembleBuilder.setLength(0)
                // connectId is asserted non-null, so a null id throws into the catch; no match
                // means nothing is sent.
                val connectNodeList = vpnInfo.connectList.find {
                    it.connectId!!.toString()==currentConId
                }
                if(connectNodeList==null)return
                // No split happens here: every node of the chosen connection goes into one
                // message, labelled from chars by position.
                connectNodeList.nodeList?.forEachIndexed { index, it ->
                    //需要将域名转换为ip
                    val ipValue = InetAddress.getByName(it.serverAddr).hostAddress
                    it.serverAddr = ipValue
                    assembleBuilder.append("[ping.${chars[count]}]\n")
                        //组装每项数据
                        .append("ping_id =").append("${connectNodeList.connectId}"+"p${it.nodeId}\n")
                        .append("proto =").apply {

                            if(currentMode==""){
                                assembleBuilder.append("ngv-proxy\n")
                            }else{
                                assembleBuilder.append((if (currentMode == VpnConstantEnum.tcp.mode) "ngv-proxy\n" else "ngv-udp\n"))
                            }
                        }
                        .append("server_ip =").append("${ipValue}").append("\n")
                        .apply {
                            if(currentMode==""){
                                assembleBuilder.apply {
                                    append("server_port =")
                                    append("${it.tcpPort}").append("\n")
                                }

                            }else{
                                assembleBuilder.apply {
                                    append("server_port =")
                                    append("${if (currentMode == VpnConstantEnum.tcp.mode) it.tcpPort else it.udpPort}").append("\n")
                                }
                            }
                        }
                        .append("ping_secret =").append("${secret_ping}").append("\n")
                    count++
                    //需要发送完整配置
                    if(index==connectNodeList.nodeList.size-1){
                        // The send is tied to the last node, so an empty nodeList sends nothing;
                        // count is reset so labels restart for a later pass.
                        count = 0
                        val pingConfigBean = PingConfigBean(MeasureSpeedCategory.SCHEDULESPEED.name, assembleBuilder.toString())
                        val msg = Message.obtain()
                        msg.what = 5207
                        msg.obj = pingConfigBean
                        weakHandler.sendMessage(msg)
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Replaces the listener used for messages handled after this call, including ones already
     * queued.
     */
    fun setIGetPingConfigListener(iGetPingConfigListener: IGetPingConfigListener){
        this.iGetPingConfigListener = iGetPingConfigListener
    }

    interface IGetPingConfigListener{
        fun onGetPingConfig(pingConfig:PingConfigBean)
    }



    /**
     * Declared inner so it can read the outer listener field; the WeakReference lets the activity
     * be collected while messages are pending.
     */
    inner class AssembleHandler(obj:Activity): Handler(Looper.getMainLooper()) {
        private val mRef = WeakReference(obj)
        private val TAG = AssembleHandler::class.java.simpleName
        override fun handleMessage(msg: Message) {
            // Once the activity is gone, messages are dropped without calling the listener.
            mRef.get() ?: return
            if (msg.what == 5207) {
                val msgObj = msg.obj ?: return
                // run() posts only PingConfigBean objects with what 5207.
                val pingConfigBean = msgObj as PingConfigBean
                //记得要在主线程中传递
                if(iGetPingConfigListener!=null){
                    iGetPingConfigListener!!.onGetPingConfig(pingConfigBean)
                }

            }
        }

    }

}
