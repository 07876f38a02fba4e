/*
 * Handles a single velsavio reply for a DataResponse<LogoffDeviceRes> request, logging it and then
 * reporting through the optional HeartBeatOffCallBack. Blank text, text containing the transport
 * error marker, and text not starting with '{' are each mapped to a fixed ErrorCodes failure
 * before Gson is ever called. A parsed reply goes to onSuccess when its code is "200" or "10000"
 * and to onFailed otherwise. The AppLogger entries are written through AppSession's core.
 */
package com.valvimex.velnoria.main.controller

import android.util.Log
import app.format.AppLogger
import app.session.AppSession
import app.util.ErrorCodes
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.LogoffDeviceRes
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.netservice.http.curl.OnVelsavioResPonseListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Turns a velsavio response into a DataResponse<LogoffDeviceRes>. The optional callback gets
 * onFailed or onSuccess; without a callback the result is only logged.
 */
class ClickLogoffDeviceListener(
    val requestURl: String,
    val callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<LogoffDeviceRes>>?,
) : OnVelsavioResPonseListener {
    override fun onVelsavioResPonse(responseStr: String?, code: Int) {
        Log.d(
            "TcpResponseHelper",
            "onVelsavioResPonse: =======get the base policydata=" + responseStr + " current Thread.name=" + Thread.currentThread().name
        )
        AppLogger.log(
            AppSession.getInstance().core,
            "TcpResponseHelper",
            "getClientLoginAndDeviceList: ====requestUrl=" + responseStr
        )
        // A null, empty or whitespace-only reply is reported as code1037 with
        // velsavioResponseCodeEmptyMsg2 and an empty sysId; nothing is parsed.
        if (responseStr.isNullOrBlank()) {
            Log.d(
                "TcpResponseHelper",
                "onVelsavioResPonse: =======velsavio return result  null,responseStr=" + responseStr
            )
            AppLogger.log(
                AppSession.getInstance().core,
                "TcpResponseHelper",
                "getClientLoginAndDeviceList: ====return result is blank ,request failed,response=" + requestURl
            )
            this.callback?.onFailed(
                ErrorCodes.code1037,
                ErrorCodes.velsavioResponseCodeEmptyMsg2,""
            )
        } else if (responseStr.contains("Request failed, http status:")) {
            Log.d(
                "TcpResponseHelper",
                "onVelsavioResPonse: =======velsavio return request failed,responseStr=" + responseStr
            )
            AppLogger.log(
                AppSession.getInstance().core,
                "TcpResponseHelper",
                "getClientLoginAndDeviceList: ====return result failed,response=" + responseStr
            )
            // This is checked before the JSON tests, so any reply containing this marker, for
            // instance "Request failed, http status: 404", fails with code1012 and
            // velsavioRequestFailedMsg even if it also starts with '{'.
            this.callback?.onFailed(
                ErrorCodes.code1012,
                ErrorCodes.velsavioRequestFailedMsg,""
            )
        } else if (!responseStr.startsWith("{")) {
            AppLogger.log(
                AppSession.getInstance().core,
                "TcpResponseHelper",
                "onVelsavioResPonse:getClientLoginAndDeviceList  request failed,response=" + responseStr
            )
            // Plain text, an XML or HTML page, a top-level array like "[]" or JSON preceded by a
            // space all fall here with code1012.
            this.callback?.onFailed(
                ErrorCodes.code1012,
                ErrorCodes.velsavioRequestFailedMsg,""
            )
        } else {

            try {
                // Gson needs the full generic type, so an anonymous TypeToken subclass records
                // DataResponse<LogoffDeviceRes>. Passing only the raw DataResponse class would
                // leave Gson without the LogoffDeviceRes type argument.
                val type = object :
                    TypeToken<DataResponse<LogoffDeviceRes>>() {}.type
                val dataResponse: DataResponse<LogoffDeviceRes> =
                    Gson().fromJson(responseStr, type)
                Log.d(
                    "TcpResponseHelper",
                    "onVelsavioResPonse: =======json2 object =" + dataResponse.code + "  mesg=" + dataResponse.message
                )

                //接口请求失败
                if (dataResponse.code != "200" && dataResponse.code != "10000") {
                    Log.d(
                        "TcpResponseHelper",
                        "onVelsavioResPonse: get base policy failed!!,thread.name=" + Thread.currentThread().name
                    )
                    // A code other than "200" and "10000", for example "401", is forwarded
                    // unchanged together with the server's message and sysId, and only then
                    // logged.
                    this.callback?.onFailed(
                        dataResponse.code,
                        dataResponse.message,
                        dataResponse.sysId,
                    )
                    AppLogger.log(
                        AppSession.getInstance().core,
                        "TcpResponseHelper",
                        "getClientLoginAndDeviceList:  requeest failed: code=" + dataResponse.code + "==  message=" + dataResponse.message + "，responseStr=" + responseStr
                    )
                } else {
                    Log.d(
                        "TcpResponseHelper",
                        "onVelsavioResPonse: ======= request  ok " + dataResponse.code + "  mesg=" + dataResponse.message + " thread .name=" + Thread.currentThread().name
                    )

                    // Both success codes lead here with the whole parsed
                    // DataResponse<LogoffDeviceRes>.
                    this.callback?.onSuccess(dataResponse)
                }

            } catch (e: Exception) {
                // Catches JsonSyntaxException from Gson as well as anything thrown by the callback
                // calls inside the try. Each case is reported as code1012 with e.message, then
                // logged with its cause.
                this.callback?.onFailed( ErrorCodes.code1012,e.message,"")
                Log.d(
                    "TcpResponseHelper",
                    "handleRestApiResponse: ==============currentThread.name=" + Thread.currentThread().name
                )
                AppLogger.log(
                    AppSession.getInstance().core,
                    "TcpResponseHelper",
                    "getClientLoginAndDeviceList: catch exception: cause=" + e.cause + "==  message=" + e.message + ",responseStr=" + responseStr
                )
            }
        }
    }
}
