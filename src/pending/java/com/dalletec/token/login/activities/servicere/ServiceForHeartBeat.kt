/*
 * Runs a heartbeat loop on a Handler. Each tick, after a 60 second delay, sends a heartbeat once
 * an agent id and URL are set, and every outcome posts the next tick. A successful reply first
 * refreshes the local config when its hash differs from confHash. It then acts on the opcode by
 * logging out, syncing time or broadcasting a node list update. onCreate starts a log upload task,
 * onStartCommand restarts the loop and onDestroy removes the pending tick.
 */
package com.dalletec.token.login.activities.servicere

import android.app.Service
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.util.Log
import com.valvimex.velnoria.api.http.beans.response.HeartBeatResponse
import com.valvimex.velnoria.api.http.beans.response.OptCodeEnum
import com.valvimex.velnoria.main.callback.OnConfigInitCallback
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaConfigController
import com.valvimex.velnoria.utils.DigestUtil
import com.valvimex.velnoria.utils.HexUtil
import com.dalletec.token.security.SecurityUtil
import config.ExtraConfig
import event.MessageEvent
import log.LogUploadTask
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.greenrobot.eventbus.EventBus
import server.ServerInfo
import user.UserManager
import java.io.File

class ServiceForHeartBeat :Service()  {
    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, the main
     * thread, so ticks and their rescheduling run there.
     */
    private var handler = Handler()
    private val TAG = "ServiceForHeartBeat"
    /**
     * Delay before the first tick and between ticks: 60 * 1000 = 60000 ms.
     */
    private var heartBeatIntervalMs = (60*1000).toLong()

    private var heartBeatRunnable = object :Runnable{
        // Without an agent id no request is made and only the next tick is posted; otherwise
        // doHeartBeat takes over rescheduling. keepAlive runs on every tick either way.
        override fun run() {
            val agentId= ServiceConfig.getAgentId()
            if(agentId.isNullOrEmpty()){
                handler.postDelayed(this, heartBeatIntervalMs)
            }else{
                doHeartBeat(this)
            }
            Log.d(TAG, "run: =================当前线程为="+Thread.currentThread().name+"====")
            SecurityUtil.keepAlive()
        }
    }

    /**
     * Returning null means clients cannot bind; the service is driven only through start requests.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Every path here ends by posting runnable again, so the loop continues after missing config,
     * failed requests and successful ones.
     */
    private fun doHeartBeat(runnable: Runnable) {
        val heartBeatUrl = ServiceConfig.geHeartBeatUrl() //获取全局配置的心跳请求url
        // Both values are read fresh each tick, so config that arrives later starts the requests
        // without restarting the service.
        if(heartBeatUrl.isNullOrEmpty()|| ServiceConfig.getAgentId().isNullOrEmpty()){
            handler.postDelayed(runnable, heartBeatIntervalMs)
            return
        }
        CaConfigController.getInstance().getHeartBeat(this, ServiceConfig.geHeartBeatUrl(),
            UserManager.currentAccount()?.userName,
            object : RequestServiceCallback.HeartBeatOffCallBack<HeartBeatResponse>() {
                override fun onFailed(code:String?,message: String?) {
                    Log.d(TAG, "onFailed: ---心跳失败啦---")
                    // A failure only waits for the next regular tick; there is no earlier retry.
                    handler.postDelayed(runnable, heartBeatIntervalMs)
                }

                override fun onSuccess(data: HeartBeatResponse) {
                    Log.d(TAG, "onSuccess: ---心跳成功---")
                    // Rescheduled before any handling, so an early return or exception below does
                    // not stop the loop.
                    handler.postDelayed(runnable, heartBeatIntervalMs)
                    Log.d(TAG, "onSuccess: 输出每次心跳拿到的code =="+data.opcode.toInt())
                    // Runs on every successful reply, before the opcode is checked.
                    syncLocalConfig(data)
                    // Opcodes other than these three are ignored.
                    when(data.opcode.toInt()){
                        OptCodeEnum.LOGOUT.code ->{//执行强制退出登录
                            EventBus.getDefault().post(MessageEvent("logout"))
                            SecurityUtil.logout()
                        }
                        OptCodeEnum.TIMESYNC.code ->{//需要进行服务器校时

                            CaConfigController.getInstance().getHeartBeatOff(ServiceConfig.geHeartBeatUrl())
                        }
                        OptCodeEnum.CHECKMD5.code ->{//只需要检查md5
                            val sharedPref = UserManager.currentAccount()

                            // Returns from onSuccess only; the next tick is already posted.
                            if(sharedPref==null){
                                Log.d(TAG, "onSuccess: =======当前登录的用户信息为空空如也=============")
                                return
                            }
                            // Receivers registered for this action get the vpnChanged extra.
                            val intent_1 = Intent()
                            intent_1.putExtra("vpnChanged","vpnChanged")
                            intent_1.setAction("com.dalletec.broadcast.vpnlistupdate")
                            this@ServiceForHeartBeat.sendBroadcast(intent_1)
                        }
                    }
                }
            })
    }

    override fun onCreate() {
        super.onCreate()
        //zip 日志文件，供提交使用。
        logZipPath = getLogFilePath("token_zip_log.zip")
        // Created here and executed at the end of onCreate.
        logTask = LogUploadTask()
        // Only logged; the zip path is built separately by getLogFilePath.
        val absolutePath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        Log.d(TAG, "onCreate: =========路径为="+absolutePath+"=====")
        logTask.execute()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Removes a pending tick first, so repeated start requests reset the 60 second delay
        // rather than queuing a second pending tick.
        handler.removeCallbacks(heartBeatRunnable)
        handler.postDelayed(heartBeatRunnable, heartBeatIntervalMs) //发送异步消息使 心跳启动
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Removes any pending tick before the service is torn down.
        handler.removeCallbacks(heartBeatRunnable)
        super.onDestroy()
    }



    /**
     * Compares the hex digest of the stored local config string with the server's confHash. Only a
     * mismatch fetches the config again, and LocalConfigCallback reports success through EventBus.
     */
    fun syncLocalConfig(data: HeartBeatResponse) {
        val serverAddress = ServerInfo
        // An empty IP or port skips the check entirely.
        if(serverAddress.getServerIp().toString().isEmpty() || serverAddress.getServerPort().toString().isEmpty()){
            return
        }
        //拼接url
        val localConfigUrl = buildBaseUrl(serverAddress.getServerIp().toString(),serverAddress.getServerPort().toString())
        val digest = DigestUtil.digest(ServiceConfig.getLocalConfigStr().toByteArray())
        val hex = HexUtil.toHex(digest)
        if(hex==data.confHash){
            return
        }

        CaConfigController.getInstance().getLocalConfig(this, localConfigUrl, LocalConfigCallback())
    }

    fun buildBaseUrl(ip: String, port: String): String {
        var url = ip
        val result = "https://$ip:$port"
        result.toHttpUrlOrNull() ?: return ""
        if (!ip.startsWith("http://") && !ip.startsWith("https://")) {
            url = "https://$ip"
        }
        return "$url:$port"
    }

    /**
     * Failures and progress are ignored; success posts the plain string localConfigChange on the
     * default EventBus.
     */
    class LocalConfigCallback : OnConfigInitCallback {
        override fun onFailed(e: Throwable?) {

        }
        override fun onSuccess() {
            EventBus.getDefault().post("localConfigChange")
        }

        override fun onExecuting() {}
    }

    /**
     * Both lateinit fields are set in onCreate and must not be read before it runs.
     */
    private lateinit var logTask: LogUploadTask
    private lateinit var logZipPath: String

    /**
     * 获取app 自己文件夹下，日志文件路径。
     */
    fun getLogFilePath(subPath: String): String {
        // Joins the app's external Downloads files directory, a separator and subPath;
        // token_zip_log.zip becomes that directory followed by /token_zip_log.zip.
        val filePathBuffer = StringBuffer()
        filePathBuffer.append(application?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)).append(File.separator).append(subPath)
        return filePathBuffer.toString()
    }

    private var extraConfig: ExtraConfig? = null
}
