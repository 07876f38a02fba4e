/*
 * Screens the raw reply in order: blank text gives code1037, and text containing the transport
 * failure marker or not starting with '{' gives code1012. Only the rest is parsed with Gson into
 * DataResponse<PolicyResponse>. Codes "200" and "10000" lead to onSuccess, and any other code
 * leads to onFailed with the server's message and sysId. A local reported flag ties the try block
 * to its catch, so parse errors are reported while callback errors are only logged.
 */
package com.valvimex.velnoria.main.controller

import android.util.Log
import app.format.AppLogger
import app.session.AppSession
import app.util.ErrorCodes
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.PolicyResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.netservice.http.curl.OnVelsavioResPonseListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Handles the velsavio response for a PolicyResponse request and reports it once through the
 * optional callback.
 */
class  GetBasePolicyReqListener(val requestURl: String,
                                         val callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<PolicyResponse>>?) : OnVelsavioResPonseListener {
    override fun onVelsavioResPonse(responseStr: String?, code: Int) {
        Log.d(
            "TcpResponseHelper",
            "onVelsavioResPonse: =======get the base policydata=" + responseStr + " current Thread.name=" + Thread.currentThread().name
        )
        AppLogger.log(
            AppSession.getInstance().core,
            "TcpResponseHelper",
            "getBasePoliyReq: ====requestUrl=" + responseStr
        )
        // For null or whitespace-only text, such as a lone newline, the request is failed with
        // code1037 without touching Gson.
        if (responseStr.isNullOrBlank()) {
            Log.d(
                "TcpResponseHelper",
                "onVelsavioResPonse: =======velsavio return result  null,responseStr=" + responseStr
            )
            AppLogger.log(
                AppSession.getInstance().core,
                "TcpResponseHelper",
                "getBasePoliyReq: ====return result is blank ,request failed,response=" + requestURl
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
                "getBasePoliyReq: ====return result failed,response=" + responseStr
            )
            // Because this marker test precedes the '{' test, a reply containing "Request failed,
            // http status:" is failed with code1012 whatever else it holds.
            this.callback?.onFailed(
                ErrorCodes.code1012,
                ErrorCodes.velsavioRequestFailedMsg,""
            )
        } else if (!responseStr.startsWith("{")) {
            AppLogger.log(
                AppSession.getInstance().core,
                "TcpResponseHelper",
                "onVelsavioResPonse:getBasePoliyReq  request failed,response=" + responseStr
            )
            // Text like "OK", or a reply with leading spaces before '{', fails startsWith and ends
            // here as code1012.
            this.callback?.onFailed(
                ErrorCodes.code1012,
                ErrorCodes.velsavioRequestFailedMsg,""
            )
        } else {

            // Set immediately before each callback call rather than after it. If an onSuccess or
            // onFailed implementation throws, the flag is already true and the catch only logs,
            // whereas a Gson failure leaves it false and yields code1012.
            var reported = false
            try {
                // The anonymous TypeToken subclass preserves the PolicyResponse type argument that
                // Gson would otherwise lose to erasure.
                val type = object :
                    TypeToken<DataResponse<PolicyResponse>>() {}.type
                val dataResponse: DataResponse<PolicyResponse> =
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
                    reported = true
                    // Any code besides "200" and "10000", for instance "403", is passed on as the
                    // server sent it, together with its message and sysId.
                    this.callback?.onFailed(
                        dataResponse.code,
                        dataResponse.message,
                        dataResponse.sysId,
                    )
                    AppLogger.log(
                        AppSession.getInstance().core,
                        "TcpResponseHelper",
                        "getBasePoliyReq:  requeest failed: code=" + dataResponse.code + "==  message=" + dataResponse.message + "，responseStr=" + responseStr
                    )
                } else {
                    Log.d(
                        "TcpResponseHelper",
                        "onVelsavioResPonse: ======= request  ok " + dataResponse.code + "  mesg=" + dataResponse.message + " thread .name=" + Thread.currentThread().name
                    )

                    reported = true
                    // Reached for both "200" and "10000"; the callback receives the entire parsed
                    // DataResponse.
                    this.callback?.onSuccess(dataResponse)
                }

            } catch (e: Exception) {
                // An exception from the callbacks inside the try also lands here, but onFailed is
                // only sent when no callback has been made yet.
                if (!reported) this.callback?.onFailed( ErrorCodes.code1012,e.message,"")
                Log.d(
                    "TcpResponseHelper",
                    "handleRestApiResponse: ==============currentThread.name=" + Thread.currentThread().name
                )
                // The cause and message go to AppLogger along with the raw reply, whether or not
                // onFailed was sent above.
                AppLogger.log(
                    AppSession.getInstance().core,
                    "TcpResponseHelper",
                    "getBasePoliyReq: catch exception: cause=" + e.cause + "==  message=" + e.message + ",responseStr=" + responseStr
                )
            }
        }
    }
}
