/*
 * Turns two callback-based CaAccountController requests into suspend functions: querying the apply
 * record and submitting an apply reason. Each await call suspends in suspendCancellableCoroutine
 * and builds a continuation adapter. A private request method wraps that adapter in a pass-through
 * callback and sends it to the controller with the third init server URL. On success the coroutine
 * resumes with the response. On failure it resumes with an Exception whose message holds only the
 * code. The context is used only for the toast, and the account only for submissions.
 */
package app.renvotec.presenter

import android.content.Context
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.SubmitMibeRixReponse
import com.valvimex.velnoria.api.http.beans.response.MibeRixStatusBean
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import com.dalletec.velnoria.storage.database.entity.Account
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import app.vpn.util.ToastUtils
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class DeviceTrustManager(mContext : Context, mAccount : Account) {
    val context = mContext
    val account = mAccount

    /** 协程挂起式查询申请记录（把内部回调封装为挂起函数） */
    suspend fun awaitApplyRecord(): DataResponse<MibeRixStatusBean> {
        // Callers must catch around this call. Failures come back as an Exception, and msg and
        // detail are dropped.
        return suspendCancellableCoroutine { cont ->
            queryApplyRecord(ApplyRecordContinuationCallback(cont))
        }
    }

    /** 协程挂起式提交申请理由 */
    suspend fun awaitDeviceApply(requestReason: String): SubmitMibeRixReponse {
        // A blank reason fails at once without a network call. The adapter gets a null code, so
        // the message ends in "code=null".
        return suspendCancellableCoroutine { cont ->
            // 提交方法内会进行空校验
            requestDeviceApply(requestReason, SubmitReasonCallbackAdapter(cont))
        }
    }

    private fun requestDeviceApply(strReason: String?, callback: RequestServiceCallback.HeartBeatOffCallBack<SubmitMibeRixReponse>) {
        // A null or blank reason shows a toast and reports failure; no request is sent.
        if (strReason.isNullOrBlank()) {
            ToastUtils.showSuccessToast(context, "请输入你的申请理由")
            callback.onFailed(null, "请输入你的申请理由", null)
            return
        }

        // When getInstance returns null, no request is sent and the callback is not invoked.
        val controller = CaAccountController.getInstance()
        controller?.requestDeviceApply(
            ServiceConfig.getThirdInitServerUrl(),
            account,
            strReason,
            DelegatingSubmitCallback(callback)
        )
    }

    private fun queryApplyRecord(resultListener: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<MibeRixStatusBean>>) {
        val controller = CaAccountController.getInstance()
        // As in requestDeviceApply, a null controller means neither the request nor the callback
        // happens.
        controller?.reqApplyMibeRixRecord(ServiceConfig.getThirdInitServerUrl(), DelegatingRecordCallback(resultListener))
    }



    // -------------------- 内部帮助类与回调适配器 --------------------
    private class DelegatingSubmitCallback(
        private val delegate: RequestServiceCallback.HeartBeatOffCallBack<SubmitMibeRixReponse>
    ) : RequestServiceCallback.HeartBeatOffCallBack<SubmitMibeRixReponse> {
        /**
         * Forwards every result unchanged to the wrapped callback and adds no handling of its own.
         */
        override fun onFailed(code: String?, msg: String?, detail: String?) {
            delegate.onFailed(code, msg, detail)
        }

        override fun onSuccess(data: SubmitMibeRixReponse) {
            delegate.onSuccess(data)
        }
    }

    /**
     * The same pass-through as DelegatingSubmitCallback, for the record query.
     */
    private class DelegatingRecordCallback(
        private val delegate: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<MibeRixStatusBean>>
    ) : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<MibeRixStatusBean>> {
        override fun onFailed(code: String?, msg: String?, detail: String?) {
            delegate.onFailed(code, msg, detail)
        }

        override fun onSuccess(data: DataResponse<MibeRixStatusBean>) {
            delegate.onSuccess(data)
        }
    }

    /**
     * Bridges the record query to the coroutine. The controller must call back only once, because
     * resuming the same continuation a second time throws IllegalStateException.
     */
    private class ApplyRecordContinuationCallback(
        private val cont: CancellableContinuation<DataResponse<MibeRixStatusBean>>
    ) : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<MibeRixStatusBean>> {
        override fun onFailed(code: String?, msg: String?, detail: String?) {
            // The code is the only detail kept. A null code gives "code=null".
            cont.resumeWithException(Exception("查询申请记录失败，code=$code"))
        }

        override fun onSuccess(data: DataResponse<MibeRixStatusBean>) {
            cont.resume(data)
        }
    }

    /**
     * Bridges the submit call to the coroutine, with the same single-callback rule as
     * ApplyRecordContinuationCallback.
     */
    private class SubmitReasonCallbackAdapter(
        private val cont: CancellableContinuation<SubmitMibeRixReponse>
    ) : RequestServiceCallback.HeartBeatOffCallBack<SubmitMibeRixReponse> {
        override fun onFailed(code: String?, msg: String?, detail: String?) {
            // This also runs for the local blank-reason check, with code null.
            cont.resumeWithException(Exception("提交申请可信资产失败，code=$code"))
        }

        override fun onSuccess(data: SubmitMibeRixReponse) {
            cont.resume(data)
        }
    }
}
