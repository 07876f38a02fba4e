/*
 * Wraps a HeartBeatOffCallBack so that a failed bind-device request is written to the app log
 * before it is forwarded, while a success passes straight through. The raw response and URL given
 * at construction are read only for that log line, and the controller supplies only its TAG.
 */
package com.valvimex.velnoria.main.controller

import android.text.TextUtils
import android.util.Log
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import app.format.AppLogger
import app.session.AppSession

class BindDeviceReqResultListener(val callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>?,
                                  val controller:CaAccountController,
                                  val responseStr: String?,
                                  val requestUrl:String?) :
    RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>> {
    override fun onFailed(code: String?, msg: String?, sysId: String?) {
        Log.d(controller.TAG, "onFailed: ====getHeartBeatReq failed")
        // After logging, a null or empty msg is forwarded as "", so the wrapped callback never
        // receives a null message. Code and sysId pass through unchanged.
        AppLogger.writeLog(AppSession.instance.core,controller.TAG,"getHeartBeatReq:" +
                " ======注册AgentId的接口失败，code= "+code+"  msg="+msg+",responseStr="+
                "$responseStr,url=$requestUrl")
        // Like onSuccess, this tolerates a null callback.
        callback?.onFailed(code, if (TextUtils.isEmpty(msg)) "" else msg, sysId)

    }

    override fun onSuccess(data: DataResponse<Any>) {
        callback?.onSuccess(data)
    }

}
