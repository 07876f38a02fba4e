/*
 * A foreground Android service that sends a heartbeat on a coroutine loop, acts on the opcode each
 * beat returns, and keeps the locally stored configuration in step with the server. onStartCommand
 * launches heartBeatLoop, unless the previous loop job is still active. Each pass reads the
 * current account, calls getHeartBeat, then sleeps for the interval that handleOptCodeTime picked
 * from the last opcode. A successful beat compares a hash of the stored config with the server's
 * confHash and refetches it through checkLocalConfig on mismatch, reports the network type and
 * password state, and dispatches opcode actions such as policy refresh, logout or agent
 * re-registration. Conditions are signalled to other components as broadcasts, and the shared
 * LogReportService is started in onCreate and destroyed in onDestroy.
 */
package com.valvimex.velnoria.main.businessre

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationCompat

import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.HeartBeatResponse
import com.valvimex.velnoria.api.http.beans.response.LocalConfigResponse
import com.valvimex.velnoria.api.http.beans.response.OptCodeEnum
import com.valvimex.velnoria.main.callback.OnConfigInitCallback
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import com.valvimex.velnoria.main.controller.CaConfigController
import com.valvimex.velnoria.main.controller.OnPolicyChangeListener
import com.valvimex.velnoria.utils.netReceiver.enums.NetworkState
import com.valvimex.velnoria.utils.netReceiver.util.NetworkStateUtils
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson

import java.io.File

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import app.format.AppLogger
import app.session.AppSession
import unnamed.LogReportService
import app.util.Base64Utils
import app.util.DeviceInfo2
import app.util.ErrorCodes
import app.util.HashUtils
import app.util.ShellUtils
import app.util.SpUtils
import app.util.UuidUtils

class ServiceForHeartBeat2 : Service() {

    private val TAG = "ServiceForHeartBeat"
    /**
     * Minimum gap between log-service starts triggered by the policy opcode: 1000 * 60 * 2 =
     * 120000 ms, checked against lastTime.
     */
    var time_interval = 1000 * 60 * 2L

    /**
     * SupervisorJob keeps one failed child from cancelling the scope; the whole scope is cancelled
     * in onDestroy.
     */
    private val coroutine: CoroutineScope =
        CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var account: Account? = null

    /**
     * Time of the last policy-triggered log-service start; at 0 the first such beat always
     * qualifies, since now - 0 exceeds 120000.
     */
    var lastTime = 0L
    /**
     * Delay between beats, starting at 60 s; every successful beat overwrites it via
     * handleOptCodeTime, while a failed or skipped beat keeps the previous value.
     */
    private var time = 1000 * 60L
    private var shellUtils: ShellUtils? = null

    private var logTask: LogAsyncTask? = null
    private var allLogPath: String? = null
    /**
     * Per-instance flag, false in each new service object, so every created instance starts the
     * log service once.
     */
    private var isLogServiceStart = false
    private var heartJob: Job? = null


    override fun onBind(p0: Intent?): IBinder? {
        return null
    }

    //拉取服务端配置并校验
    private fun checkLocalConfig() {
        Log.d(TAG, "checkLocalConfig: =============打印请求心跳变化的url=" + ServiceConfig.getThirdInitServerUrl())
        try {
            // The config URL is derived from the init server URL, the same way uploadSdpAndAccess
            // and registerAgentIdAgain derive theirs.
            val formatUrl = ServiceConfig.formatConfigUrl(ServiceConfig.getThirdInitServerUrl())
            CaAccountController.getInstance()?.getMD5Value(formatUrl, object :
                RequestServiceCallback.RequestMD5CallBack<DataResponse<LocalConfigResponse>> {
                override fun onSuccess(data: DataResponse<Any>) {
                    if (data.data != null) {
                        // The payload is taken as raw JSON text: it is parsed below for checks and
                        // then saved verbatim.
                        val data1 = data.data as String
                        Log.d(
                            TAG,
                            "onSuccess:  ========心跳检测本地配置成功的数据为=" + data1
                        )
                        val gson = Gson()
                        val body = gson.fromJson(data1, LocalConfigResponse::class.java)
                        if (body == null) {
                            AppLogger.instance.log(
                                AppSession.getInstance().core,
                                TAG, "checkLocalConfig parsing resulted in null"
                            )
                            return
                        }

                        //校对ssid和spa
                        val appConfig = body.localconfig
                        if (appConfig != null) {
                            // SSIDs are compared as serialized JSON text against the stored SSID
                            // string, so any difference in content, order or formatting sends
                            // code1019; a missing or empty list sends code1018.
                            if (appConfig.ssids != null && appConfig.ssids.size != 0) {
                                val ssids = gson.toJson(appConfig.ssids)
                                if (ssids != ServiceConfig.getSSID()) {
                                    sendEventBroadCast(ErrorCodes.instance.code1019)
                                }
                            } else {
                                sendEventBroadCast(ErrorCodes.instance.code1018)
                            }

                            // The switch value is stored under spaStateKey; when absent, -1 is
                            // stored instead.
                            val spaswitch = appConfig.spaswitch
                            if (spaswitch != null) {
                                SpUtils.getDefaultInstance()
                                    .putInt2("spaStateKey", spaswitch, true)
                            } else {
                                SpUtils.getDefaultInstance().putInt2("spaStateKey", -1, true)
                            }
                        }


                        // saveConfig keeps the stored config when localconfig is absent. An
                        // unparsable body returns earlier and is not saved.
                        ServiceConfig.saveConfig(data1)
                    }
                }

                // Failure is only logged; the stored config stays unchanged, so the next beat's
                // hash check mismatches again and the fetch is retried.
                override fun onFailed(code: String, msg: String?, detail: String?) {
                    Log.d(
                        TAG,
                        "onFailed: ========心跳检测本地配置失败==code=" + code + "   失败msg =" + msg
                    )
                }
            })
        } catch (e: Exception) {
            Log.d(
                TAG,
                "checkLocalConfig: =====================心跳再次请求异常了吗？ e.exception=" + e.message + "      \ne.cause= " + e.cause
            )
        }

    }

    /**
     * Creating the channel on every call is harmless, because registering an existing channel id
     * again does not add a second channel; IMPORTANCE_LOW keeps the notification silent.
     */
    private fun createForegroundNotification(): Notification {
        val channelId = "heartbeat_channel"
        // 创建通知渠道（针对 Android O 及以上）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "Heartbeat Service",
                NotificationManager.IMPORTANCE_LOW
            )
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .createNotificationChannel(channel)
        }
        // 构建前台服务通知
        return NotificationCompat.Builder(this, channelId)
            .setContentTitle("心跳服务运行中")
            .setContentText("保持连接...")
            .build()
    }

    private suspend fun getHeartBeat(account: Account?): Boolean {
        Log.d(TAG, "getHeartBeat: 心跳方法被调用")
        // Without a heartbeat URL or agent id no request is made; the loop still waits the current
        // interval before trying again.
        if ((ServiceConfig.geHeartBeatUrl().isNullOrEmpty()||ServiceConfig.getAgentId()
                .isNullOrEmpty())
        ) {
            Log.d(TAG, "getHeartBeat: 下一次轮询心跳方法被调用")
            return true
        }
        // Bridges the callback API to a suspend call: the loop waits here until one callback
        // resumes it or the job is cancelled, and each callback resumes exactly once.
        return suspendCancellableCoroutine<Boolean> { continuation ->

            CaConfigController.getInstance()!!.getHeartBeat(this@ServiceForHeartBeat2,
                ServiceConfig.geHeartBeatUrl(), account?.userName, object :
                    RequestServiceCallback.HeartBeatOffCallBack<HeartBeatResponse> {
                    override fun onFailed(msg: String?, detail: String?, extra: String?) {
                        Log.d(TAG, "onFailed: ---心跳失败---")
                        continuation.resume(true)
                    }

                    override fun onSuccess(data: HeartBeatResponse) {
                        Log.d(TAG, "onSuccess: ---心跳成功---")

                        Log.d(TAG, "onSuccess: 输出每次心跳拿到的code ==" + data.opcode.toInt())
                        //根据opcode调整下次心跳间隔
                        time = handleOptCodeTime(data.opcode)

                        //校验本地initConfigStr 是不是出问题了
                        refreshLocalConfig(data!!)

                        //上报sdp和接入方式
                        val type = NetworkStateUtils.getNetworkState(this@ServiceForHeartBeat2)
                        // Access type sent to the server: WIFI gives "1", CELLULAR "0", any other
                        // state "2".
                        var inType = "2"
                        if (type == NetworkState.WIFI) {
                            inType = "1"
                        } else if (type == NetworkState.CELLULAR) {
                            inType = "0";
                        }
                        // "1" when the isPwdActive flag is set, otherwise "0"; the flag reads as
                        // false when absent.
                        val isPwd = if (SpUtils.getDefaultInstance().getBooleanOrFalse(
                                "isPwdActive"
                            )
                        ) "1" else "0";
                        uploadSdpAndAccess(inType, isPwd)


                        val opcode = data.opcode.toInt()
                        when (opcode) {
                            // Policy refresh runs asynchronously and may finish after this beat
                            // has resumed the loop. A changed policy sends code1016. The log
                            // service restarts at most once per time_interval: with beats every 10
                            // s under this opcode, it starts about once every 2 minutes.
                            OptCodeEnum.BASICTRAGEDY.code -> {
                                CaConfigController.getInstance()!!.requestPolicy(object : OnPolicyChangeListener {
                                    override fun onPolicyChanged(policyChanged: Boolean) {
                                        if (policyChanged) {
                                            sendEventBroadCast(ErrorCodes.instance.code1016)
                                        }

                                        if (System.currentTimeMillis() - lastTime > time_interval) {
                                            startLogService(this@ServiceForHeartBeat2)
                                            lastTime = System.currentTimeMillis()
                                        }
                                    }
                                })
                            }

                            // Logout is performed locally before listeners are told through
                            // logoutCode.
                            OptCodeEnum.LOGOUT.code -> {
                                Log.d(TAG, "onSuccess: ===========收到注销账号心跳码======")
                                AppLogoutUtils.logoutAppWhenExpire()
                                sendEventBroadCast(ErrorCodes.instance.logoutCode)
                            }

                            // Time sync issues a separate call to the same heartbeat URL through
                            // getHeartBeatOff.
                            OptCodeEnum.TIMESYNC.code -> {
                                //time sync
                                CaConfigController.getInstance()!!.getHeartBeatOff(
                                    ServiceConfig.geHeartBeatUrl()
                                )
                            }

                            OptCodeEnum.CHECKMD5.code -> {
                                //发送广播
                                val intent = Intent()
                                // Both the extra's key and its value are "vpnChanged"; receivers
                                // of the vpnlistupdate action rely on that key.
                                val code1001 = "vpnChanged"
                                intent.putExtra(code1001, code1001)
                                intent.setAction("com.dalletec.broadcast.vpnlistupdate")
                                sendBroadcast(intent)
                            }

                            // Both registration opcodes lead to the same re-registration.
                            OptCodeEnum.AGENTREGISTER.code -> {
                                registerAgentIdAgain()
                            }

                            OptCodeEnum.REGISTERAGENT.code -> {
                                registerAgentIdAgain()

                            }
                        }

                        // Resumed only after all opcode actions have been dispatched, though
                        // asynchronous ones such as policy refresh may still be pending.
                        continuation.resume(true)
                    }
                })
        }
    }

    /**
     * TIMESYNC, BASICTRAGEDY, LOGOUT and CHECKMD5 shorten the next wait to 10000 ms. NOACTION,
     * both registration codes and any other value give 60000 ms.
     */
    private fun handleOptCodeTime(opcode: String): Long {
        if (opcode.toInt() != OptCodeEnum.NOACTION.code) {
            if (opcode.toInt() == OptCodeEnum.TIMESYNC.code || opcode.toInt() == OptCodeEnum.BASICTRAGEDY.code || opcode.toInt() ==
                    OptCodeEnum.LOGOUT.code
                || opcode.toInt() == OptCodeEnum.CHECKMD5.code
            ) {
                return (1000 * 10).toLong()
            }
        }
        return (1000 * 60).toLong()
    }

    /**
     * Runs until its job is cancelled. A CancellationException raised inside getHeartBeat is
     * caught and logged like any error, but the following delay throws again because the job is
     * cancelled, and that ends the loop.
     */
    private suspend fun heartBeatLoop() {
        while (true) {
            try {
                Log.d(TAG, "heartBeatLoop: service loop is always in")

                // Re-read each pass so a change of signed-in user applies from the next beat.
                account = AppSp.getCurrentAccount()
                val heart = getHeartBeat(account)
                if (heart) {
                    Log.d(TAG, "heartBeatLoop: heart beat success")
                } else {
                    Log.d(TAG, "heartBeatLoop: heart beat failed")
                }
            } catch (e: Exception) {
                Log.d(TAG, "heartBeatLoop: ==heart beat catch exception :${e.message}")

            }
            delay(time)

        }
    }

    /**
     * Listeners of the sdkinteractive action read the hint from the code10122 extra.
     */
    fun sendEventBroadCast(hint: String) {
        //sdk向上抛出错误，提示
        val intent = Intent()
        intent.putExtra(ErrorCodes.instance.code10122, hint)
        intent.setAction("sdk.nextgenvpn.event.sdkinteractive");
        sendBroadcast(intent)
    }

    /**
     * The result is only logged, with no retry; each successful beat sends the values again.
     */
    private fun uploadSdpAndAccess(type: String?, ipwd: String?) {
        //上报接入方式和sdp状态
        val formatUrl = ServiceConfig.formatConfigUrl(ServiceConfig.getThirdInitServerUrl())
        CaAccountController.getInstance()?.uploadNetAndSdpStateApi(
            formatUrl,
            type, ipwd,
            object : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>> {
                override fun onSuccess(data: DataResponse<Any>) {
                    Log.d(TAG, "onSuccess: =========上传接入方式成功======")
                }

                override fun onFailed(msg: String?, detail: String?, extra: String?) {
                    Log.d(TAG, "onSuccess: =========上传接入方式失败======")
                }
            })
    }

    /**
     * Builds downloads-dir + separator + subPath; if the application or directory is null,
     * StringBuffer appends the text "null" in its place.
     */
    fun getLogPath(subPath: String): String {
        val sb = StringBuffer()
        sb.append(application?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)).append(
            File.separator
        ).append(subPath)
        return sb.toString()
    }


    override fun onCreate() {
        super.onCreate()
        // 前台服务通知（必须调用 startForeground）
        startForeground(1001, createForegroundNotification())
        account = AppSp.getCurrentAccount()

        allLogPath =
            getLogPath("token_zip_log.zip")
        Log.d(TAG, "onStartCommand: startSevice for onCreate==")
        AppLogger.instance.log(
            AppSession.getInstance().core,
            TAG, "=====开启心跳======"
        )
        // Recreating the scope first matters because an earlier instance's onDestroy cancelled it
        // through destroy.
        if (!isLogServiceStart) {
            isLogServiceStart = true;
            // The object's scope is cancelled by an earlier instance's onDestroy (LogReportService.destroy).
            LogReportService.instance.recreateScope()
            startLogService(this)
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // The loop job is cancelled, then the scope itself, so no new work can start on it.
        heartJob?.cancel()
        coroutine.cancel()

        Log.d(TAG, "serviceHeartBeat的onDestroy()方法被调用=====")
        // The shared reporter is torn down here and recreated by the next instance's onCreate.
        LogReportService.instance.destroy()
    }

    // 返回START_STICKY
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand: startSevice for onStartCommand==")
        // 简单防重：若仍在运行则不重复启动
        val job = heartJob
        // Repeated start requests do not start a second loop while the current job is active; once
        // it has ended, the next start launches a new one.
        if (job == null || !job.isActive) {
            heartJob = coroutine.launch(Dispatchers.IO) {
                Log.d(TAG, "heartBeatLoop: ===start to work loop")
                heartBeatLoop()
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, redelivering a
        // null intent, which this method ignores.
        return START_STICKY
    }


    fun refreshLocalConfig(data: HeartBeatResponse) {
        val bytes = ServiceConfig.getLocalConfigStr().toByteArray(Charsets.UTF_8)
        // The hash is MD5 of the Base64 encoding of the config's UTF-8 bytes; when it equals
        // confHash nothing happens.
        val md5Str = HashUtils.md5(Base64Utils.encode(bytes))
        if (md5Str != data.confHash) {

            //	配置Url为空
            if (ServiceConfig.getThirdInitServerUrl()
                    .isNullOrEmpty()
            ) {
                // With no init URL there is nothing to refetch from, so code1009 is sent on every
                // beat until the mismatch clears.
                Log.d(TAG, "refreshLocalConfig: ===========初始化url为空=======")
                sendEventBroadCast(ErrorCodes.instance.code1009)
            } else {
                checkLocalConfig()
            }
        }
    }

    fun registerAgentIdAgain() {
        // Agent id is "userName@shortId", or "@shortId" when there is no account or its userName
        // is empty.
        val agent_id=StringBuffer()
        if (AppSp.getCurrentAccount() == null )
        {
            agent_id.append("@").append(UuidUtils.toShortId(UuidUtils.getDeviceUuid()))

        }else {
            val userName = AppSp.getCurrentAccount()?.userName
            if ( !TextUtils.isEmpty(userName)){
                agent_id.append(userName)
                agent_id.append("@")
                agent_id.append(UuidUtils.toShortId(UuidUtils.getDeviceUuid()))
            }else{
                agent_id.append("@").append(UuidUtils.toShortId(UuidUtils.getDeviceUuid()))
            }
        }

        val model_name = DeviceInfo2.getModel()
        val formatServerUrl = ServiceConfig.formatConfigUrl(ServiceConfig.getThirdInitServerUrl())
        // The device model and 0 are sent along with the id; the outcome is only logged.
        CaConfigController.getInstance()!!
            .getRegisterId(
                AppSession.getInstance().context,
                formatServerUrl,
                agent_id.toString(),
                model_name, 0,
                object : OnConfigInitCallback {
                    override fun onExecuting() {
                    }

                    override fun onFailed(e: Throwable?) {
                        Log.d(TAG, "onFailed: ========注册agentId失败了=====")
                    }

                    override fun onSuccess() {
                        Log.d(TAG, "onSuccess: ========注册agentId成功了=====")
                    }
                })
    }
    /**
     * Both onCreate and the throttled policy branch delegate here to the shared LogReportService
     * instance.
     */
    fun startLogService(context: Context?) {
        LogReportService.instance.startService()
    }
}
