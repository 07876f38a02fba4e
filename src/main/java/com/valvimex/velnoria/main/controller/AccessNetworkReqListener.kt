/*
 * Takes one velsavio reply string and turns it into a call on the optional HeartBeatOffCallBack
 * for a DataResponse<Any>. The checks run in a fixed order: blank text, then the transport error
 * text, then anything not opening with '{', and only then Gson parsing. Each reply is handled by
 * the first check it matches. Parsed replies are routed by their code field to onSuccess or
 * onFailed. Every reply is first written both to android Log and to AppLogger through AppSession's
 * core.
 */
package com.valvimex.velnoria.main.controller

import android.util.Log
import app.format.AppLogger
import app.session.AppSession
import app.util.ErrorCodes
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.netservice.http.curl.OnVelsavioResPonseListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Parses a velsavio response into a DataResponse<Any> and reports onFailed or onSuccess to the
 * callback. With a null callback the outcome is only logged.
 */
class AccessNetworkReqListener(val requestURl: String,
                                         val callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>?) : OnVelsavioResPonseListener {
    override fun onVelsavioResPonse(responseStr: String?, code: Int) {
        Log.d(
            "TcpResponseHelper",
            "onVelsavioResPonse: =======get the base policydata=" + responseStr + " current Thread.name=" + Thread.currentThread().name
        )
        AppLogger.log(
            AppSession.getInstance().core,
            "TcpResponseHelper",
            "accessNetworkReq: ====requestUrl=" + responseStr
        )
        // Null, empty or whitespace-only text such as "  " stops here and is reported as code1037
        // with the empty-response message and an empty sysId.
        if (responseStr.isNullOrBlank()) {
            Log.d(
                "TcpResponseHelper",
                "onVelsavioResPonse: =======velsavio return result  null,responseStr=" + responseStr
            )
            AppLogger.log(
                AppSession.getInstance().core,
                "TcpResponseHelper",
                "accessNetworkReq: ====return result is blank ,request failed,response=" + requestURl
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
                "accessNetworkReq: ====return result failed,response=" + responseStr
            )
            // This substring test runs before any JSON check. A reply like "Request failed, http
            // status: 500", or even a JSON body quoting that text, is therefore reported as
            // code1012 without parsing.
            this.callback?.onFailed(
                ErrorCodes.code1012,
                ErrorCodes.velsavioRequestFailedMsg,""
            )
        } else if (!responseStr.startsWith("{")) {
            AppLogger.log(
                AppSession.getInstance().core,
                "TcpResponseHelper",
                "onVelsavioResPonse:accessNetworkReq  request failed,response=" + responseStr
            )
            // Catches HTML pages, JSON arrays and JSON with leading whitespace such as " {...}",
            // all of which fail startsWith and give code1012.
            this.callback?.onFailed(
                ErrorCodes.code1012,
                ErrorCodes.velsavioRequestFailedMsg,""
            )
        } else {

            try {
                // The anonymous subclass keeps DataResponse<Any> in its superclass signature so
                // Gson can read the generic type at runtime; with Any, nested objects come back as
                // Gson's own maps and lists.
                val type = object :
                    TypeToken<DataResponse<Any>>() {}.type
                val dataResponse: DataResponse<Any> =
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
                    // Only "200" and "10000" count as success; a reply with code "500", or with no
                    // code at all, lands here with the server's code, message and sysId.
                    this.callback?.onFailed(
                        dataResponse.code,
                        dataResponse.message,
                        dataResponse.sysId,
                    )
                    AppLogger.log(
                        AppSession.getInstance().core,
                        "TcpResponseHelper",
                        "accessNetworkReq:  requeest failed: code=" + dataResponse.code + "==  message=" + dataResponse.message + "，responseStr=" + responseStr
                    )
                } else {
                    Log.d(
                        "TcpResponseHelper",
                        "onVelsavioResPonse: ======= request  ok " + dataResponse.code + "  mesg=" + dataResponse.message + " thread .name=" + Thread.currentThread().name
                    )

                    this.callback?.onSuccess(dataResponse)
                }

            } catch (e: Exception) {
                // Reached by malformed JSON from fromJson and also by any exception thrown from
                // the callback calls above, so either becomes code1012 with the exception's
                // message, which can be null.
                this.callback?.onFailed( ErrorCodes.code1012,e.message,"")
                Log.d(
                    "TcpResponseHelper",
                    "handleRestApiResponse: ==============currentThread.name=" + Thread.currentThread().name
                )
                AppLogger.log(
                    AppSession.getInstance().core,
                    "TcpResponseHelper",
                    "accessNetworkReq: catch exception: cause=" + e.cause + "==  message=" + e.message + ",responseStr=" + responseStr
                )
            }
        }
    }
}
