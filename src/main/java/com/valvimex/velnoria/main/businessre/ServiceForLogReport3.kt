/*
 * Schedules periodic log reports per policy. dealmes reads the server URL, agent id, current
 * account and policy JSON from configuration, then parses the JSON into a PolicyResponse. For each
 * policy whose pname appears in logValue, it reconciles the shared map of pname to
 * ScheduledFuture: enabled policies get a fixed-rate task if none exists, and disabled ones have
 * their task cancelled and removed. Each task calls reportSysReport, which builds a
 * ReportLogRequest and sends it through CaAccountController. dealmes can be called repeatedly,
 * because the map keeps at most one task per pname; clearSchedule cancels them all.
 */
package com.valvimex.velnoria.main.businessre

import android.text.TextUtils
import android.util.Log
import app.format.AppLogger
import app.session.AppSession
import app.util.UuidUtils
import com.valvimex.velnoria.api.http.beans.request.ReportLogRequest
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.PoliciesBean
import com.valvimex.velnoria.api.http.beans.response.PolicyResponse
import com.valvimex.velnoria.main.bean.AssembleLogData
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

object ServiceForLogReport3 {
    internal val TAG = "ServiceForLogReport3"
    //特征集“ CPU”  “ Os” “ Disk”  “ SecAccess”  “ MobileBaseLine”
    val logValue= arrayOf("CPU","Os","Disk","SecAccess","MobileBaseLine")
    /**
     * Five worker threads are shared by all report tasks; dealmes replaces the pool if it has been
     * shut down.
     */
    var threadPools: ScheduledExecutorService = Executors.newScheduledThreadPool(5)

    /**
     * Keyed by policy pname; an entry means a report task was scheduled for that policy.
     */
    var map: HashMap<String, ScheduledFuture<*>> = HashMap()
    private var account: Account? = null
    private var devidId: String? = ""

    fun dealmes(){
        // Futures from a shut-down pool are forgotten, so every enabled policy is rescheduled on
        // the new pool later in the same pass.
        if (threadPools.isShutdown){
            AppLogger.log(AppSession.instance.core, TAG,"===========线程池挂了==")
            map.clear()
            threadPools = Executors.newScheduledThreadPool(5)
        }

        val serverUrl = ServiceConfig.getThirdInitServerUrl()
        val agentId = ServiceConfig.getAgentId()
        // Without a server URL or agent id, nothing is scheduled or cancelled and existing tasks
        // keep running.
        if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(agentId)) {
            AppLogger.log(AppSession.instance.core, TAG,"===========ServerUrl AgentId is null==")
            return
        }
        account = AppSp.getCurrentAccount()
        if (account == null){
            AppLogger.log(AppSession.instance.core, TAG,"===========用户账号为空，不可上报日志==")
            return
        }
        devidId = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        // Builds "userName@shortDeviceId", for example "user1@3f9a", and passes it to every report
        // as devUid.
        val idUnique: String = java.lang.StringBuffer(account?.userName).append("@")
            .append(devidId).toString()
        val allpolicyLogJson = ServiceConfig.getAllPolocyLogJson()
        Log.d(TAG, "dealmes: ===print the value of  policy  : $allpolicyLogJson")
        // A blank policy JSON is only logged, and existing tasks are left as they are.
        if (allpolicyLogJson.isNullOrEmpty() || allpolicyLogJson.isBlank()) {
            AppLogger.log(AppSession.instance.core, TAG,"AllPolocy is null,allpolicyLogJson="+allpolicyLogJson)
        }else{
            Log.d(TAG, "dealmes: ===what happened here??  : $allpolicyLogJson")
            allpolicyLogJson?.let {
                val policyResponse = Gson().fromJson(it, PolicyResponse::class.java)
                if (policyResponse == null) {
                    AppLogger.log(AppSession.instance.core, TAG,"PolicyResponse parsing resulted in null")
                    return
                }
                val policiesList = policyResponse.policies
                if (policiesList.isNullOrEmpty())return
                val size = policiesList.size!!
                for (i in 0 until size) {
                    val data: PoliciesBean? = policiesList[i]
                    data?.let {
                        val boolean = logValue.contains(it.pname)
                        // Policies whose pname is not in logValue are skipped; return@let only
                        // moves on to the next policy.
                        if (!boolean)return@let

                        // A fixed-rate future is done only after cancellation or after a run
                        // threw, which stops later runs. Removing it here lets the block at 149
                        // schedule a fresh task for the same pname in this pass.
                        if (it.enable != null && it.enable == 1 ) {
                            val b = map.keys.contains(it.pname)
                            if (b) {
                                val scheduledFuture = map[it.pname]
                                if (scheduledFuture != null && scheduledFuture.isDone) {
                                    AppLogger.log(AppSession.instance.core, TAG," ${it.pname}==is done")
                                    scheduledFuture.cancel(true)
                                    map.remove(it.pname)
                                }
                            }
                        }

                        // A disabled policy's task is cancelled with interruption and its entry
                        // removed; policies that have no entry are ignored.
                        if (it.enable != null && it.enable == 0) {
                            val set: MutableSet<String> = map.keys
                            if (set.contains(it.pname)) {
                                val scheduledFuture = map[it.pname]?:return@let
                                scheduledFuture.cancel(true)
                                AppLogger.log(AppSession.instance.core, TAG,"cancle 线程 ${it.pname}=="+scheduledFuture)
                                map.remove(it.pname)
                                return@let
                            }
                        }

                        // Schedules only when no entry exists, so repeated dealmes calls do not
                        // create duplicate tasks.
                        if (it.enable != null && it.enable == 1) {
                            val b2 = map.keys.contains(data.pname)
                            if (!b2) {
                                val periodicTask =
                                    Runnable { //这里上报
                                        reportSysReport(data, policyResponse.policySetId, idUnique)
                                    }
                                //scheduleAtFixedRate的第二个参数设置了定时任务开始执行的时间，第三个参数为后续该定时任务执行的间隔。
                                var schedule = 60
                                if (data.pname == "Disk"){
                                    schedule = 7200
                                }else if (data.pname == "MobileBaseLine"){
                                    schedule = 3600
                                }
                                //AU 采集周期过小，没有配置默认60s ：
                                data.cycle?.toInt()?.let {
                                    // The configured cycle can only lengthen the period. A Disk
                                    // policy with cycle 600 keeps 7200, a CPU policy with cycle
                                    // 300 gets 300, and a cycle of 30 stays at the 60 default.
                                    if (it >= schedule)schedule = it
                                }
                                // The first report runs one second after scheduling, then every
                                // schedule seconds.
                                val scheduledFuture =
                                    threadPools.scheduleAtFixedRate(periodicTask, 1, schedule.toLong(), TimeUnit.SECONDS)
                                // pname is non-null here because it matched an entry of logValue
                                // above.
                                map[data.pname!!] = scheduledFuture
                                AppLogger.log(AppSession.instance.core, TAG,"===========添加线程 ${data.pname}=="+scheduledFuture)
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Runs on a pool thread for each period. A null request is only logged, and the outcome of a
     * send is only logged, with no retry.
     */
    private fun reportSysReport(bean: PoliciesBean, policySetId: Int, devUid: String) {
        val reportLogRequest: ReportLogRequest? = AssembleLogData.combineReportLogData( bean,policySetId,devUid)
        AppLogger.log(AppSession.instance.core, TAG,bean.pname+"====="+bean.cycle)
        if (reportLogRequest!=null){
            AppLogger.log(AppSession.instance.core, TAG,bean.pname+"=====开始请求网络")
            // The URL is read again on every run, so a changed server URL applies to the next
            // report.
            val reqUrl = ServiceConfig.formatConfigUrl(ServiceConfig.getThirdInitServerUrl())
            CaAccountController.instance?.reportLog(reqUrl,reportLogRequest.reportPolicyId, reportLogRequest, object : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>> {
                override fun onSuccess(data: DataResponse<Any>) {
                    AppLogger.log(AppSession.instance.core, TAG,bean.pname+"==上报日志成功！！！")
                }

                override fun onFailed(code: String?, msg: String?, sysId: String?) {
                    AppLogger.log(AppSession.instance.core, TAG, bean.pname + "==上报日志失败，失败code=" + code + "   msg=" + msg + "   sysId=" + sysId)
                }
            })
        }else{
            AppLogger.log(AppSession.instance.core, TAG,"reportLogRequest is null: ======"+bean.pname+"=====上报日志内容为空，不可上报日志==")
        }
    }

    /**
     * Cancels every task but leaves the entries in the map. On the next dealmes pass, those
     * cancelled futures count as done, so enabled policies are rescheduled and disabled ones are
     * removed.
     */
    fun clearSchedule(){
        if (map != null && map.size > 0) {
            val set: Set<Map.Entry<String, ScheduledFuture<*>>> = map.entries
            for (entry in set) {
                entry.value.cancel(true)
            }
        }
    }

}
