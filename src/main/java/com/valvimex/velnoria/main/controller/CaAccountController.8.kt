package com.valvimex.velnoria.main.controller

import android.annotation.SuppressLint
import android.os.Build
import android.os.SystemClock
import android.util.Log
import app.http2.CertificateBean
import app.velsavio.VelsaVioReqParamBean
import app.format.AppLogger
import app.session.AppSession
import app.util.ClientInfo
import app.util.ErrorCodes
import app.util.UuidUtils
import com.valvimex.velnoria.api.CaServiceInterfaceApi
import com.valvimex.velnoria.api.http.beans.request.SessionReq
import com.valvimex.velnoria.api.http.beans.request.VPNodeReq
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.VPNSessionRes
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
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
import t6.while__2
import w8.continue__2

/**
 * Only one instance is created; the constructor is private and the companion getter is the sole
 * way to obtain it.
 */
class CaAccountController private constructor() {
    internal val TAG = "CaAccountController"
    private val logPath = ""
    private var contentType = "text/plain;"

    /**
     * The second null check inside the lock keeps two threads that both saw null from each
     * creating an instance. Once the getter has run, it never returns null.
     */
    companion object {
        private var mInstance: CaAccountController? = null
        val instance: CaAccountController?
            get() {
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

    /**
     * On API 14 (ICE_CREAM_SANDWICH) and above, requests declare a JSON body with UTF-8. Below
     * that, the "text/plain;" default stays.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            contentType = "application/json;charset=UTF-8"
        }
    }

    /**
     * Fetches a user ticket with the account's jwtToken and its p12 client certificate. On success
     * the ticket is written to account.userTicket, which getVpnNodes and getVpnSessionReq later
     * read.
     */
    @SuppressLint("CheckResult")//just used  for request get user ticket
    fun getUserTicket(
        account: Account,
        callback: RequestServiceCallback?,
        isSyncAccount: Boolean
    ) {
        val portalServer = ServiceConfig.portalService
        val requestUrl = StringBuffer().append(portalServer)
            .append("/portal/jwt/userTicket").toString()
        var extendData = ""
        // When SPA is on, the knock is sent for the same URL as the request. The 100 ms pause sits
        // between the knock and reading the exported data, so extendData is taken after the knock,
        // and it goes both into the request bean and into CurlHttpsReq.
        if (ServiceConfig.spaswitchState == 1) {
            TcpResponseHelper.spaKnockByUrl(requestUrl)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().getExportedData()
        }
        Log.d(
            TAG,
            "getUserTicket: =====print the value of extendData=$extendData "
        )
        // LinkedHashMap keeps the headers in insertion order when the bean is serialized.
        val headers1: MutableMap<String, String> = LinkedHashMap()
        headers1["User-Agent"] = UserAgentHelper.getUserAgent()
        headers1["Content-Type"] = contentType
        headers1["jwtToken"] = account.jwtToken
        // The two root CAs come from ServiceConfig, while the client certificate and its password
        // come from the account. The VPN calls below use the ssl* client certificate and key
        // instead.
        val certBean = CertificateBean(
            encrptCertificate(ServiceConfig.rootCa),
            encrptCertificate(ServiceConfig.secondaryCa),
            encrptCertificate(account.p12Cert),
            encrptCertificate(account.p12Pwd)
        )
        val ct = "1"
        val curlReqParamBean = VelsaVioReqParamBean(
            requestUrl,
            "1",
            headers1,
            "",
            ct,
            "0",
            500,
            extendData,
            certBean,
            "1"
        )
        val jsonRequest = Gson().toJson(curlReqParamBean)
        //call velsaVio to request
        val curlApi = CurlApi()
        try {
            curlApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
                override fun onVelsavioResPonse(responseStr: String?, responseCode: Int) {
                    Log.d(
                        TAG,
                        "onVelsavioResPonse: ====getUserTicket value ,responseStr.length=" + (responseStr?.length ?: 0) + ",thread.name=" + Thread.currentThread().name
                    )
                    val ResponseCallBack = object : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>> {
                        override fun onSuccess(response: DataResponse<Any>) {
                            Log.d(
                                TAG,
                                "getUserTicket: onSuccess, isSyncAccount=$isSyncAccount,requestUrl=$requestUrl"
                            )
                            // A response with null data leaves userTicket null, and getVpnNodes
                            // then stops with code1005.
                            account.userTicket = response.data?.toString()
                        }

                        override fun onFailed(code: String?, msg: String?, sysId: String?) {
                            Log.d(
                                TAG,
                                "getUserTicket: onFailed, code=$code,msg=$msg,responseStr=$responseStr"
                            )
                            callback?.onFailed(code, msg)
                        }
                    }
                    Log.d(
                        "TcpResponseHelper",
                        "onVelsavioResPonse: =======get the base policydata length=" + (responseStr?.length ?: 0) + " current Thread.name=" + Thread.currentThread().name
                    )
                    AppLogger.log(
                        AppSession.getInstance()!!.core, "TcpResponseHelper",
                        "getUserTicket: ====requestUrl=" + requestUrl
                    )
                    // Responses are sorted in this order. Null or blank gives code1037. Text
                    // containing the velsavio "Request failed, http status:" marker gives code1012.
                    // Anything not starting with "{" also gives code1012. Only what remains is
                    // parsed as JSON.
                    if (responseStr.isNullOrBlank()) {
                        Log.d(
                            "TcpResponseHelper",
                            "onVelsavioResPonse: =======velsavio return result  null,responseStr=" + responseStr
                        )
                        AppLogger.log(
                            AppSession.getInstance()!!.core, "TcpResponseHelper",
                            "getUserTicket: ====return result is blank ,request failed,response=$requestUrl"
                        )
                        ResponseCallBack.onFailed(
                            ErrorCodes.code1037,
                            ErrorCodes.velsavioResponseCodeEmptyMsg2,
                            ""
                        )
                    } else if (responseStr.contains("Request failed, http status:")) {
                        Log.d(
                            "TcpResponseHelper",
                            "onVelsavioResPonse: =======velsavio return request failed,responseStr=" + responseStr
                        )
                        AppLogger.log(
                            AppSession.getInstance()!!.core,
                            "TcpResponseHelper",
                            "getUserTicket: ====return result failed,response=$responseStr"
                        )

                        ResponseCallBack.onFailed(
                            ErrorCodes.code1012,
                            ErrorCodes.velsavioRequestFailedMsg,
                            ""
                        )


                    } else {
                        if (!responseStr.startsWith("{")) {
                            AppLogger.log(
                                AppSession.getInstance()!!.core, "TcpResponseHelper",
                                "onVelsavioResPonse:getUserTicket  request failed,response=" + responseStr
                            )
                            ResponseCallBack.onFailed(
                                ErrorCodes.code1012,
                                ErrorCodes.velsavioRequestFailedMsg,
                                ""
                            )
                        } else
                            try {
                                // The TypeToken keeps the generic DataResponse<Any> type, which
                                // Gson needs because the class literal alone loses it.
                                val type: Type = object : TypeToken<DataResponse<Any>>() {}.type
                                val response2 = Gson().fromJson<DataResponse<Any>>(
                                    responseStr,
                                    type
                                )
                                Log.d(
                                    "TcpResponseHelper",
                                    "onVelsavioResPonse: =======json2 object =" + response2.code + "  mesg=" + response2.message
                                )
                                // Only "200" and "10000" count as success. Any other code is
                                // passed on with the server's message and sysId.
                                if (!response2.code.equals("200") && !response2.code.equals("10000")) {
                                    Log.d(
                                        "TcpResponseHelper",
                                        "onVelsavioResPonse: get base policy failed!!,thread.name=" + Thread.currentThread().name
                                    )
                                    ResponseCallBack.onFailed(
                                        response2.code,
                                        response2.message,
                                        response2.sysId
                                    )
                                    AppLogger.log(
                                        AppSession.getInstance()!!.core, "TcpResponseHelper",
                                        "getUserTicket:  requeest failed: code=" + response2.code + "==  message=" + response2.message + "，responseStr=" + responseStr
                                    )
                                } else {
                                    Log.d(
                                        "TcpResponseHelper",
                                        "onVelsavioResPonse: ======= request  ok " + response2.code + "  mesg=" + response2.message + " thread .name=" + Thread.currentThread().name
                                    )
                                    ResponseCallBack.onSuccess(response2)
                                }
                            } catch (e: Exception) {
                                ResponseCallBack.onFailed("errorCode", e.message, "")
                                Log.d(
                                    "TcpResponseHelper",
                                    "handleRestApiResponse: ==============currentThread.name=" + Thread.currentThread().name
                                )
                                AppLogger.log(
                                    AppSession.getInstance()!!.core, "TcpResponseHelper",
                                    "getUserTicket: catch exception: cause=" + e.cause + "==  message=" + e.message + ",responseStr.length=" + responseStr.length
                                )
                            }
                    }
                }
            })
        } catch (e: Exception) {
            AppLogger.log(
                AppSession.getInstance()!!.core, TAG, "getUserTicket: ======接口捕获异常，msg=" + e.message + "   cause=" + e.cause + ",requestUrl=" + requestUrl
            )
            callback?.onFailed(RequestServiceCallback.ERROR_NET_ERROR)
        }
        curlApi.CurlHttpsReq(requestUrl, jsonRequest, extendData, logPath)
    }

    @SuppressLint("CheckResult")
    fun getVpnNodes(
        url: String,
        account: Account?,
        back: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<VpnNodesRes>>?
    ) {
        // An empty url fails with code1006 before any network work is started.
        if (url.isEmpty()) {
            back?.onFailed(ErrorCodes.code1006, ErrorCodes.sdpUrlNullMsg2, "")
            return
        }
        val userTicket = account?.userTicket
        // This also covers a null account, because account?.userTicket is then null. Past this
        // check, account and its ticket are both non-null, which the account!! further down relies
        // on.
        if (userTicket.isNullOrBlank()) {
            back?.onFailed(ErrorCodes.code1005.toString(), "获取登录userTicket为空，请检查", "")
            return
        }

        val appCode = UuidUtils.getDeviceId(UuidUtils.getContext())
        // With SPA on, the url argument is not used. The address is built from
        // ServiceConfig.raService plus "/vpnapi/nodes", and the request goes through velsavio. With
        // SPA off, the url argument goes to CaServiceInterfaceApi.
        if (ServiceConfig.spaswitchState == 1) {
            val url_nodes = StringBuffer(ServiceConfig.raService)
                .append("/vpnapi/nodes").toString()
            var extendData = ""
            if (ServiceConfig.spaswitchState == 1) {
                TcpResponseHelper.spaKnockByUrl(url_nodes)
                SystemClock.sleep(100)
                extendData = spa.getSpaInstance().getExportedData()
            }
            Log.d(
                TAG,
                "getVpnNodes: =====print the value of extendData=$extendData "
            )
            val headers: MutableMap<String, String?> = LinkedHashMap()
            headers["userTicket"] = account?.userTicket
            headers["User-Agent"] = UserAgentHelper.getUserAgent()
            headers["Content-Type"] = contentType

            // The device id fills both the data and phoneType fields, and version is sent empty.
            val data: String = appCode
            val version = ""
            val phoneType = appCode
            val nodeToken = ClientInfo.token()
            val reqBean = VPNodeReq(data, version, phoneType, nodeToken)
            //request param
            val json = Gson().toJson(reqBean)
            val rootCa = encrptCertificate(ServiceConfig.sslRootCa)
            val secondaryCa = encrptCertificate(ServiceConfig.sslSecRootCa)
            val clientCa = encrptCertificate(ServiceConfig.sslClientCa)
            val clientKey = encrptCertificate(ServiceConfig.sslClientKEY)
            val certBean = CertificateBean(rootCa, secondaryCa, clientCa, clientKey)
            val ct = "1"
            val curlReqParamBean = VelsaVioReqParamBean(
                url_nodes,
                "1",
                headers,
                json,
                ct, "0", 500, extendData, certBean
            )
            val jsonRequest = Gson().toJson(curlReqParamBean)
            // the request json carries the user ticket and client key material, so only its size is logged
            Log.d(
                TAG,
                "getVpnNode: ===构造的json为：\n length=${jsonRequest.length}"
            )
            //call velsaVio to request
            val curlApi = CurlApi()
            curlApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
                override fun onVelsavioResPonse(responseStr: String?, responseCode: Int) {
                    Log.d(
                        TAG,
                        "onVelsavioResPonse: ====getVpnNodes value ,responseStr=$responseStr,requestUrl=$url_nodes"
                    )
                    // A null, blank or non-JSON body is reported as code1012 before any parsing is
                    // tried.
                    if (responseStr.isNullOrBlank() || !responseStr.startsWith("{")) {
                        back?.onFailed(
                            ErrorCodes.code1012,
                            ErrorCodes.velsavioRequestFailedMsg,
                            ""
                        )
                        return
                    }
                    try {
                        // Success again means code "200" or "10000". Other codes pass on the
                        // server's code, message and sysId.
                        val type: Type = object : TypeToken<DataResponse<VpnNodesRes>>() {}.type
                        val response: DataResponse<VpnNodesRes> = Gson().fromJson(responseStr, type)
                        if (response.code == "200" || response.code == "10000") {
                            back?.onSuccess(response)
                        } else {
                            back?.onFailed(response.code, response.message, response.sysId)
                        }
                    } catch (e: Exception) {
                        back?.onFailed("errorCode", e.message, "")
                    }
                }
            })
            // The listener is already set, so the callback can fire once this request completes.
            // The return keeps the non-SPA branch from running as well.
            curlApi.CurlHttpsReq(url_nodes, jsonRequest, extendData, logPath)
            return

        } else {
            // The device id is sent as both the host-id field and the phone-type field.
            val hostId_data = appCode
            val phoneTpe = appCode
            CaServiceInterfaceApi.getInstance().getVpnNodes(
                url, arrayOf(
                    ServiceConfig.sslRootCa, ServiceConfig.sslSecRootCa
                ), ServiceConfig.sslClientCa, ServiceConfig.sslClientKEY,
                account!!.userTicket, VPNodeReq(
                    hostId_data,
                    "",
                    phoneTpe,
                    ClientInfo.token()
                )
            )
                .o3(while__2.protected__4())
                .W4(continue__2.do__4()).S4({ response: DataResponse<VpnNodesRes> ->
                    when (response.code) {
                        // The codes are compared as strings, because response.code is matched
                        // against ErrorCodes values converted with toString.
                        ErrorCodes.code200.toString(),
                        ErrorCodes.code10000.toString() -> {
                            Log.d(
                                TAG,
                                "getVpnNodes: 接口data response =" + response
                            )
                            back?.onSuccess(response)
                        }
                        // Codes 1005 and 1008 reach back the same way as the else branch: the code
                        // and message are passed on, with an empty sysId.
                        ErrorCodes.code1005.toString(),
                        ErrorCodes.code1008.toString()
                        -> {
                            if (back!=null){
                                back.onFailed(
                                    response.code.toString(),
                                    response.message,
                                    ""
                                )
                            }
                        }
                        else -> {
                            Log.d(
                                TAG,
                                "getVpnNodes: 接口请求异常"
                            )
                            if (back != null) {
                                back.onFailed(
                                    response.code.toString(),
                                    response.message,
                                    ""
                                )
                            }

                        }
                    }
                }) { throwable: Throwable -> // 请求失败的处理
                    Log.d(
                        TAG,
                        "getVpnNodes:错误=$throwable"
                    )
                }
        }
    }

    /**
     * Opens a VPN session for connectId and sessionId under the current user ticket. The callback
     * is non-null, so every handled result is reported directly.
     */
    @SuppressLint("CheckResult")
    fun getVpnSessionReq(
        url: String,
        connectId: String,
        sessionId: String,
        account: Account,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<VPNSessionRes>>
    ) {
        // An empty url returns before the device id is read or any request is built.
        if (url.isEmpty()) {
            return
        }

        val appCode = UuidUtils.getDeviceId(UuidUtils.getContext())

        // With SPA on, the address is ServiceConfig.raService plus "/vpnapi/session", and the url
        // argument is ignored. With SPA off, url is passed to CaServiceInterfaceApi.
        if (ServiceConfig.spaswitchState == 1) {
            val url_session = StringBuffer(ServiceConfig.raService)
                .append("/vpnapi/session").toString()
            var extendData = ""
            if (ServiceConfig.spaswitchState == 1) {
                TcpResponseHelper.spaKnockByUrl(url_session)
                SystemClock.sleep(100)
                extendData = spa.getSpaInstance().getExportedData()
            }
            Log.d(
                TAG,
                "getVpnSessionReq: =====print the value of extendData=$extendData "
            )

            val headers2: MutableMap<String, String?> = LinkedHashMap()
            // The user ticket comes from account as it is now, normally set earlier by
            // getUserTicket.
            headers2["userTicket"] = account.userTicket
            headers2["User-Agent"] = UserAgentHelper.getUserAgent()
            headers2["Content-Type"] = contentType

            val appCode1 = appCode
            // The first field joins the user name and the device id with "@". For example, user
            // name "u1" and device id "d1" give "u1@d1". The non-SPA branch builds the same value.
            val reqBean1 = SessionReq(
                account.userName + "@" + appCode1,
                connectId,
                sessionId
            )

            //request param
            val json1 = Gson().toJson(reqBean1)
            val rootCa = encrptCertificate(
                ServiceConfig.sslRootCa
            )
            val secondaryCa = encrptCertificate(
                ServiceConfig.sslSecRootCa
            )
            val clientCa = encrptCertificate(
                ServiceConfig.sslClientCa
            )
            val clientKey = encrptCertificate(
                ServiceConfig.sslClientKEY
            )
            val certBean = CertificateBean(rootCa, secondaryCa, clientCa, clientKey)
            val ct = "1"
            val curlReqParamBean = VelsaVioReqParamBean(url_session,
                "1",
                headers2,
                json1,
                ct, "0", 500, extendData, certBean)

            val jsonRequest = Gson().toJson(curlReqParamBean)
            // the request json carries the user ticket and client key material, so only its size is logged
            Log.d(
                TAG,
                "getVpnSessionReqByVelsaVio: ===构造的json为：\n length=${jsonRequest.length}"
            )
            //call velsaVio to request
            val curlApi = CurlApi()
            curlApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
                override fun onVelsavioResPonse(responseStr: String?, responseCode: Int) {
                    Log.d(
                        TAG,
                        "onVelsavioResPonse: ====getVpnSessionReq value ,responseStr=$responseStr,requestUrl=$url_session"
                    )
                    // This is the same guard as in getVpnNodes: null, blank or non-JSON bodies
                    // become code1012.
                    if (responseStr.isNullOrBlank() || !responseStr.startsWith("{")) {
                        callback.onFailed(
                            ErrorCodes.code1012,
                            ErrorCodes.velsavioRequestFailedMsg,
                            ""
                        )
                        return
                    }
                    try {
                        val type: Type = object : TypeToken<DataResponse<VPNSessionRes>>() {}.type
                        val response: DataResponse<VPNSessionRes> = Gson().fromJson(responseStr, type)
                        if (response.code == "200" || response.code == "10000") {
                            callback.onSuccess(response)
                        } else {
                            callback.onFailed(response.code, response.message, response.sysId)
                        }
                    } catch (e: Exception) {
                        callback.onFailed("errorCode", e.message, "")
                    }
                }
            })
            // Unlike getVpnNodes, there is no return here. The else branch below covers the
            // SPA-off case instead.
            curlApi.CurlHttpsReq(url_session, jsonRequest, extendData, logPath)
        }
        else {
            val appCode1 = appCode
            CaServiceInterfaceApi.getInstance().getVpnSession(
                url, arrayOf(
                    ServiceConfig.sslRootCa, ServiceConfig.sslSecRootCa
                ), ServiceConfig.sslClientCa, ServiceConfig.sslClientKEY,
                account.userTicket, SessionReq(
                    account.userName + "@" + appCode1,
                    connectId,
                    sessionId
                )
            )
                .o3(while__2.protected__4())
                .W4(continue__2.do__4()).S4({ response: DataResponse<VPNSessionRes> ->
                    when (response.code) {
                        // Only 200 and 10000 lead to onSuccess. Every other code, including 1005
                        // and 1008, is sent to onFailed with an empty sysId.
                        ErrorCodes.code200.toString(),
                        ErrorCodes.code10000.toString() -> {
                            Log.d(
                                TAG,
                                "getVpnSessionReq: 接口data response =" + response.data.toString()
                            )
                            callback.onSuccess(response)
                        }
                        ErrorCodes.code1005.toString(),
                        ErrorCodes.code1008.toString()
                        -> {
                            callback.onFailed(
                                response.code.toString(),
                                response.message,
                                ""
                            )
                        }
                        else -> {
                            callback.onFailed(
                                response.code.toString(),
                                response.message,
                                ""
                            )
                            Log.d(
                                TAG,
                                "getVpnSessionReq: 接口请求异常"
                            )

                        }
                    }
                }) { throwable: Throwable -> // 请求失败的处理
                    callback.onFailed(RequestServiceCallback.ERROR_NET_ERROR, throwable.toString(), "")
                    // The transport error has already gone to the callback as ERROR_NET_ERROR with
                    // the throwable's text, so this line only logs it.
                    Log.d(
                        TAG,
                        "getVpnSessionReq:错误=$throwable"
                    )
                }

        }

    }
}
