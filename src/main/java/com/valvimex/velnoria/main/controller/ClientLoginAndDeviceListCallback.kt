/*
 * Screens a velsavio reply for the device list before Gson parses it, then routes the result to
 * the callback. The checks run in a fixed order, and each failing check ends the call: blank text,
 * then the http-failure marker, then text that does not open with a brace, then the parsed code.
 * Only a reply whose code is "200" or "10000" reaches onSuccess, and every other path ends in
 * onFailed. The class keeps no state between calls beyond its two constructor values.
 */
package com.valvimex.velnoria.main.controller

import android.util.Log
import com.valvimex.velnoria.api.http.beans.response.ClientDeviceListRes
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.netservice.http.curl.OnVelsavioResPonseListener
import com.google.gson.Gson
import app.format.AppLogger
import app.session.AppSession
import app.util.ErrorCodes
import java.lang.reflect.Type

/**
 * Turns a raw velsavio reply into DataResponse<ClientDeviceListRes> and reports it through
 * onSuccess or onFailed; with a null callback the outcome is only logged.
 */
class ClientLoginAndDeviceListCallback(private val requestUrl:String,private val callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<ClientDeviceListRes>>?): OnVelsavioResPonseListener {
    /**
     * The status argument is never read, so the outcome depends only on the response text.
     */
    override fun onVelsavioResPonse(responseStr: String?, status: Int) {
        Log.d("TcpResponseHelper", "onVelsavioResPonse: =======get the base policydata=$responseStr current Thread.name=${Thread.currentThread().name}")
        AppLogger.log(AppSession.getInstance().getContext(), "TcpResponseHelper", "getClientLoginAndDeviceList: ====requestUrl=$responseStr")
        //处理请求的返回值
        if ((responseStr.isNullOrEmpty() || responseStr.isBlank())){
            Log.d(
                "TcpResponseHelper",
                "onVelsavioResPonse: =======velsavio return result  null,responseStr=$responseStr"
            )
            // Only this branch logs requestUrl; the other logs record the response body.
            AppLogger.log(AppSession.getInstance().getContext(), "TcpResponseHelper", "getClientLoginAndDeviceList: ====return result is blank ,request failed,response=$requestUrl")
            callback?.onFailed(
                ErrorCodes.code1037,
                ErrorCodes.velsavioResponseCodeEmptyMsg2,""
            )
            return
        }
        // Text carrying the velsavio "Request failed, http status:" marker maps to code1012 and is
        // never handed to Gson.
        if (responseStr.contains("Request failed, http status:")){
            Log.d(
                "TcpResponseHelper",
                "onVelsavioResPonse: =======velsavio return request failed,responseStr=$responseStr"
            )
            AppLogger.log(AppSession.getInstance().getContext(), "TcpResponseHelper", "getClientLoginAndDeviceList: ====return result failed,response=$responseStr")
            callback?.onFailed(
                ErrorCodes.code1012,
                ErrorCodes.velsavioRequestFailedMsg,""
            )
            return
        }
        // Anything not opening with "{" is treated as non-JSON and fails with code1012, for
        // example an HTML error page or " {...}" with leading whitespace.
        if ((!responseStr.startsWith("{"))){
            AppLogger.log(AppSession.getInstance().getContext(), "TcpResponseHelper", "onVelsavioResPonse:getClientLoginAndDeviceList  request failed,response=$responseStr")
            callback?.onFailed(
                ErrorCodes.code1012,
                ErrorCodes.velsavioRequestFailedMsg,""
            )
            return
        }
        try {
            // ClientDeviceListResponseType supplies the full generic type. A plain class literal
            // would lose ClientDeviceListRes and leave data untyped.
            val type: Type = ClientDeviceListResponseType().type
            val response: DataResponse<ClientDeviceListRes> = Gson().fromJson(responseStr, type)
            Log.d("TcpResponseHelper","onVelsavioResPonse: =======json2 object =${response.code}  mesg=${response.message}")
            // Both "200" and "10000" count as success. Any other code, such as "500", goes to
            // onFailed with the server's code, message and sysId.
            if (!response.code.equals("200") && !response.code.equals("10000")) {
                Log.d("TcpResponseHelper", "onVelsavioResPonse: get base policy failed!!,thread.name=${Thread.currentThread().name}")
                callback?.onFailed(response.code, response.message,response.sysId)
                AppLogger.log(AppSession.getInstance().getContext(), "TcpResponseHelper", "getClientLoginAndDeviceList:  requeest failed: code=${response.code}==  message=${response.message}，responseStr=$responseStr")
            } else {
                Log.d("TcpResponseHelper", "onVelsavioResPonse: ======= request  ok ${response.code}  mesg=${response.message} thread .name=${Thread.currentThread().name}")
                callback?.onSuccess(response)
            }
        } catch (e: Exception) {
            // Reached when Gson throws on malformed JSON such as "{bad". The try also wraps
            // onSuccess and onFailed, so an exception thrown by either is reported here as well,
            // after that call.
            callback?.onFailed(ErrorCodes.clientDeviceListExceptionCode,e.message,"")
            Log.d(
                "TcpResponseHelper",
                "handleRestApiResponse: ==============currentThread.name=${Thread.currentThread().name}"
            )
            AppLogger.log(AppSession.getInstance().getContext(), "TcpResponseHelper", "getClientLoginAndDeviceList: catch exception: cause=${e.cause}==  message=${e.message},responseStr=$responseStr")
        }
    }
}
