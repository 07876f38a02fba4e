/*
 * Turns raw text responses from REST calls into typed results delivered through a callback. It
 * also re-registers the agent id and then knocks on the request's host. handleRestApiResponse runs
 * its checks in a fixed order: blank text, a transport-failure marker, non-JSON text, then the
 * business code. Only the last step parses JSON with Gson. registerAgentIdAgain asks
 * CaConfigController for a register id, and spaKnockByUrl runs only when that request succeeds.
 */
package com.valvimex.velnoria.main.config

import android.text.TextUtils
import android.util.Log
import app.format.AppLogger
import log.RequestLogger
import app.session.AppSession
import app.util.DeviceInfo2
import app.util.ErrorCodes
import app.util.UuidUtils
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.callback.OnConfigInitCallback
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.controller.CaConfigController
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.net.URL

/**
 * All request handling is in the companion object, so callers never need an instance.
 */
class TcpResponseHelper<T> {
    var t: T? = null

    companion object {
        const val TAG = "TcpResponseHelper"

        /**
         * The function is inline with a reified T, so the TypeToken built below captures the
         * caller's real type. Calling handleRestApiResponse<Foo> parses into DataResponse<Foo>
         * rather than into a type Gson cannot resolve.
         */
        inline fun<reified T> handleRestApiResponse(reqUrl: String, responseStr: String?,
                            methodName:String,failCode:String?, callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<T>>) {
            Log.d(
                TAG,
                "onVelsavioResPonse: =======get the base policydata=" + responseStr + " current Thread.name=" + Thread.currentThread().name
            )

            AppLogger.i(
                AppSession.getInstance().getLogPath(),
                "$TAG",
                "$methodName: ====requestUrl=$responseStr")

            // Null, empty and whitespace-only bodies all fail with code1037. The request URL is
            // logged here because the body has nothing to show.
            if (responseStr.isNullOrBlank()) {
                Log.d(TAG, "onVelsavioResPonse: =======velsavio return result  null,responseStr=$responseStr")


                AppLogger.i(
                    AppSession.getInstance().getLogPath(),
                    "$TAG",
                    "$methodName: ====return result is blank ,request failed,response=$reqUrl")

                callback.onFailed(ErrorCodes.code1037, ErrorCodes.velsavioResponseCodeEmptyMsg2,"")
                return
            }

            // Any body containing this text counts as a transport failure and is reported as
            // code1012, even if it would parse as JSON.
            if (responseStr.contains("Request failed, http status:")) {
                Log.d(TAG, "onVelsavioResPonse: =======velsavio return request failed,responseStr=$responseStr")


                AppLogger.i(
                    AppSession.getInstance().getLogPath(),
                    "$TAG",
                    "$methodName: ====return result failed,response=$responseStr"
                )

                callback.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg,"")
                return
            }
            // Only text whose first character is "{" gets parsed. A JSON array, an HTML page or "
            // {...}" with leading whitespace all fail here with code1012.
            if (!responseStr.startsWith("{")) {

                AppLogger.i(
                    AppSession.getInstance().getLogPath(),
                    "$TAG",
                    "onVelsavioResPonse:$methodName  request failed,response=$responseStr"
                )
                callback.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg,"")
                return
            } else {
                try {
                    val jsonObjectType =
                        object : TypeToken<DataResponse<T>?>() {}.type
                    val responseBodyData =
                        Gson().fromJson<DataResponse<T>>(responseStr, jsonObjectType)
                    Log.d(
                        TAG,
                        "onVelsavioResPonse: =======json2 object =" + responseBodyData.code
                                + "  mesg=" + responseBodyData.message
                    )
                    // The codes "200" and "10000" both count as success. Any other code, for
                    // example "500", is passed to onFailed along with the server's message and
                    // sysId.
                    if (!responseBodyData.code.equals("200")
                        && !responseBodyData.code.equals("10000")
                    ) {
                        Log.d(
                            TAG,
                            "onVelsavioResPonse: get base policy failed!!" + ",thread.name=" + Thread.currentThread().name
                        )

                        // The callback runs before the failure is logged. If the callback throws,
                        // the exception lands in the catch below and onFailed is called a second
                        // time.
                        callback.onFailed(
                            responseBodyData.code,
                            responseBodyData.message,
                            responseBodyData.sysId
                        )

                        AppLogger.i(
                            AppSession.getInstance().getLogPath(),
                            "$TAG",
                            "$methodName:  requeest failed: code=${responseBodyData.code}==  message=${responseBodyData.message}，responseStr=$responseStr"
                        )
                    } else {
                        Log.d(
                            TAG,
                            "onVelsavioResPonse: ======= request  ok " + responseBodyData.code + "  mesg=" + responseBodyData.message + " thread .name=" + Thread.currentThread().name
                        )
                        callback.onSuccess(responseBodyData)

                    }
                } catch (e: Exception) {
                    // This catch covers Gson parse errors and also exceptions thrown by the
                    // callback's own onSuccess. Both are reported with the caller's failCode and
                    // the exception message.
                    callback.onFailed(failCode, e.message,"")
                    Log.d(TAG, "handleRestApiResponse: ==============currentThread.name=" +  Thread.currentThread().name )

                    AppLogger.i(
                        AppSession.getInstance().getLogPath(),
                        "$TAG",
                        "$methodName: catch exception: cause=${e.cause}==  message=${e.message},responseStr=$responseStr"
                    )
                }

            }
        }

        fun registerAgentIdAgain(reqUrl: String) {

            val buffer = StringBuffer()
            if (AppSp.getCurrentAccount() == null) {
                buffer.append("@").append(
                    UuidUtils.toShortId(
                        UuidUtils.getDeviceUuid()
                    )
                )
            } else {
                val userName =
                    AppSp.getCurrentAccount()?.userName
                if (!TextUtils.isEmpty(userName)) {
                    buffer.append(userName).append("@")
                        .append(UuidUtils.toShortId(UuidUtils.getDeviceUuid()))
                } else {
                    buffer.append("@")
                        .append(UuidUtils.toShortId(UuidUtils.getDeviceUuid()))
                }
            }
            var model = DeviceInfo2.getModel()
            // The register URL comes from ServiceConfig's third-party init URL after
            // formatConfigUrl.
            val finalUrl= ServiceConfig.formatConfigUrl(ServiceConfig.thirdInitServerUrl)
            CaConfigController.getInstance().getRegisterId(
                AppSession.getInstance().getContext(),
                finalUrl,
                buffer.toString(),
                model,
                0,
                object :OnConfigInitCallback{
                    override fun onExecuting() {

                    }

                    // A successful registration is followed by a knock on the URL passed in. A
                    // failure is only logged, with no retry and no knock.
                    override fun onSuccess() {
                        Log.d(
                            TAG,
                            "onSuccess: ========注册agentId成功了====="
                        )

                        spaKnockByUrl(reqUrl)
                    }

                    override fun onFailed(e: Throwable?) {
                        Log.d(
                            TAG,
                            "onFailed: ========注册agentId失败了====="
                        )
                    }

                }
            )
        }

        /**
         * Sends four knocks to the host and port of reqUrl through RequestLogger.knock.
         */
        fun spaKnockByUrl(reqUrl: String) {
            Log.d(
                TAG,
                "getVpnNodes: =======start spa= curerntThread=" + Thread.currentThread().name
            )
            // An empty URL is logged and skipped, so no knock is sent.
            if (TextUtils.isEmpty(reqUrl)) {
                AppLogger.i(
                    AppSession.getInstance().getLogPath(),
                    "$TAG",
                    "spa knock find request url is null and blocked"
                )
                return
            } else {
                // A malformed reqUrl makes the URL constructor throw, and this method does not
                // catch it.
                val url = URL(reqUrl)
                // The range 0..3 is inclusive, so there are 4 iterations. url.port is -1 when the
                // URL has no explicit port, and that -1 is passed to knock unchanged.
                for (i in 0..3) {
                    val host = url.host
                    RequestLogger.knock(reqUrl,host,url.port)
                }
            }
        }
    }
}
