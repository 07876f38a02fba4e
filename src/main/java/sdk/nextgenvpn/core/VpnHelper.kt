/*
 * Sends START and STOP intents to ValviMexVpnService and turns the status broadcasts it receives
 * into VpnEventListener callbacks. connect either stops the VPN or asks for VPN consent before
 * starting the service. A non-exported receiver, registered in init, feeds each broadcast into
 * updateState. updateState splits the status string into lines, checks the whole string for
 * reconnect, logout and exit reasons, then dispatches each line on its leading numeric code. Auth
 * start times, counters, the connected flag and the last byte totals persist across broadcasts and
 * drive auth timeouts, stop handling and speed deltas. unregisterStateReceiver undoes the
 * registration made in init.
 */
package sdk.nextgenvpn.core

import android.content.Context
import androidx.core.content.ContextCompat
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.util.Log
import app.format.AppLogger
import app.format.SdkConfigHolder
import app.vpn.util.SizeFormatter
import sdk.nextgenvpn.bean.FormateSpeedBean
import sdk.nextgenvpn.state.ConnectState
import sdk.nextgenvpn.state.StopReason
import sdk.nextgenvpn.state.VpnEventListener
import sdk.nextgenvpn.state.VpnStateReceiver
import java.util.TreeMap

/**
 * Construction registers a broadcast receiver on context, so every instance needs a matching
 * unregisterStateReceiver call.
 */
class VpnHelper(
    val context: Context,
    val logPath: String?,
    val callback: VpnEventListener
) {
    private val TAG = VpnHelper::class.java.simpleName
    /**
     * Reused on every speed update: key 0 holds download speed and key 1 upload, and the same map
     * and bean instances are mutated and returned each time.
     */
    private var speedMap = TreeMap<Int,FormateSpeedBean>()
    private var uploadSpeed = FormateSpeedBean("0","b/s")
    private var downloadSpeed = FormateSpeedBean("0","b/s")
    private var retryCount = 0
    private var stopped = true
    private lateinit var initParams: String
    private var stoppedCount = 0
    private var nodeCount = 0
    private val recordStartTime = mutableListOf<String>()
    /**
     * Milliseconds, compared against System.currentTimeMillis differences in updateState.
     */
    private var reconnectTimeout = 20000L
    private var serviceIntent: Intent? = null
    /**
     * Guards startComputeTime so the connected timer starts only on the first Connected line of a
     * session; it is cleared on stop or session end.
     */
    private var connected = false
    /**
     * Cumulative byte totals from the previous broadcast, used as the baseline for deltas; after
     * being reset to 0, the next delta equals the full reported total.
     */
    private var lastDownloadBytes = 0L
    private var lastUploadBytes = 0L
    private var connectedController = CaVpnConnectedController.getInstance()
    companion object{
        private val logger = SdkConfigHolder.getInstance()
    }

    /**
     * 接收vpn链接状态
     */
    private var stateReceiver: VpnStateReceiver = VpnStateReceiver(
        object : VpnStateReceiver.VpnStateListener {
            override fun onVpnStateChanged(state: String?, down: Long,up: Long) {
                updateState(state,down,up)
            }
        }
    )


    /**
     * The action string must match what the service broadcasts, or updateState is never called.
     */
    init {
        val filter = IntentFilter()
        filter.addAction("sdk.nextgenvpn.core.CaVpnStateListener")
        // RECEIVER_NOT_EXPORTED (below API 33 ContextCompat's permission) keeps broadcasts from
        // other apps out of this receiver.
        ContextCompat.registerReceiver(context, stateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        // Messages from the connection-time controller are forwarded unchanged to the host's
        // onMessage.
        connectedController.setOnComputeTimeListener ({
            callback.onMessage(it)
        })

    }

    /**
     * Unregistering a receiver that is not registered makes Android throw
     * IllegalArgumentException, so call this once per instance.
     */
    fun unregisterStateReceiver(){
        context.unregisterReceiver(stateReceiver)
    }
    /**
     * The intent is created lazily and shared with startVpnService, so a stop sent after a start
     * reuses the same Intent object with a new action.
     */
    fun stopVpn() {
        if (serviceIntent == null) {
            serviceIntent = Intent(context, ValviMexVpnService::class.java)
        }
        connectedController.stop()
        serviceIntent?.action = "com.velnoria.vpn.sdk.nextgenvpn.STOP"
        context.startService(serviceIntent)

    }


    /**
     * Handles one broadcast; returns early on empty input, on reconnect, logout or exit reasons,
     * and on a session end.
     */
    private fun updateState(state: String?,down: Long,up: Long) {
        Log.d(TAG, "updateStateOnMainThread: ==the value of sdp state is:$state")
        Log.d(TAG, "updateStateOnMainThread: ==the current thread is :${Thread.currentThread().name}")
        // stoppedCount applies to a single broadcast; nodeCount and the auth start times persist across broadcasts.
        stoppedCount = 0
        // A null or empty broadcast changes nothing except stoppedCount.
        if (state.isNullOrEmpty()) {
            return
        }
        val timeOut = mutableListOf<Boolean>()
        val sateList = mutableListOf<String>()
        // A multi-line state carries one status entry per line; for example "3,x\n3,y" yields two
        // entries.
        if (!state.contains("\n")) {
            sateList.add(state)
        }else{

            sateList.addAll(state.split("\n"))
            AppLogger.log(logger,TAG,"updateStateOnMainThread: ======== 打印获取网关状态的状态 sate =$state,转化后的集合 sateList=${sateList}")
        }

        if (sateList.size == 0) return
        // These three checks scan the raw string before any line is parsed, so a matching reason
        // anywhere wins; reconnect is tested first, then logout, then exit.
        val clientReconnect = isClientReconnect(state)
        if (clientReconnect) {
            AppLogger.log(logger,TAG,"updateStateOnMainThread: ======隧道更新时发送通知========sdp中给的state的值=$state=")
            callback.onResult(true, "routerChange")
            lastDownloadBytes = 0L
            lastUploadBytes = 0L
            return
        }
        val clientLogOut = isClientLogout(state)
        if (clientLogOut) {
            AppLogger.log(logger,TAG,"updateStateOnMainThread: ======收到client.logout的通知不再重连sdp========sdp中给的state的值=$state=")
            callback.onResult(false, "clientLogout")
            lastDownloadBytes = 0L
            lastUploadBytes = 0L
            return
        }

        val clientExit = isClientExit(state)
        if (clientExit) {
            AppLogger.log(logger,TAG,"updateStateOnMainThread: ======收到client.exit通知不再重连sdp========sdp中给的state的值=$state=")
            callback.onResult(false, "clientExit")
            lastDownloadBytes = 0L
            lastUploadBytes = 0L
            return
        }

        for (itemState in sateList){

            // The first comma-separated field is the numeric state code matched against
            // ConnectState codes.
            val stopType = itemState.split(",")

            // Checked before the code is parsed, and it returns at once, skipping the remaining
            // lines, the speed update and the timeout check.
            val isSessionEnd = isSessionEnded(itemState)
            if (isSessionEnd){
                /**
                 * session被踢时断开连接
                 */
                AppLogger.log(logger,TAG,"updateStateOnMainThread: --用户账号被加入黑名单，断开vpn")
                stopVpn()
                if (connected) {
                    connectedController.stop()
                    connected=false
                }
                return
            }
            // A non-numeric first field makes toInt throw NumberFormatException out of the
            // receiver callback.
            when (stopType[0].toInt()) {
                ConnectState.Prepared.code -> {
                    callback.onReset()
                    AppLogger.log(logger,TAG,"updateStateOnMainThread: ==vpn in prepare")
                }
                ConnectState.ClientAuthSent.code -> {
                    // nodeCount and recordStartTime are always reset together, so the insert index
                    // equals the list size and acts as an append; the cap keeps only the first
                    // auth time per line, so repeated ClientAuthSent broadcasts do not restart the
                    // timeout.
                    if (nodeCount < sateList.size){
                        recordStartTime.add(nodeCount,System.currentTimeMillis().toString())
                        nodeCount++
                        AppLogger.log(logger,TAG,"updateStateOnMainThread: =========当前的noddCount=$nodeCount")
                    }
                    callback.onReset()
                    AppLogger.log(logger,TAG,"updateStateOnMainThread: =====vpn send client auth")
                }
                ConnectState.Connected.code -> {
                    AppLogger.log(logger,TAG,"updateStateOnMainThread: ==========vpn connted successful")
                    if (!connected){
                    connectedController.startComputeTime(context)
                    }
                    connected = true
                    callback.onDisconnect()
                    recordStartTime.clear()
                    timeOut.clear()
                    nodeCount = 0
                }

                // Stopped is acted on only when every line in this broadcast reports it; with
                // three lines, the third Stopped line makes stoppedCount 3 and triggers the
                // handling.
                ConnectState.Stopped.code -> {
                    stopped = true
                    stoppedCount += 1
                    if (stoppedCount == sateList.size) {
                        recordStartTime.clear()
                        timeOut.clear()
                        nodeCount = 0
                        // The reason is read only from the last Stopped line reached.
                        val needReconnect = shouldReconnect(itemState)
                        if (needReconnect) {
                            AppLogger.log(logger,TAG,"updateStateOnMainThread: =====vpn stopped 并且停止原因是需要重连的，stopType=$stopType")
                            callback.onResult(true, "reconnect")
                        } else {
                            AppLogger.log(logger,TAG,"updateStateOnMainThread: =====vpn stopped")
                            callback.onStop()
                        }
                        lastDownloadBytes = 0L
                        lastUploadBytes = 0L
                        stoppedCount = 0
                        connectedController.stop()
                        connected = false
                    }
                }

                else -> {
                    AppLogger.log(logger,TAG,"updateStateOnMainThread: ===========vpn连接失败=====")
                    callback.onStart()
                }
            }
        }
        // Speeds are pushed on each broadcast while connected, including the broadcast that first
        // reported Connected.
        if (connected){
            callback.onSpeedUpdate(computeSpeeds(down,up))
        }
        lateinit var time :String
        val currentTime = System.currentTimeMillis()
        //超时超过一定时间时自动重试
        if (recordStartTime.size == 0) return
        if (recordStartTime.size > 0) {
            for (item in recordStartTime) {
                time = item
                if (currentTime - time.toLong() >= reconnectTimeout){
                    if (!connected){
                        timeOut.add(true)
                    }
                }
            }

            // timeOut is local to this call, so reconnect fires only when every entry is expired
            // in one broadcast; e.g., two auth times recorded at t, a two-line broadcast at
            // t+21000 while not connected adds two flags, and 2 equals 2.
            if (timeOut.size==sateList.size){//重连的标志，当超过20秒时，超时标志的集合就会的和sdp返回的状态集合长度一样，从而触发重连
                AppLogger.log(logger,TAG,"updateStateOnMainThread: ================授权状态为110超过20s自动重连============")
                callback.onResult(true, "reconnect")
                recordStartTime.clear()
                nodeCount = 0
                lastDownloadBytes = 0L
                lastUploadBytes = 0L

            }
        }

    }

    /**
     * Substring match on one line against the session-off and session-deadline reasons.
     */
    private fun isSessionEnded(itemState: String): Boolean {
        return itemState.contains(StopReason.NgvClientFailureType_SessionOff.getReason())
                || itemState.contains(StopReason.NgvClientFailureType_SessionDeadline.getReason())

    }


    /**
     * 判断是否需要重连
     * stop状态下根据返回内容判断
     */
    private fun shouldReconnect(state: String?): Boolean {
        // True when the stopped line contains any of the listed failure reasons as a substring.
        if (state.isNullOrEmpty()) return false
        return state.contains(StopReason.NgvClientFailureType_FatalBug.getReason()) || state.contains(StopReason.NgvClientFailureType_ProtoTimeout.getReason())
                || state.contains(StopReason.NgvClientFailureType_AuthUnknown.getReason()) ||
                state.contains(StopReason.NgvClientFailureType_AuthBusyFailure.getReason()) || state.contains(StopReason.NgvClientFailureType_AuthErrorFailure.getReason()) ||
                state.contains(StopReason.NgvClientFailureType_FatalBug.getReason()) ||
                state.contains(StopReason.NgvClientFailureType_NetworkComm.getReason()) || state.contains(StopReason.NgvClientFailureType_ServerInternal.getReason()) ||
                state.contains(StopReason.NgvClientFailureType_None.getReason()) || state.contains(StopReason.NgvClientFailureType_SubNodeDisConn.getReason())
    }

    /**
     * Splits each formatted size into number and unit: "1.5KB/s" loses its letters to "1.5/",
     * drops "/" to give "1.5", and removing "1.5" from the original leaves the unit "KB/s". A
     * non-empty list needs at least two entries.
     */
    fun parseSpeedList(speedList: MutableList<String>): TreeMap<Int, FormateSpeedBean> {
        val number = "[a-zA-Z]+"
        if (speedList.isNotEmpty()) {
            var speed = speedList[0]
            var speedNumber = number.toRegex().replace(speed) { "" }
            speedNumber = speedNumber.replace("/", "")
            val speedNumberStr = speedNumber
            speed = speed.replace(speedNumber, "")
            downloadSpeed.netSpeedNumber = speedNumberStr
            downloadSpeed.netSpeedUnit =  speed
            speedMap.put(0,downloadSpeed)
            speed = speedList[1]
            speedNumber = number.toRegex().replace(speed) { "" }
            speedNumber = speedNumber.replace("/", "")
            speed = speed.replace(speedNumber, "");
            uploadSpeed.netSpeedNumber = speedNumber
            uploadSpeed.netSpeedUnit = speed
            speedMap.put(1,uploadSpeed)
            return speedMap
        }
        return speedMap
    }

    /**
     * Each value is the byte difference since the previous broadcast, not divided by elapsed time;
     * for example, last 1000 and current 5500 give 4500.
     */
    private fun computeSpeeds(totalDownloadBytes: Long, totalUploadBytes: Long): TreeMap<Int, FormateSpeedBean> {
        val speedList = mutableListOf<String>()
        //下载速度
        var curTotalBytes: Long = totalDownloadBytes
        var lastTotalBytes: Long = lastDownloadBytes
        var netSpeed = calcDelta(lastTotalBytes, curTotalBytes)
        lastDownloadBytes = totalDownloadBytes
        val netDownloadSpeed = SizeFormatter.formatDataSize(netSpeed, true, context.resources)
        speedList.add(netDownloadSpeed)
        //上传速度
        curTotalBytes = totalUploadBytes;
        lastTotalBytes = lastUploadBytes;
        var netSpeedUp = calcDelta(lastTotalBytes, curTotalBytes)
        lastUploadBytes = totalUploadBytes
        val netUploadSpeed = SizeFormatter.formatDataSize(netSpeedUp, true, context.resources)
        speedList.add(netUploadSpeed)
        return parseSpeedList(speedList);
    }

    /**
     * A total lower than the baseline, as after a counter reset, yields 0 instead of a negative
     * delta.
     */
    private fun calcDelta(lastBytes: Long, curBytes: Long): Long {

        val delta: Long;
        if (curBytes < lastBytes) {
            delta = 0
        } else {
            delta = curBytes - lastBytes
        }
        return delta
    }

    /**
     * initParams is lateinit and is only set in connect, so reaching this through any other path
     * before connect would throw UninitializedPropertyAccessException.
     */
    private fun startVpnService() {
        if (initParams.isNotBlank()) {
            if (serviceIntent == null) {
                serviceIntent = Intent(context, ValviMexVpnService::class.java)
            }
            serviceIntent?.action = "com.velnoria.vpn.sdk.nextgenvpn.START"
            serviceIntent?.putExtra("InitParam", initParams)
            serviceIntent?.putExtra("sdpLogpath", logPath)
            context.startService(serviceIntent)

        } else {
            AppLogger.log(logger,TAG,"startVpnConnect: ---初始化sdp的数据为空！！！，直接断开")
        }

    }


    /**
     * These three checks match the raw, unsplit state, so a reason on any line counts.
     */
    private fun isClientExit(state: String): Boolean {
        return state.contains(StopReason.NgvClientFailureType_CLIENTEXIT.getReason())
    }

    private fun isClientLogout(state: String): Boolean {
        return state.contains(StopReason.NgvClientFailureType_CLIENTLOGOUT.getReason())
    }

    private fun isClientReconnect(state: String): Boolean {
        return state.contains(StopReason.NgvClientFailureType_CLIENTRECONNECT.getReason())
    }

    private fun startVpn() {
        startVpnService()
    }


    /**
     * vpn客户端连接动作
     */
    fun connect(initParams: String, connectedId: String, isCancelLogin: Boolean) {
        this.initParams = initParams
        if (!isCancelLogin){
            stopVpn()
        }else{

            val connectIntent = VpnService.prepare(context)

            if (connectIntent != null) {
                callback.onIntent(connectIntent)
            }else{


                startVpn()
            }

        }
    }

    private fun reset() {
    }

}
