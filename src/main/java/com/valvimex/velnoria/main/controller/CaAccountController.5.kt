package com.valvimex.velnoria.main.controller

import android.annotation.SuppressLint
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import app.format.AppLogger
import app.velsavio.VelsaVioReqParamBean
import app.session.AppSession
import app.util.ErrorCodes
import com.valvimex.velnoria.api.http.beans.request.ClickLogOffDeviceReq
import com.valvimex.velnoria.api.http.beans.request.ClientLoginListRequest
import com.valvimex.velnoria.api.http.beans.request.PolicyRequest
import com.valvimex.velnoria.api.http.beans.response.ClientDeviceListRes
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.ExtraBean
import com.valvimex.velnoria.api.http.beans.response.LogoffDeviceRes
import com.valvimex.velnoria.api.http.beans.response.PolicyResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.config.TcpResponseHelper
import com.valvimex.velnoria.main.helper.UserAgentHelper
import com.valvimex.velnoria.netservice.http.curl.CurlApi
import com.valvimex.velnoria.netservice.http.curl.OnVelsavioResPonseListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenvobex.utils.spa
import java.lang.ref.WeakReference

class CaAccountController private constructor() {
    private val TAG = "CaAccountController"
    private var contentType = "application/json"
    /**
     * Computed once, when the singleton is created. Every request except getBasePolicyReq passes
     * this path to CurlHttpsReq.
     */
    private val logPath: String = getCacheDir().absolutePath + "/aa_log"

    /**
     * 下线设备
     * @param requestUrl 访问域名,
     * @param userTicket 客户端登录ticket
     * @param agentIds 设备ID
     */
    fun clickLogoffDevice(
        requestUrl: String,
        userTicket: String?,
        agentIds: MutableList<String>,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<LogoffDeviceRes>>
    ) {
        // Each check reports once through onFailed and then returns, so no request is sent. The
        // URL is checked before the ticket.
        if (TextUtils.isEmpty(requestUrl)) {
            callback.onFailed(
                ErrorCodes.code1030a,
                ErrorCodes.clickLogOffUrlEmptyMsg,
                ""
            )
            return
        }
        if (TextUtils.isEmpty(userTicket)) {
            callback.onFailed(
                ErrorCodes.code1025,
                ErrorCodes.clickLogOffUserTicketEmptyMsg,
                ""
            )
            return
        }

        val logoffDeviceReq = ClickLogOffDeviceReq(agentIds, ServiceConfig.agentId)
        val clickLogoffBaseUrl = ServiceConfig.formatConfigUrl(requestUrl)

        val clickLogOffUrl =
            StringBuffer().append(clickLogoffBaseUrl).append("/portal/agent/logout").toString()
        var extendData = ""
        // The knock must come before getExportedData, and the short sleep gives it time to take
        // effect. With SPA off, extendData stays empty and is passed to curl that way.
        if (ServiceConfig.spaswitchState == 1) {
            //spaKnock
            TcpResponseHelper.spaKnockByUrl(clickLogOffUrl)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().getExportedData()
        }
        Log.d(TAG, "clickLogoffDevice: =====print the value of extendData=$extendData ")

        val reqJson = Gson().toJson(logoffDeviceReq)
        // Only this request carries userTicket as a header. The policy and list requests send just
        // User-Agent and Content-Type.
        val mHeaderMaps = mapOf(
            "userTicket" to userTicket,
            "User-Agent" to UserAgentHelper.getUserAgent(),
            "Content-Type" to contentType
        )
        val velsaVioReqParamBean = VelsaVioReqParamBean(
            clickLogOffUrl,
            "1",
            mHeaderMaps,
            reqJson,
            "1",
            "0",
            3000L,
            extendData
        )
        // The whole bean is serialized to JSON for the curl layer. The URL and extendData are also
        // passed to CurlHttpsReq as separate arguments.
        val velsavioReqParams = Gson().toJson(velsaVioReqParamBean)
        val curlApi = CurlApi()

        val loginResPonseListener = ClickLogoffDeviceResponseListener(
            clickLogOffUrl,
            callback
        )
        curlApi.onVelsavioResponseListener = loginResPonseListener
        curlApi.CurlHttpsReq(clickLogOffUrl, velsavioReqParams, extendData, logPath)

    }

    /**
     * Returns null on any failure, whether the input is not valid Base64 or the decoded text is
     * not JSON that maps to ExtraBean.
     */
    fun decodeExtra(base64Str: String): ExtraBean? {
        return try {
            val decodedBytes = Base64.decode(base64Str, Base64.DEFAULT)
            val decodedString = String(decodedBytes, Charsets.UTF_8)
            val gson = Gson()
            gson.fromJson(decodedString, ExtraBean::class.java)
        } catch (e: Exception) {
            null
        }
    }


    @SuppressLint("CheckResult")
    fun getBasePolicyReq(
        requestUrl: String,
        logPath: String?,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<PolicyResponse>>
    ) {
        var extendData = ""
        // A null or empty agentId is sent as an empty string, so the policy request always carries
        // a value.
        val policyRequest = PolicyRequest(
            if (ServiceConfig.agentId.isNullOrEmpty()) "" else ServiceConfig.agentId
        )
        val basePolicyUrl = ServiceConfig.formatConfigUrl(requestUrl)

        val getConf = StringBuffer().append(basePolicyUrl).append("/relay/operator/2").toString()
        // Same knock, wait, then read order as in clickLogoffDevice.
        if (ServiceConfig.spaswitchState == 1) {
            //spaKnock
            TcpResponseHelper.spaKnockByUrl(getConf)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().getExportedData()
        }
        Log.d(TAG, "getBasePolicyReq: =====print the value of extendData=$extendData ")

        val reqJson = Gson().toJson(policyRequest)
        val mHeaderMaps = mapOf(
            "User-Agent" to UserAgentHelper.getUserAgent(),
            "Content-Type" to contentType
        )

        val velsaVioReqParamBean = VelsaVioReqParamBean(
            getConf,
            "1",
            mHeaderMaps,
            reqJson,
            "1",
            "1",
            3000L,
            extendData
        )
        val velsavioReqParams = Gson().toJson(velsaVioReqParamBean)
        val curlApi = CurlApi()

        val basePolicyVpnResponseListener = BasePolicyResponseListener(getConf, callback)
        curlApi.onVelsavioResponseListener = basePolicyVpnResponseListener
        // This uses the logPath parameter, which hides the class property of the same name.
        // Whatever the caller passes, including null, goes straight to CurlHttpsReq.
        curlApi.CurlHttpsReq(getConf, velsavioReqParams, extendData, logPath)
    }


    /**
     * 获取登录用户列表 & 设备列表
     */
    @SuppressLint("CheckResult")
    fun getClientLoginAndDeviceList(
        requestUrl: String,
        userId: String,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<ClientDeviceListRes>>
    ) {
        // userId is checked before agentId. Either one being empty ends the call through onFailed
        // without sending a request.
        if (TextUtils.isEmpty(userId)) {
            callback.onFailed(ErrorCodes.userIdEmptyCode, ErrorCodes.userIdEmptyMsg, "")
            return
        }

        // agentId is read once, so the value that was checked is the same one put into the
        // request.
        val agentId = ServiceConfig.agentId
        if (TextUtils.isEmpty(agentId)) {
            callback.onFailed(ErrorCodes.agentIdEmptyCode, ErrorCodes.agentIdEmptyMsg, "")
            return
        }
        val clientLoginListRequest =
            ClientLoginListRequest(userId, agentId)
        val clickLogoffBaseUrl = ServiceConfig.formatConfigUrl(requestUrl)

        val clickLogOffUrl =
            StringBuffer().append(clickLogoffBaseUrl).append("/relay/agent/list").toString()
        var extendData = ""
        // Same knock, wait, then read order as in clickLogoffDevice.
        if (ServiceConfig.spaswitchState == 1) {
            //spaKnock
            TcpResponseHelper.spaKnockByUrl(clickLogOffUrl)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().getExportedData()
        }
        Log.d(TAG, "getClientLoginAndDeviceList: =====print the value of extendData=$extendData ")
        val reqJson = Gson().toJson(clientLoginListRequest)
        val mHeaderMaps = mapOf(
            "User-Agent" to UserAgentHelper.getUserAgent(),
            "Content-Type" to contentType
        )
        val velsaVioReqParamBean = VelsaVioReqParamBean(
            clickLogOffUrl,
            "1",
            mHeaderMaps,
            reqJson,
            "1",
            "0",
            3000L,
            extendData
        )
        val velsavioReqParams = Gson().toJson(velsaVioReqParamBean)
        val curlApi = CurlApi()

        val clientLoginListResPonseListener = ClientLoginListResponseListener(
            clickLogOffUrl,
            callback
        )
        curlApi.onVelsavioResponseListener = clientLoginListResPonseListener
        curlApi.CurlHttpsReq(clickLogOffUrl, velsavioReqParams, extendData, logPath)
    }

    @SuppressLint("CheckResult")
    fun getEachMD5Values(
        requestUrl: String,
        callback: RequestServiceCallback.RequestMD5CallBack<DataResponse<Any>>
    ) {
        try {
            Log.d(
                TAG,
                "getEachMD5Values: serviceConfig.getSpaswitchState()=${ServiceConfig.spaswitchState}"
            )

            val getEachMD5ValuesUrl =
                StringBuffer().append(requestUrl).append("/relay/agent/conf/md5").toString()

            // Unlike the other requests, this knock does not depend on
            // ServiceConfig.spaswitchState. The path is appended to requestUrl as given, without
            // ServiceConfig.formatConfigUrl.
            TcpResponseHelper.spaKnockByUrl(getEachMD5ValuesUrl)
            // The exported data is read only after this pause, so the knock above has time to run.
            // An InterruptedException here reaches the outer catch and is reported as
            // ERROR_NET_ERROR.
            Thread.sleep(150)

            val extendData = spa.getSpaInstance().getExportedData()
            Log.d(TAG, "getEachMD5Values: extendData=$extendData")

            val mHeaderMaps = mapOf(
                "User-Agent" to UserAgentHelper.getUserAgent(),
                "Content-Type" to contentType
            )
            val velsaVioReqParamBean = VelsaVioReqParamBean(
                getEachMD5ValuesUrl,
                "0",
                mHeaderMaps,
                "",
                "1",
                "0",
                3000L,
                extendData
            )
            val velsavioReqParams = Gson().toJson(velsaVioReqParamBean)
            val curlApi = CurlApi()
            val weakReference = WeakReference(callback)
            curlApi.onVelsavioResponseListener = object: OnVelsavioResPonseListener {
                override fun onVelsavioResPonse(responseStr: String?, status: Int) {
                    Log.d(TAG, "onVelsavioResPonse: responseStr=$responseStr, thread=${Thread.currentThread().name}")
                    try {
                        if (responseStr.isNullOrBlank()) {
                            Log.d(TAG, "responseStr is null or blank")
                            AppLogger.writeLog(AppSession.getInstance().getCore(), TAG,"getEachMD5Values response Str is null,response=$responseStr,url=$getEachMD5ValuesUrl")
                            callback?.onFailed("", "", "")
                            return
                        }
                        // The curl layer reports HTTP failures as text containing this marker. It
                        // must be checked before the JSON test below, which would otherwise treat
                        // it as a non-JSON reply.
                        if (responseStr.contains("Request failed, http status:")) {
                            Log.d(TAG, "onVelsavioResPonse: request failed,response=$responseStr")
                            callback?.onFailed(
                                ErrorCodes.code1012,
                                ErrorCodes.velsavioRequestFailedMsg, ""
                            )
                            return
                        }
                        // Only a body starting with "{" is parsed. Anything else, such as a
                        // non-JSON error page, is reported as a velsavio failure.
                        if (responseStr?.startsWith("{") == true) {
                            // 使用 TypeToken 解析为特定类型
                            val type = object : TypeToken<DataResponse<Any>>() {}.type
                            val mDataResponseMd5 =
                                Gson().fromJson<DataResponse<Any>>(
                                    responseStr,
                                    type
                                )
                            Log.d(
                                TAG,
                                "onVelsavioResPonse: code=${mDataResponseMd5.code}, message=${mDataResponseMd5.message}"
                            )

                            // 使用弱引用回调
                            val currentCallback = weakReference.get()
                            // Only the JSON branch goes through the weak reference. If the
                            // callback has been collected, the response is only logged and nothing
                            // is reported. The blank and non-JSON branches call the callback
                            // directly.
                            if (currentCallback == null) {
                                // 记录日志：回调为空
                                AppLogger.writeLog(AppSession.getInstance().getCore(), TAG,"getEachMD5Value call back is null,response=$responseStr,url=$getEachMD5ValuesUrl")
                                Log.d(TAG, "Callback has been recycled")
                                return
                            }
                            // Both "200" and "10000" count as success. Any other code goes to
                            // onFailed with the server's message and sysId.
                            if (mDataResponseMd5.code != "200" && mDataResponseMd5.code != "10000") {
                                currentCallback.onFailed(
                                    mDataResponseMd5.code,
                                    mDataResponseMd5.message, mDataResponseMd5.sysId
                                )
                                AppLogger.writeLog(AppSession.getInstance().getCore(), TAG,"getEachMD5Values failed: code=${mDataResponseMd5.code}, message=${mDataResponseMd5.message},responseStr=$responseStr")

                            } else {
                                currentCallback.onSuccess(mDataResponseMd5)
                            }
                            return
                        } else {
                            AppLogger.writeLog(AppSession.getInstance().getCore(), TAG,"onVelsavioResPonse:getEachMD5Values  request failed,response=$responseStr")
                            callback?.onFailed(
                                ErrorCodes.code1012,
                                ErrorCodes.velsavioRequestFailedMsg, ""
                            )
                            return
                        }
                    } catch (e: Exception) {
                        // Exceptions thrown while handling the response are only logged. In that
                        // case the caller receives neither onSuccess nor onFailed.
                        AppLogger.writeLog(AppSession.getInstance().getCore(), TAG,"getEachMD5Values catch exception,err=${e.message},cause=${e.cause},response=$responseStr ,url=$getEachMD5ValuesUrl")
                    }
                }
            }
            curlApi.CurlHttpsReq(getEachMD5ValuesUrl, velsavioReqParams, extendData, logPath)
        } catch (e: Exception) {
            callback?.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), e.message, "")
            AppLogger.writeLog(AppSession.getInstance().getCore(), TAG,"getEachMD5Values catch exception,err=${e.message},cause=${e.cause}")
        }
    }

    companion object {
        /**
         * Volatile plus the second null check inside the lock keep construction to a single
         * instance across threads. mInstance is only ever assigned a non-null value, so
         * getInstance never returns null.
         */
        @Volatile
        private var mInstance: CaAccountController? = null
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
}
