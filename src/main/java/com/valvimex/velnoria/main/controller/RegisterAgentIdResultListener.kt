/*
 * Adapts a HeartBeatOffCallBack of DataResponse<AgentIdResponse> to the RegisterAgentCallBack used
 * for agent-ID registration. A failure is logged and then reported together with the set of URLs
 * already tried. A success hands over only the unwrapped AgentIdResponse.
 */
package com.valvimex.velnoria.main.controller

import android.util.Log
import com.valvimex.velnoria.api.http.beans.response.AgentIdResponse
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import kotlin.jvm.internal.Ref
import app.format.AppLogger
import app.session.AppSession

class RegisterAgentIdResultListener(val callback: RequestServiceCallback.RegisterAgentCallBack<DataResponse<Any>>?,
                                    private val controller:CaAccountController,
                                    val responseStr:String?,
                                    val requestUrl:String?,
                                    private val haveUsedUrlList:Ref.ObjectRef<Set<String>>):RequestServiceCallback.HeartBeatOffCallBack<DataResponse<AgentIdResponse>>{
    override fun onFailed(
        code: String?,
        msg: String?,
        sysId: String?
    ) {
        Log.d(controller.TAG, "onFailed: ====registeragentid failed")
        AppLogger.writeLog(
            AppSession.instance.core,
            controller.TAG,
            "registerAgentIDs: ======注册AgentId的接口失败，code= $code"+"  msg=$msg,responseStr="+
                    "$responseStr,url=$requestUrl")
        // The URL set is read from the shared Ref when the failure arrives, not when the listener
        // was built. This path requires a non-null callback.
        callback!!.onFailed(haveUsedUrlList.element,msg)
    }

    override fun onSuccess(data: DataResponse<AgentIdResponse>) {
        // Requires data.data to be non-null, and the DataResponse wrapper itself is not passed on.
        callback?.onRegisterSuccess(data.data!!)
    }
}
