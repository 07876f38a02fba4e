/*
 * Runs repeating log reports for a fixed set of policy names on an IO coroutine scope.
 * startService launches runLogReport, which lets only one pass run at a time. That pass checks the
 * server config and the current account, parses the policy JSON, and starts one looping job per
 * enabled protected policy, stored by name in taskJobs. Each job assembles log data and posts it,
 * turning the callback into a suspending call with a 30-second timeout. A failed precondition
 * cancels every job, and recreateScope swaps in a fresh scope after cancelling the old one.
 */
package unnamed

import android.os.Looper
import android.text.TextUtils
import app.format.AppLogger
import app.session.AppSession
import app.util.UuidUtils
import com.valvimex.velnoria.api.http.beans.request.ReportLogRequest
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.PoliciesBean
import com.valvimex.velnoria.api.http.beans.response.PolicyResponse
import com.valvimex.velnoria.main.bean.AssembleLogData
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

object LogReportService {
    val instance = this

    private const val SERVICE_TAG = "ServiceForLogReport3"

    /**
     * Only policies with these names are scheduled, and cancelStaleTasks keeps jobs only under
     * these names.
     */
    private val protectedPolicyNames = setOf(
        "CPU",
        "Os",
        "Disk",
        "SecAccess",
        "MobileBaseLine"
    )

    /**
     * Base intervals in seconds; getIntervalSeconds uses them as a lower bound on a policy's
     * configured cycle.
     */
    object ReportIntervals {
        const val DEFAULT_SECONDS = 60L
        const val DISK_SECONDS = 7200L
        const val MOBILE_BASELINE_SECONDS = 3600L
        const val MILLIS_PER_SECOND = 1000L
    }

    /**
     * Success and failure both resume with Unit, so the caller cannot tell them apart; the
     * isActive check skips resuming a continuation already cancelled by the timeout.
     */
    private class ReportLogCallback(
        private val label: String?,
        private val continuation: CancellableContinuation<Unit>
    ) : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>> {

        override fun onFailed(code: String?, message: String?, originBody: String?) {
            log("${label}上报失败: code=$code, msg=$message")
            if (continuation.isActive) {
                continuation.resume(Unit)
            }
        }

        override fun onSuccess(data: DataResponse<Any>) {
            log("${label}上报成功")
            if (continuation.isActive) {
                continuation.resume(Unit)
            }
        }
    }

    /**
     * Keyed by policy name, so at most one tracked job exists per name.
     */
    private val taskJobs = ConcurrentHashMap<String, Job>()
    /**
     * Guards runLogReport against overlapping passes; it does not limit the report jobs
     * themselves.
     */
    private val running = AtomicBoolean(false)
    /**
     * Reassigned by recreateScope; SupervisorJob keeps one failing task from cancelling its
     * siblings.
     */
    private var jobScope = createScope()

    private fun createScope(): CoroutineScope {
        return CoroutineScope(
            Dispatchers.IO +
                    SupervisorJob() +
                    CoroutineExceptionHandler { _, error ->
                        log("协程异常: ${error.message}")
                    }
        )
    }

    fun startService() {
        jobScope.launch {
            runLogReport()
        }
    }

    /**
     * A null name is ignored; the log line is written even when no job was stored under the name.
     */
    fun cancelTask(pName: String?) {
        pName?.let {
            val job = taskJobs.remove(it)
            job?.cancel()
            log("取消任务: $pName")
        }
    }

    fun destroy() {
        cancelAllTasks()
        jobScope.cancel()
        log("日志服务已销毁")
    }

    /**
     * Cancelling the old scope also stops any job launched in it; after destroy, launches into the
     * cancelled scope do not run until this replaces it.
     */
    fun recreateScope() {
        cancelAllTasks()
        jobScope.cancel()
        jobScope = createScope()
        log("重新创建协程作用域")
    }

    private suspend fun schedulePolicies(policyResponse: PolicyResponse, account: Account) {
        val policies = policyResponse.policies ?: return
        // If no short id can be made, nothing is scheduled and stale jobs are left running.
        val shortId = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        if (shortId == null) {
            log("设备ID生成失败")
            return
        }

        // For example, userName "user" and short id "ab12" give "user@ab12".
        val devUid = "${account.userName}@$shortId"
        val policySetId = policyResponse.policySetId

        // addLogTask skips names whose job is still active, so a changed cycle or policy body is
        // not applied to a running job.
        policies.forEach { policy ->
            if (policy != null &&
                policy.pname in protectedPolicyNames &&
                policy.enable == 1
            ) {
                addLogTask(policy, policySetId, devUid)
            }
        }

        cancelStaleTasks(policies)
    }

    private fun isConfigured(): Boolean {
        return !TextUtils.isEmpty(ServiceConfig.thirdInitServerUrl) &&
                !TextUtils.isEmpty(ServiceConfig.agentId)
    }

    /**
     * Each failed check cancels all jobs rather than leaving them reporting on stale settings.
     */
    private suspend fun checkAndReport() {
        if (!isConfigured()) {
            log("ServerUrl或AgentId为空，无法上报日志")
            cancelAllTasks()
            return
        }

        if (AppSp.getCurrentAccount() == null) {
            log("用户账号为空，不可上报日志")
            cancelAllTasks()
            return
        }

        val policyResponse = loadPolicyResponse()
        if (policyResponse == null) {
            log("策略配置解析失败")
            cancelAllTasks()
            return
        }

        // The account is read again here, and the !! relies on it still being non-null after the
        // earlier check.
        schedulePolicies(policyResponse, AppSp.getCurrentAccount()!!)
    }

    /**
     * An empty string or a Gson parse exception both yield null.
     */
    private fun loadPolicyResponse(): PolicyResponse? {
        return try {
            val json = ServiceConfig.allPolocyLogJson
            if (TextUtils.isEmpty(json)) {
                log("策略配置为空")
                null
            } else {
                Gson().fromJson(json, PolicyResponse::class.java)
            }
        } catch (e: Exception) {
            log("解析策略配置失败: ${e.message}")
            null
        }
    }

    /**
     * Disk with cycle 600 gives 7200; Disk with cycle 9000 gives 9000; CPU with no cycle gives 60.
     */
    private fun getIntervalSeconds(policy: PoliciesBean): Long {
        val baseSeconds = when (policy.pname) {
            "Disk" -> ReportIntervals.DISK_SECONDS
            "MobileBaseLine" -> ReportIntervals.MOBILE_BASELINE_SECONDS
            else -> ReportIntervals.DEFAULT_SECONDS
        }

        // A configured cycle never goes below the policy's base interval
        return policy.cycle?.toLong()?.coerceAtLeast(baseSeconds) ?: baseSeconds
    }

    private fun addLogTask(policy: PoliciesBean, policySetId: Int, devUid: String) {
        val pName = policy.pname ?: return

        val existingJob = taskJobs[pName]
        // A completed or cancelled job under the same name is replaced, not reused.
        if (existingJob?.isActive == true) {
            return
        }

        val intervalSeconds = getIntervalSeconds(policy)
        val intervalMillis = intervalSeconds * ReportIntervals.MILLIS_PER_SECOND

        // The first report comes after one second. Each later one starts a full interval after the
        // previous report finishes, so the report's own time adds to the period.
        val job = jobScope.launch {
            delay(ReportIntervals.MILLIS_PER_SECOND)
            while (isActive) {
                // The catch also swallows cancellation thrown inside the report, but the following
                // delay throws it again and ends the loop.
                try {
                    reportPolicyLog(policy, policySetId, devUid)
                } catch (e: Exception) {
                    log("${policy.pname}任务执行异常: ${e.message}")
                }

                delay(intervalMillis)
            }
        }

        taskJobs[pName] = job
        log("添加日志任务: $pName, 周期: $intervalSeconds 秒")
    }

    private suspend fun reportPolicyLog(
        policy: PoliciesBean,
        policySetId: Int,
        devUid: String
    ) {
        // Null assembled data skips only this round; the loop tries again after the interval.
        val logData = AssembleLogData.combineReportLogData(
            policy,
            policySetId,
            devUid
        ) ?: run {
            log("${policy.pname}上报内容为空")
            return
        }

        val serverUrl = ServiceConfig.formatConfigUrl(ServiceConfig.thirdInitServerUrl)

        withContext(Dispatchers.IO) {
            postLogWithRetry(
                taskName = policy.pname,
                serverUrl = serverUrl,
                logData = logData
            )
        }
    }

    private suspend fun postLogWithRetry(
        taskName: String?,
        serverUrl: String,
        logData: ReportLogRequest?
    ) {
        try {
            // If CaAccountController.getInstance() returns null, the continuation is never resumed
            // and the call ends only when this timeout fires. The policy id falls back to "0".
            withTimeout(30_000L) {
                suspendCancellableCoroutine<Unit> { continuation ->
                    CaAccountController.getInstance()?.reportLog(
                        serverUrl,
                        logData?.reportPolicyId ?: "0",
                        logData,
                        ReportLogCallback(taskName, continuation)
                    )
                }
            }
        } catch (e: TimeoutCancellationException) {
            log("${taskName}上报超时")
        } catch (e: Exception) {
            log("${taskName}网络请求异常: ${e.message}")
        }
    }

    private suspend fun runLogReport() {
        // A second concurrent call returns at once; the finally block releases the flag even if
        // checkAndReport throws.
        if (!running.compareAndSet(false, true)) {
            log("正在处理日志任务，跳过本次调用")
            return
        }

        try {
            checkAndReport()
        } finally {
            running.set(false)
        }
    }

    private fun cancelAllTasks() {
        // Jobs are cancelled but not awaited, so a report already in flight may still log after
        // the map is cleared.
        taskJobs.values.forEach { job ->
            if (job.isActive) {
                job.cancel()
            }
        }

        taskJobs.clear()
        log("清除所有日志任务")
    }

    private fun cancelStaleTasks(policies: List<PoliciesBean?>) {
        // With jobs for CPU and Disk and a list holding only CPU, the Disk job is cancelled; a
        // protected policy still listed but disabled keeps its job.
        val validPolicyNames = policies
            .mapNotNull { it?.pname }
            .filter { it in protectedPolicyNames }
            .toSet()

        (taskJobs.keys - validPolicyNames).forEach { pName ->
            cancelTask(pName)
        }
    }

    private fun isMainThread(): Boolean {
        return Looper.myLooper() == Looper.getMainLooper()
    }

    private fun log(message: String) {
        AppLogger.write(AppSession.instance.core(), SERVICE_TAG, message)
    }
}
