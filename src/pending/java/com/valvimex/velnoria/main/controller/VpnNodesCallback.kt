/*
 * Screens a velsavio reply for the VPN node list in the same order as the device-list callback:
 * blank text, the http-failure marker, a leading brace, then Gson parsing and the reply code.
 * Unlike that callback, it returns before any logging when no callback is registered. It also
 * holds the parsed reply in a local so that onSuccess runs after the try block. Each failing check
 * ends the call, and the class keeps no state of its own.
 */
package com.valvimex.velnoria.main.controller

import android.util.Log
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.netservice.http.curl.OnVelsavioResPonseListener
import com.google.gson.Gson
import app.format.AppLogger
import app.session.AppSession
import app.util.ErrorCodes
import java.lang.reflect.Type

/**
 * Parses the velsavio reply for the VPN node list into DataResponse<VpnNodesRes> and reports it
 * through callback.
 */
class VpnNodesCallback(
    private val callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<VpnNodesRes>>?,
    private val controller: CaAccountController,
    private val vpnNodeUrl: String?
) :
    OnVelsavioResPonseListener {
    /**
     * The status argument is not read; only the response text decides the outcome.
     */
    override fun onVelsavioResPonse(responseStr: String?, status: Int) {
        // A null callback stops here, so none of the checks below run and the reply is recorded
        // only in this log. The later calls on callback rely on this smart cast to non-null.
        if (callback == null) {
            AppLogger.log(
                AppSession.getInstance().getContext(),
                controller.TAG,
                "getVpnNodes: ======please register callback====,responseStr=$responseStr,url=$vpnNodeUrl"
            )
            return
        }
        Log.d(
            "TcpResponseHelper",
            "onVelsavioResPonse: =======get the base policydata=$responseStr current Thread.name=${Thread.currentThread().name}"
        )
        AppLogger.log(AppSession.getInstance().getContext(), "TcpResponseHelper", "getVpnNodes: ====requestUrl=$responseStr")
        //处理请求的返回值
        if (responseStr.isNullOrEmpty() || responseStr.isBlank()) {
            Log.d(
                "TcpResponseHelper",
                "onVelsavioResPonse: =======velsavio return result  null,responseStr=$responseStr"
            )
            AppLogger.log(
                AppSession.getInstance().getContext(),
                "TcpResponseHelper",
                "getVpnNodes: ====return result is blank ,request failed,response=$vpnNodeUrl"
            )
            callback.onFailed(
                ErrorCodes.code1037,
                ErrorCodes.velsavioResponseCodeEmptyMsg2,
                ""
            )
            return
        }
        // The velsavio "Request failed, http status:" marker maps to code1012 and is never handed
        // to Gson.
        if (responseStr.contains("Request failed, http status:")) {
            Log.d(
                "TcpResponseHelper",
                "onVelsavioResPonse: =======velsavio return request failed,responseStr=$responseStr"
            )
            AppLogger.log(AppSession.getInstance().getContext(), "TcpResponseHelper", "getVpnNodes: ====return result failed,response=$responseStr")
            callback.onFailed(
                ErrorCodes.code1012,
                ErrorCodes.velsavioRequestFailedMsg,
                ""
            )
            return
        }
        // A body that does not open with "{" fails with code1012 and is not parsed, for example an
        // HTML page or " {...}" with leading whitespace.
        if (!responseStr.startsWith("{")) {
            AppLogger.log(
                AppSession.getInstance().getContext(),
                "TcpResponseHelper",
                "onVelsavioResPonse:getVpnNodes  request failed,response=$responseStr"
            )
            callback.onFailed(
                ErrorCodes.code1012,
                ErrorCodes.velsavioRequestFailedMsg,
                ""
            )
            return
        }
        // Holds the accepted reply so that onSuccess runs outside the try. An exception thrown by
        // onSuccess then reaches the caller instead of being reported as vpnNodesExceptionCode.
        var successResponse: DataResponse<VpnNodesRes>? = null
        try {
            // VpnNodesResponseType keeps VpnNodesRes as the type of data; without it Gson would
            // not know the nested type.
            val type: Type = VpnNodesResponseType().type
            val response: DataResponse<VpnNodesRes> =
                Gson().fromJson(responseStr, type)
            Log.d("TcpResponseHelper", "onVelsavioResPonse: =======json2 object =" + response.code + "  mesg=" + response.message)
            // Codes "200" and "10000" are accepted. Any other code, such as "404", goes to
            // onFailed with the server's message and sysId, and successResponse stays null.
            if (!response.code.equals("200") && !response.code.equals("10000")) {
                Log.d("TcpResponseHelper", "onVelsavioResPonse: get base policy failed!!,thread.name=" + Thread.currentThread().name)
                callback.onFailed(response.code, response.message,response.sysId)
                AppLogger.log(AppSession.getInstance().getContext(), "TcpResponseHelper", "getVpnNodes:  requeest failed: code=" + response.code + "==  message=" + response.message + "，responseStr=" + responseStr)
            } else {
                Log.d("TcpResponseHelper", "onVelsavioResPonse: ======= request  ok " + response.code + "  mesg=" + response.message + " thread .name=" + Thread.currentThread().name)
                successResponse = response
            }
        } catch (e: Exception) {
            // Malformed JSON ends here with vpnNodesExceptionCode; an exception thrown by
            // onFailed inside the try also lands here, giving it a second, failing call.
            callback.onFailed(ErrorCodes.vpnNodesExceptionCode,e.message,"")
            Log.d(
                "TcpResponseHelper",
                "handleRestApiResponse: ==============currentThread.name=${Thread.currentThread().name}"
            )
            AppLogger.log(
                AppSession.getInstance().getContext(),
                "TcpResponseHelper",
                "getVpnNodes: catch exception: cause=${e.cause}==  message=${e.message},responseStr=$responseStr"
            )
        }
        // Runs only when the code check accepted the reply; a null here means onFailed has already
        // been called.
        successResponse?.let { callback.onSuccess(it) }
    }
}
