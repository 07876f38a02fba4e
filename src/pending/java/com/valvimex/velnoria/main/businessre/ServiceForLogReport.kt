/*
 * Sends a one-off log report for the current account from a JobIntentService, using a Handler
 * delay instead of doing the work inside onHandleWork. Both onStartCommand and onHandleWork
 * schedule timerTaskAgent one minute ahead. When it fires, it reloads the current account and
 * assembles the log data. If the third-party server URL and agent id are both set, it sends the
 * data through CaAccountController. Only the case where they are not set reposts the runnable, so
 * a sent report, a missing account or empty log data ends the cycle.
 */
package com.valvimex.velnoria.main.businessre

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.util.Log

import androidx.core.app.JobIntentService

import com.valvimex.velnoria.main.bean.AssembleLogData
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import com.dalletec.velnoria.storage.database.entity.Account

import y0.LogConfig

import z0.LogUtil

import kotlin.jvm.JvmStatic

class ServiceForLogReport : JobIntentService() {
    private val TAG = "ServiceForLogReport"

    companion object {
        /**
         * This fixed id is passed to JobIntentService.enqueueWork, so every enqueued intent goes
         * to the same job.
         */
        private var JOB_ID = 1001
        @JvmStatic
        fun enqueueWork(context: Context, intent: Intent){
            JobIntentService.enqueueWork(context, ServiceForLogReport::class.java, JOB_ID, intent)
        }
    }

    /**
     * It is built with the no-argument constructor, so it is bound to the looper of the thread
     * that creates the service, and the posted report runs on that thread.
     */
    private val handler = Handler()
    private var account: Account? = null
    /**
     * 1000 * 60 = 60,000 ms, so each scheduled run and each retry waits one minute.
     */
    private var time = 1000 * 60L  // ms
    private var timerTaskAgent = object : Runnable {
        override fun run() {
            account = AppSp.getCurrentAccount()
            Log.d(TAG, "run: =========================获取当前的用户为=${account?.userName}")
            // Passing this lets a retry repost the same Runnable object, which onHandleWork can
            // then cancel with removeCallbacks.
            reportSysReport(this, account)
        }
    }

    /**
     * <br>描述：进行日志上报
     * @param [runnable, account] : runnable, 当前用户为account
     */
    private fun reportSysReport(runnable: Runnable, account: Account?) {
        if (account==null){
            Log.d(TAG, "getHeartBeat: ===========用户账号为空，不可上报日志==")
            return
        }
        val combineLogData = AssembleLogData.combineLogData(account)
        if (combineLogData==null){
            Log.d(TAG,
                "getHeartBeat: ===========上报日志内容为空，不可上报日志==")
            return
        }
        if (!TextUtils.isEmpty(ServiceConfig.getThirdInitServerUrl()) && !TextUtils.isEmpty(
                ServiceConfig.getAgentId()
            )
        ) {
            // The time is saved before the request, so it is recorded whether the report later
            // succeeds or fails.
            ServiceConfig.saveLastReportLogTime(System.currentTimeMillis())
            CaAccountController.instance?.reportLog(ServiceConfig.getThirdInitServerUrl(),combineLogData.reportPolicyId,combineLogData,object :
                RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>(){
                override fun onSuccess(data: DataResponse<Any>) {
                    LogUtil.Writer.write(LogConfig.get().logger(), TAG,
                        "上报日志成功！！！")
                }

                override fun onFailed(code: String?, msg: String?, sysId: String?) {
                    LogUtil.Writer.write(LogConfig.get().logger(), TAG,
                        "上报日志失败，失败code=${code}   msg=${msg}   sysId=${sysId}")
                }

            })
        } else{
            // 配置未就绪时延迟重试
            handler.postDelayed(
                runnable,
                time
            )
        }
    }

    /**
     * <br>描述：服务创建时获取当前用户
     */
    override fun onCreate() {
        super.onCreate()
        // Each run reloads the account itself, so this value is replaced every time the runnable
        // fires.
        this.account = AppSp.getCurrentAccount()
    }

    /**
     * <br>描述：开始运行
     */
    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        handler.postDelayed(timerTaskAgent, time)
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * <br>描述：服务销毁
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onHandleWork(intent: Intent) {
        // Work from enqueueWork replaces any run already posted by onStartCommand, so one run
        // stays scheduled.
        handler.removeCallbacks(timerTaskAgent)
        handler.postDelayed(timerTaskAgent, time)
    }


}
