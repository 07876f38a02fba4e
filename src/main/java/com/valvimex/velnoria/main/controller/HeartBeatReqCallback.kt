/*
 * Adapts a parsed heartbeat reply to a GetHeartBeatCallBack. On success it passes on only the
 * inner data; on failure it logs the raw reply and url, then forwards the code and message.
 */
package com.valvimex.velnoria.main.controller

import android.util.Log
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.HeartBeatResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import app.format.AppLogger
import app.session.AppSession

class HeartBeatReqCallback(
    private val callback: RequestServiceCallback.GetHeartBeatCallBack<DataResponse<Any>>,
    private val controller: CaAccountController,
    private val responseStr: String?,
    private val requestUrl: String?
) :
    RequestServiceCallback.HeartBeatOffCallBack<DataResponse<HeartBeatResponse>> {
    override fun onFailed(
        code: String?,
        message: String?,
        sysId: String?
    ) {
        Log.d(controller.TAG, "onFailed: ====getHeartBeatReq failed")
        AppLogger.log(
            AppSession.getInstance().getContext(),
            controller.TAG,
            "getHeartBeatReq: ======注册AgentId的接口失败，code= $code  msg=$message,responseStr=$responseStr,url=$requestUrl"
        )
        // sysId is not forwarded; only the code and message reach the outer callback.
        callback.onFailed(code, message)
    }

    override fun onSuccess(data: DataResponse<HeartBeatResponse>) {
        // The outer code and message are discarded on success, so the callback sees data.data
        // alone.
        callback?.onSuccess(data.data)
    }
}
