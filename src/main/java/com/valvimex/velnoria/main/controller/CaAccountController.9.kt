package com.valvimex.velnoria.main.controller

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import app.format.AppLogger
import app.velsavio.VelsaVioReqParamBean
import app.session.AppSession
import app.storage.AccountRepository
import app.util.DateHelper
import app.util.DeviceInfo
import app.util.DeviceInfo3
import app.util.DeviceNetInfo
import app.util.ErrorCodes
import app.util.UuidUtils
import c9.a0_2
import com.valvimex.velnoria.api.http.beans.request.AgentRequest
import com.valvimex.velnoria.api.http.beans.request.RefreshWifiPwdReq
import com.valvimex.velnoria.api.http.beans.request.ReportLogRequest
import com.valvimex.velnoria.api.http.beans.request.TrustReqStatusBean
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.RefrehPwdResponse
import com.valvimex.velnoria.api.http.beans.response.MibeRixStatusBean
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.config.TcpResponseHelper
import com.valvimex.velnoria.main.helper.UserAgentHelper
import com.valvimex.velnoria.netservice.http.curl.CurlApi
import com.valvimex.velnoria.netservice.http.curl.OnVelsavioResPonseListener
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenvobex.utils.spa
import java.lang.reflect.Type

class CaAccountController private constructor() {
    private val TAG: String
    private val logPath: String
    private var contentType: String

    companion object {
        /**
         * Double-checked locking. The instance is created at most once under the class lock, and
         * later calls return it without locking.
         */
        fun getInstance(): CaAccountController? {
            if (mInstance == null) {
                synchronized(CaAccountController::class.java) {
                    if (mInstance == null) {
                        mInstance = CaAccountController()
                    }
                }
            }
            return mInstance
        }
    }

    /***
     * 单点登录刷新wifi密码接口
     */
    fun refreshAccessWifiPwd(
        requestUrl: String,
        userTicket: String?,
        prefix: String?,
        callback: RequestServiceCallback.HeartBeatOffCallBack<RefrehPwdResponse?>
    ) {

        // Both guards return before any knock or network call. The callback then fires
        // synchronously on the caller's thread, while normal results arrive from the velsavio
        // listener.
        if (TextUtils.isEmpty(requestUrl)) {
            callback.onFailed(
                ErrorCodes.getCode1030a(),
                ErrorCodes.getClickLogOffUrlEmptyMsg(),
                ""
            )
            return
        }
        if (TextUtils.isEmpty(userTicket)) {
            callback.onFailed(
                ErrorCodes.getCode1025(),
                ErrorCodes.getClickLogOffUserTicketEmptyMsg(),
                ""
            )
            return
        }
        val uuid = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        var wifiPwdName = StringBuffer(prefix).append("@").append(uuid).append(".cas").toString()
        val refreshWifiPwdReq = RefreshWifiPwdReq(
            wifiPwdName
        )
        var extendData = ""
        val formatUrl = ServiceConfig.formatConfigUrl(requestUrl)
        val url = StringBuffer().append(formatUrl).append("/CasCenterApi/v4.0/switchChallengeCode")
            .toString()
        // The SPA knock runs only when spaswitchState is 1. Otherwise extendData stays empty and
        // the request goes out without knock data.
        if (ServiceConfig.spaswitchState == 1) {

            TcpResponseHelper.spaKnockByUrl(url)
            // Waits 100 ms between the knock and reading exportedData. The data is read from the
            // shared spa instance right after the knock, so reading it sooner may pick up values
            // that are not yet set.
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().exportedData
        }
        Log.d(TAG, "refreshAccessWifiPwd: =====print the value of extendData=$extendData ")
        val refreshWifiPwdJson = Gson().toJson(refreshWifiPwdReq)
        // userTicket travels only as a request header, not in the JSON body. An empty ticket is
        // rejected above, so the header always has a value.
        val header = mapOf(
            "userTicket" to userTicket,
            "User-Agent" to UserAgentHelper.getUserAgent(),
            "Content-Type" to contentType
        )
        val velsaVioReqParamBean = VelsaVioReqParamBean(
            url,
            "1",
            header,
            refreshWifiPwdJson,
            "1",
            "0",
            3000,
            extendData
        )
        val reqJson = Gson().toJson(velsaVioReqParamBean)
        val velsaVioApi = CurlApi()
        velsaVioApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
            //请求结果返回
            override fun onVelsavioResPonse(data: String?, code: Int) {
                Log.d(
                    TAG,
                    "refreshAccessWifiPwd: ========$data current Thread.name=${Thread.currentThread().name}"
                )
                // The order of checks matters. A blank body is reported first, then the velsavio
                // failure marker text, and only a body starting with "{" is parsed as JSON.
                // Anything else, such as an HTML error page, is a 1012 failure.
                if (data.isNullOrBlank() || data.isNullOrEmpty()) {
                    Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return result  null=$data")
                    AppLogger.log(
                        AppSession.getInstance().getCore(), TAG,
                        " refreshAccessWifiPwd: ====return result is blank ,request failed,responseStr=$data,url=${url}"
                    )
                    callback.onFailed(
                        ErrorCodes.getResponseBlankCode(),
                        ErrorCodes.getResponseBlankMsg(),
                        ""
                    )
                } else if (data.contains("Request failed, http status:")) {
                    Log.d(TAG, "onVelsavioResPonse:refreshAccessWifiPwd  request failed,response=" + data)
                    //请求失败了接口
                    callback.onFailed(
                        ErrorCodes.getCode1012(),
                        ErrorCodes.getVelsavioRequestFailedMsg(),
                        ""
                    )
                } else if (data.startsWith("{")) {
                    try {
                        val response = Gson().fromJson(data, RefrehPwdResponse::class.java)
                        Log.d(
                            "TcpResponseHelper",
                            "onVelsavioResPonse: ===refreshAccessWifiPwd====json2 object =" + response.getCode() + "  mesg=" + response.getRetmsg()
                        )
                        // Only "200" and "10000" count as success, compared case-sensitively. A
                        // JSON body with any other code goes to onFailed with the server's own
                        // code, message and sysId.
                        if (response.getCode().equals("200", false) || response.getCode().equals(
                                "10000",
                                false
                            )
                        ) {
                            Log.d(
                                "TcpResponseHelper",
                                "onVelsavioResPonse: ==refreshAccessWifiPwd===== request  ok " + response.getCode() + "  mesg=" + response.getRetmsg() + " thread .name=" + Thread.currentThread().name
                            )
                            callback.onSuccess(response)
                        } else {
                            Log.d(
                                "TcpResponseHelper",
                                "onVelsavioResPonse: refreshAccessWifiPwd failed!!,thread.name=" + Thread.currentThread().name
                            )
                            callback.onFailed(
                                response.getCode(),
                                response.getRetmsg(),
                                response.getSysId()
                            )
                            AppLogger.log(
                                AppSession.getInstance().getCore(), TAG,
                                "refreshAccessWifiPwd:  requeest failed: code=" + response.getCode() + "==  message=" + response.getRetmsg() + ",resonset=" + data + ",url=${url}"
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        callback.onFailed(
                            ErrorCodes.getCode1029b(),
                            e.message,
                            ""
                        )
                        Log.d(
                            "TcpResponseHelper",
                            "refreshAccessWifiPwd: ==============currentThread.name=" + Thread.currentThread().name
                        )
                        AppLogger.log(
                            AppSession.getInstance().getCore(), TAG,
                            "refreshAccessWifiPwd: catch exception: cause=" + e.cause + "==  message=" + e.message + ",resonset=" + data
                        )
                    }
                } else {
                    AppLogger.log(
                        AppSession.getInstance().getCore(), TAG,
                        "onVelsavioResPonse:refreshAccessWifiPwd  request failed,response=" + data
                    )
                    callback.onFailed(
                        ErrorCodes.getCode1012(),
                        ErrorCodes.getVelsavioRequestFailedMsg(),
                        ""
                    )
                }
            }
        })
        // Sends the request. All results are delivered through the listener set above, so the
        // listener must be registered before this call.
        velsaVioApi.CurlHttpsReq(url, reqJson, extendData, logPath)
    }

    /***
     * 绑定接口，绑定代理Id、传访问来源等
     */
    @SuppressLint("CheckResult")
    fun registerAgentIDs(
        context: Context,
        requestUrl: String,
        devUid: String,
        callback: RequestServiceCallback.RegisterAgentCallBack<DataResponse<Any>>
    ) {
        val hostname = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        var model = Build.MODEL
        model = if (!TextUtils.isEmpty(model)) {
            model
        } else {
            ""
        }
        // reported to the callback when the request cannot be sent
        val baseUrlSet = a0_2.goto__4()

        var agentId = ServiceConfig.agentId
        agentId = if (agentId.isEmpty()) "" else agentId
        // Falls back to "" when no IP address is available, so AgentRequest never gets a null
        // agentIp.
        val agentIp =
            if (DeviceInfo.getIpAddress() != null && !TextUtils.isEmpty(DeviceInfo.getIpAddress())) DeviceInfo.getIpAddress() else ""
        // The short device id is used as hostname and also fills two other fields of the request.
        val oauthBindReq = AgentRequest(
            agentId,
            agentIp,
            DateHelper.toDateString(ServiceConfig.heartBeatOffTime),
            hostname,
            hostname,
            "",
            hostname,
            "Android",
            DeviceInfo3.getCpuBits(),
            "Android " + Build.VERSION.RELEASE,
            DeviceNetInfo.getMacAddress(context),
            model,
            devUid
        )
        // This try covers only building and sending the request. Failures that happen later in the
        // listener are reported through back, not this catch.
        try {
            Log.d(
                TAG,
                "registerAgentIDs: ====erviceConfig.getSpaswitchState()=" + ServiceConfig.spaswitchState
            )
            val formatUrl = ServiceConfig.formatConfigUrl(requestUrl)
            val url = StringBuffer().append(formatUrl).append("/relay/operator/1").toString()
            // Unlike the other requests, this one always knocks and reads exportedData, whatever
            // spaswitchState is. It also waits 120 ms instead of 100 ms before reading.
            TcpResponseHelper.spaKnockByUrl(url)
            SystemClock.sleep(120)
            val extendData = spa.getSpaInstance().exportedData
            Log.d(TAG, "registerAgentIDs: =====print the value of extendData=$extendData ")
            val header = mapOf(
                "User-Agent" to UserAgentHelper.getUserAgent(),
                "Content-Type" to contentType
            )
            val oauthBindReqJson = Gson().toJson(oauthBindReq)
            val velsaVioReqParamBean = VelsaVioReqParamBean(
                url,
                "0",
                header,
                oauthBindReqJson,
                "1",
                "1",
                3000,
                extendData
            )
            val reqJson = Gson().toJson(velsaVioReqParamBean)
            val velsaVioApi = CurlApi()
            velsaVioApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
                //请求结果返回
                override fun onVelsavioResPonse(data: String?, code: Int) {
                    Log.d(
                        TAG,
                        "onVelsavioResPonse: ====registerAgentIDs ," + "responseStr=" + data + "  ==thread.name=" + Thread.currentThread().name
                    )
                    // Adapts the three-argument failure callback to the two-argument one.
                    // errorCode and sysId are dropped, and every failure reaches the caller with
                    // baseUrlSet as its first argument, whether it is a server code, a blank
                    // response or a parse error.
                    val back = object : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>> {
                        override fun onSuccess(response: DataResponse<Any>) {
                            callback.onSuccess(response)
                        }

                        override fun onFailed(errorCode: String?, errorMsg: String?, sysId: String?) {
                            callback.onFailed(baseUrlSet, errorMsg)
                        }
                    }
                    Log.d(
                        "TcpResponseHelper",
                        "onVelsavioResPonse: =======get the base policydata=" + data + " current Thread.name=" + Thread.currentThread().name
                    )
                    AppLogger.log(
                        AppSession.getInstance().getCore(), "TcpResponseHelper",
                        "registerAgentId: ====requestUrl=" + data
                    )
                    if (data.isNullOrBlank()) {
                        Log.d(
                            "TcpResponseHelper",
                            "onVelsavioResPonse: =======velsavio return result  null,responseStr=" + data
                        )
                        AppLogger.log(
                            AppSession.getInstance().getCore(), "TcpResponseHelper",
                            "registerAgentId: ====return result is blank ,request failed,response=" + url
                        )
                        back.onFailed(
                            ErrorCodes.getResponseBlankCode(),
                            ErrorCodes.getResponseBlankMsg(),
                            ""
                        )
                    } else if (data.contains("Request failed, http status:")) {
                        Log.d(
                            "TcpResponseHelper",
                            "onVelsavioResPonse: =======velsavio return request failed,responseStr=" + data
                        )
                        AppLogger.log(
                            AppSession.getInstance().getCore(), "TcpResponseHelper",
                            "registerAgentId: ====return result failed,response=" + data
                        )
                        back.onFailed(
                            ErrorCodes.getCode1012(),
                            ErrorCodes.getVelsavioRequestFailedMsg(),
                            ""
                        )
                    } else if (!data.startsWith("{")) {
                        AppLogger.log(
                            AppSession.getInstance().getCore(), "TcpResponseHelper",
                            "onVelsavioResPonse:registerAgentId  request failed,response=" + data
                        )
                        back.onFailed(
                            ErrorCodes.getCode1012(),
                            ErrorCodes.getVelsavioRequestFailedMsg(),
                            ""
                        )
                    } else {
                        try {
                            val type: Type = object : TypeToken<DataResponse<Any>>() {}.type
                            val response = Gson().fromJson<DataResponse<Any>>(data, type)
                            Log.d(
                                "TcpResponseHelper",
                                "onVelsavioResPonse: =======json2 object =" + response.getCode() + "  mesg=" + response.getMessage()
                            )
                            // Same success rule as the wifi request: any code other than "200" or
                            // "10000" is a failure. Here the server code is then replaced by
                            // baseUrlSet through back.
                            if (!response.getCode().equals("200") && !response.getCode().equals("10000")) {
                                Log.d(
                                    "TcpResponseHelper",
                                    "onVelsavioResPonse: get base policy failed!!,thread.name=" + Thread.currentThread().name
                                )
                                back.onFailed(response.getCode(), response.getMessage(), response.getSysId())
                                AppLogger.log(
                                    AppSession.getInstance().getCore(), "TcpResponseHelper",
                                    "registerAgentId:  requeest failed: code=" + response.getCode() + "==  message=" + response.getMessage() + "\uff0cresponseStr=" + data
                                )
                            } else {
                                Log.d(
                                    "TcpResponseHelper",
                                    "onVelsavioResPonse: ======= request  ok " + response.getCode() + "  mesg=" + response.getMessage() + " thread .name=" + Thread.currentThread().name
                                )
                                back.onSuccess(response)
                            }
                        } catch (e1: java.lang.Exception) {
                            // A parse failure passes the literal "errorCode" as the code, but back
                            // discards it anyway.
                            back.onFailed("errorCode", e1.message, "")
                            Log.d(
                                "TcpResponseHelper",
                                "handleRestApiResponse: ==============currentThread.name=" + Thread.currentThread().name
                            )
                            AppLogger.log(
                                AppSession.getInstance().getCore(), "TcpResponseHelper",
                                "registerAgentId: catch exception: cause=" + e1.cause + "==  message=" + e1.message + ",responseStr=" + data
                            )
                        }
                    }
                }
            })
            velsaVioApi.CurlHttpsReq(url, reqJson, extendData, logPath)
        } catch (e: java.lang.Exception) {
            // Exceptions from URL formatting, the knock, serialization or CurlHttpsReq end up
            // here, reported with baseUrlSet and the exception message.
            callback.onFailed(baseUrlSet, e.message)
        }
    }

    /***
     * 根据ID删除账号
     */
    fun removeAccount(vararg ids: Long) {
        // Deletes every id passed in a single DAO call on the calling thread.
        AccountRepository.getDatabase().getDao(Account::class.java)
            .delete(*ids)
    }

    /***
     * 授权、审计上报日志接口实现
     */
    @SuppressLint("CheckResult")
    fun reportLog(
        requestUrl: String,
        policyId: String,
        request: ReportLogRequest?,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>
    ) {
        // All three precondition failures report the same code pair, 1022 and 1021, so the caller
        // cannot tell which input was missing.
        if (TextUtils.isEmpty(requestUrl)) {
            callback.onFailed(
                ErrorCodes.getCode1022(),
                ErrorCodes.getCode1021(),
                ""
            )
            return
        }
        if (TextUtils.isEmpty(ServiceConfig.agentId)) {
            callback.onFailed(
                ErrorCodes.getCode1022(),
                ErrorCodes.getCode1021(),
                ""
            )
            return
        }

        if (request == null) {
            callback.onFailed(
                ErrorCodes.getCode1022(),
                ErrorCodes.getCode1021(),
                ""
            )
            return
        }
        // requestUrl is used as given, not passed through formatConfigUrl as in the other methods.
        // policyId is appended to the path unencoded.
        val url = StringBuffer().append(requestUrl).append("/relay/info/report/$policyId")
            .toString()
        var extendData = ""
        if (ServiceConfig.spaswitchState == 1) {

            TcpResponseHelper.spaKnockByUrl(url)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().exportedData
        }
        Log.d(TAG, "reportLog: =====print the value of extendData=$extendData ")
        val reportLogJson = Gson().toJson(request)
        val header = mapOf("User-Agent" to UserAgentHelper.getUserAgent(), "Content-Type" to contentType)
        val velsaVioReqParamBean =
            VelsaVioReqParamBean(url, "1", header, reportLogJson, "1", "1", 3000, extendData)
        val reqJson = Gson().toJson(velsaVioReqParamBean)
        val velsaVioApi = CurlApi()
        velsaVioApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
            override fun onVelsavioResPonse(data: String?, code: Int) {
                // Response classification is delegated to TcpResponseHelper.handleRestApiResponse,
                // which receives the url and the caller's callback directly.
                TcpResponseHelper.handleRestApiResponse(data, url, callback)
            }
        })
        velsaVioApi.CurlHttpsReq(url, reqJson, extendData, logPath)

    }

    fun reqApplyMibeRixRecord(
        requestUrl: String,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<MibeRixStatusBean>>
    ) {
        // A blank URL, including whitespace only, fails with 1038 before the device id is read.
        if (requestUrl.isBlank()) {
            callback.onFailed(
                ErrorCodes.getCode1038(),
                ErrorCodes.getMibeRixUrlNullMsg(),
                ""
            )
            return
        }
        val mDeviceUuid = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        val agentId = ServiceConfig.agentId
        // The agent id is checked after the device id is computed but before any network work. A
        // blank agent id fails with 1039.
        if (agentId.isNullOrBlank()) {
            callback.onFailed(
                ErrorCodes.getCode1039(),
                ErrorCodes.getTrustAgentIdNullMsg(),
                ""
            )
            return
        }
        val reqBean = TrustReqStatusBean(
            mDeviceUuid, agentId
        )

        val formatUrl = ServiceConfig.formatConfigUrl(requestUrl)
        val url = StringBuffer().append(formatUrl)
            .append("/accessApply/getApplyRecordStatus").toString()
        var extendData = ""
        if (ServiceConfig.spaswitchState == 1) {

            TcpResponseHelper.spaKnockByUrl(url)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().exportedData
        }
        Log.d(TAG, "refreshAccessWifiPwd: =====print the value of extendData=$extendData ")
        val reqBeanJson = Gson().toJson(reqBean)
        val header = mapOf(
            "User-Agent" to UserAgentHelper.getUserAgent(),
            "Content-Type" to contentType
        )
        // Same request shape as the wifi password call: JSON body from TrustReqStatusBean, the
        // shared headers and the optional SPA extendData.
        val velsaVioReqParamBean =
            VelsaVioReqParamBean(url, "1", header, reqBeanJson, "1", "0", 3000, extendData)
        val reqJson = Gson().toJson(velsaVioReqParamBean)
        val velsaVioApi = CurlApi()
        velsaVioApi.setOnVelsavioResponseListener(
            object : OnVelsavioResPonseListener {
                override fun onVelsavioResPonse(data: String?, code: Int) {
                    // The result is routed through the shared handler, so success and failure
                    // rules come from TcpResponseHelper, not from this class.
                    TcpResponseHelper.handleRestApiResponse(data, url, callback)
                }
            }
        )
        velsaVioApi.CurlHttpsReq(url, reqJson, extendData, logPath)
    }


}
