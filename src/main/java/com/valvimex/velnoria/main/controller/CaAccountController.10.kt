package com.valvimex.velnoria.main.controller

import android.annotation.SuppressLint
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import app.format.AppLogger
import app.velsavio.VelsaVioReqParamBean
import app.session.AppSession
import app.util.DateHelper
import app.util.DeviceInfo
import app.util.ErrorCodes
import app.util.UuidUtils
import com.valvimex.velnoria.api.CaServiceInterfaceApi
import com.valvimex.velnoria.api.http.beans.request.ReportFeedBackBean
import com.valvimex.velnoria.api.http.beans.request.ReportLogRequest
import com.valvimex.velnoria.api.http.beans.request.TrustReqStatusBean
import com.valvimex.velnoria.api.http.beans.request.TrustSubmitBean
import com.valvimex.velnoria.api.http.beans.request.UnBindReq
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.DeviceHasBindReponse
import com.valvimex.velnoria.api.http.beans.response.SubmitMibeRixReponse
import com.valvimex.velnoria.main.businessre.AppSp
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

/**
 * Singleton that builds the device bind, unbind, apply and feedback requests. Each request goes
 * through a fresh CurlApi, except feedback, which uses CaServiceInterfaceApi.
 */
class CaAccountController {

    companion object {
        private var mInstance: CaAccountController? = null

        /**
         * Creates the instance lazily on first call. The return type is nullable, but once this
         * method has run it never returns null.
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

    internal val TAG: String = CaAccountController::class.java.simpleName

    private val logPath: String

    private var contentType: String = "application/json; charset=utf-8"


    /**
     * logPath is read once from ServiceConfig.velsavioPath when the singleton is created. Later
     * changes to velsavioPath are not picked up by this instance.
     */
    private constructor() {
        this.logPath = ServiceConfig.velsavioPath
    }

    /**
     * 设备申请解绑
     */
    @SuppressLint("CheckResult")
    fun reqBindDeviceReq(
        requestUrl: String,
        agentId: String,
        userId: String,
        applyDesc: String,
        devUid: String,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>
    ) {
        // Checks run in order userId, agentId, applyDesc. The first empty one fails the call and
        // nothing is sent. devUid is not checked and is sent as given.
        if (TextUtils.isEmpty(userId)) {
            callback.onFailed(
                ErrorCodes.code10212, ErrorCodes.clientListUserIdNullMsg, ""
            )
            return
        }

        if (TextUtils.isEmpty(agentId)) {
            callback.onFailed(
                ErrorCodes.code1022, ErrorCodes.code1021, ""
            )
            return
        }

        if (TextUtils.isEmpty(applyDesc)) {
            callback.onFailed(
                ErrorCodes.code1028, ErrorCodes.unbindDevApplyDescEmptyMsg, ""
            )
            return
        }


        var req = UnBindReq(agentId, userId, applyDesc, devUid)
        val baseUrl = ServiceConfig.formatConfigUrl(requestUrl)
        val sb = StringBuffer()
        sb.append(baseUrl)
        sb.append("/relay/agent/unbind")
        // This local shadows the requestUrl parameter. From here on it is the full unbind
        // endpoint, for example a formatted base plus "/relay/agent/unbind".
        val requestUrl = sb.toString()

        var extendData: String = ""

        val spaswitchState = ServiceConfig.spaswitchState
        // Only when spaswitchState is 1 is a knock sent to the final URL. The calling thread then
        // sleeps 100 ms before reading the exported data. Otherwise extendData stays empty and is
        // passed on as such.
        if (spaswitchState == 1) {
            TcpResponseHelper.spaKnockByUrl(requestUrl)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().getExportedData()
        }
        Log.d(TAG, "reqBindDeviceReq: =====print the value of extendData=${extendData} ")


        val headMap: MutableMap<String, String> = LinkedHashMap()
        headMap.put("User-Agent", UserAgentHelper.getUserAgent())
        headMap.put("Content-Type", contentType)
        val reqbody = Gson().toJson(req);
        // extendData goes both into the serialized parameter bean and, separately, to
        // CurlHttpsReq. Both must carry the same value.
        val velsavioBean = VelsaVioReqParamBean(requestUrl, "0", headMap, reqbody, "1", "0", 3000, extendData)
        val jsonStr = Gson().toJson(velsavioBean);
        val api = CurlApi()

        api.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
            override fun onVelsavioResPonse(responseStr: String?, errorCode: Int) {

                Log.d(
                    TAG, "onVelsavioResPonse: ====getHeartBeatReq ,responseStr=" + responseStr +
                            "  ==thread.name=" + Thread.currentThread().name
                )
                // Wrapper that only forwards to the caller's callback. Every branch below reports
                // through it, exactly once per response.
                val back = object : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>> {
                    @SuppressLint("CheckResult")
                    override fun onSuccess(resp: DataResponse<Any>?) {
                        callback.onSuccess(resp)
                    }

                    @SuppressLint("CheckResult")
                    override fun onFailed(errorType: String?, errorMessage: String?, response: String?) {
                        callback.onFailed(errorType, errorMessage, response)
                    }

                }
                Log.d(
                    "TcpResponseHelper", "onVelsavioResPonse: =======get the base policydata=" + responseStr +
                            " current Thread.name=" + Thread.currentThread().name
                )
                AppLogger.log(
                    AppSession.getInstance().core,
                    "TcpResponseHelper",
                    "reqBindDeviceReq: ====requestUrl=" + responseStr
                )
                // Checks run in this order: null or blank, then the "Request failed, http status:"
                // marker, then anything not starting with "{". Only the rest is parsed as JSON. A
                // body that starts with "{" but contains the marker is still treated as failed.
                if (responseStr.isNullOrBlank()) {
                    // velsavio return result  null
                    Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return result  null,responseStr=" + responseStr)
                    AppLogger.log(
                        AppSession.getInstance().core,
                        "TcpResponseHelper",
                        "reqBindDeviceReq: ====return result is blank ,request failed,response=" + requestUrl
                    )
                    back.onFailed(ErrorCodes.emptyResponseCode, ErrorCodes.emptyResponseMsg, "")
                } else if (responseStr.contains("Request failed, http status:")) {
                    Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return request failed,responseStr=" + responseStr)
                    AppLogger.log(
                        AppSession.getInstance().core,
                        "TcpResponseHelper",
                        "reqBindDeviceReq: ====return result failed,response=" + responseStr
                    )
                    back.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                } else if (!responseStr.startsWith("{")) {
                    AppLogger.log(
                        AppSession.getInstance().core,
                        "TcpResponseHelper",
                        "onVelsavioResPonse:reqBindDeviceReq  request failed,response=" + responseStr
                    )
                    back.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                } else {
                    try {
                        val type: Type = object : TypeToken<DataResponse<Any>>() {}.type
                        val response: DataResponse<Any> = Gson().fromJson(responseStr, type)
                        Log.d(
                            "TcpResponseHelper", "onVelsavioResPonse: =======json2 object =" + response.code +
                                    "  mesg=" + response.message
                        )
                        // Both "200" and "10000" count as success. Any other code, including a
                        // missing one, goes to onFailed with sysId as the third argument.
                        if (!response.code.equals("200") && !response.code.equals("10000")) {
                            Log.d(
                                "TcpResponseHelper", "onVelsavioResPonse: get base policy failed!!,thread.name=" + Thread.currentThread().name
                            )
                            back.onFailed(response.code, response.message, response.sysId)
                            AppLogger.log(
                                AppSession.getInstance().core, "TcpResponseHelper", "reqBindDeviceReq:  requeest failed: code=${response.code}" +
                                        "==  message=${response.message}，responseStr=$responseStr"
                            )
                        } else {
                            Log.d(
                                "TcpResponseHelper", "onVelsavioResPonse: ======= request  ok " + response.code +
                                        "  mesg=" + response.message + " thread .name=" + Thread.currentThread().name
                            )
                            back.onSuccess(response)
                        }
                    } catch (e: java.lang.Exception) {
                        // Parse errors report the literal string "errorCode" as the error type,
                        // with the exception message.
                        back.onFailed("errorCode", e.message, "")
                        Log.d(
                            "TcpResponseHelper", "handleRestApiResponse: ==============currentThread.name=" + Thread.currentThread().name
                        )
                        AppLogger.log(
                            AppSession.getInstance().core,
                            "TcpResponseHelper",
                            "reqBindDeviceReq: catch exception: cause=${e.cause}==  message=${e.message},responseStr=$responseStr"
                        )
                    }
                }
            }

        })


        // The listener is registered before the request is issued, so the response has a handler
        // when it arrives.
        api.CurlHttpsReq(requestUrl, jsonStr, extendData, logPath)
    }

    /**
     * 查询设备绑定状态
     */
    fun reqDeviceHasBeenBind(requestUrl: String, callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<DeviceHasBindReponse>>) {


        // 请求的url不为空
        if (requestUrl.isBlank()) {
            // 请求的url为空
            callback.onFailed(
                ErrorCodes.code1038, ErrorCodes.mibeRixUrlNullMsg, ""
            )
            return
        }

        // Short form of the device UUID. It is used as the device id in the bind-status request.
        val device_uuid = UuidUtils.getShortId(UuidUtils.getDeviceUuid())

        // agentId
        // 获取可信设备agentId
        val agentId = ServiceConfig.agentId
        // agentId comes from ServiceConfig, not from the caller. A null or blank value fails with
        // code1039 before any URL is built.
        if (agentId.isNullOrBlank()) {
            // agentId为空
            callback.onFailed(
                ErrorCodes.code1039, ErrorCodes.trustAgentIdNullMsg, ""
            )
            return
        }

        val trustReqStatusBean = TrustReqStatusBean(device_uuid, agentId)

        val baseUrl = ServiceConfig.formatConfigUrl(requestUrl)
        val sb = StringBuffer()
        sb.append(baseUrl)
        sb.append("/relay/agent/bindInfo")
        val requestUrl = sb.toString()

        var extendData: String = ""

        val spaswitchState = ServiceConfig.spaswitchState
        if (spaswitchState == 1) {
            TcpResponseHelper.spaKnockByUrl(requestUrl)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().getExportedData()
        }
        Log.d(TAG, "refreshAccessWifiPwd: =====print the value of extendData=${extendData} ")

        val postData = Gson().toJson(trustReqStatusBean)

        val headMap: MutableMap<String, String> = LinkedHashMap()
        headMap.put("User-Agent", UserAgentHelper.getUserAgent())
        headMap.put("Content-Type", contentType)
        val velsavioBean = VelsaVioReqParamBean(requestUrl, "1", headMap, postData, "1", "0", 3000, extendData)
        val jsonStr = Gson().toJson(velsavioBean)
        val api = CurlApi()

        api.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
            override fun onVelsavioResPonse(responseStr: String?, errorCode: Int) {
                // All response classification for bind status is done by TcpResponseHelper, which
                // receives the caller's callback directly.
                TcpResponseHelper.handleRestApiResponse(responseStr, callback, requestUrl)
            }
        })


        api.CurlHttpsReq(requestUrl, jsonStr, extendData, logPath)

    }

    /**
     * 提交可信设备绑定申请
     */
    fun requestDeviceApply(requestUrl: String, account: Account, applyReason: String, callback: RequestServiceCallback.HeartBeatOffCallBack<SubmitMibeRixReponse>) {

        // 请求的url不为空
        if (requestUrl.isBlank()) {
            // 请求的url为空
            callback.onFailed(
                ErrorCodes.code1038, ErrorCodes.mibeRixUrlNullMsg, ""
            )
            return
        }

        val device_uuid = UuidUtils.getShortId(UuidUtils.getDeviceUuid())

        // agentId
        // 获取可信设备agentId
        val agentId = ServiceConfig.agentId
        if (agentId.isNullOrBlank()) {
            // agentId为空
            callback.onFailed(
                ErrorCodes.code1039, ErrorCodes.trustAgentIdNullMsg, ""
            )
            return
        }

        val account_name = account.userName

        val userKey = account_name + "@" + device_uuid + ".cas"

        // The same short device id fills two fields of TrustSubmitBean, and one field is sent as
        // an empty string.
        val trustSubmitBean = TrustSubmitBean(device_uuid, applyReason, device_uuid, "", userKey, agentId)

        val baseUrl = ServiceConfig.formatConfigUrl(requestUrl)
        val sb = StringBuffer()
        sb.append(baseUrl)
        sb.append("/accessApply/submitApply")
        val mibeRixApplyUrl = sb.toString()

        var extendData: String = ""

        val spaswitchState = ServiceConfig.spaswitchState
        if (spaswitchState == 1) {
            // The knock targets the full submitApply URL, the same URL that is requested below.
            TcpResponseHelper.spaKnockByUrl(mibeRixApplyUrl)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().getExportedData()
        }
        Log.d(TAG, "refreshAccessWifiPwd: =====print the value of extendData=${extendData} ")

        val reqbody = Gson().toJson(trustSubmitBean)

        val headMap: MutableMap<String, String> = LinkedHashMap()
        headMap.put("User-Agent", UserAgentHelper.getUserAgent())
        headMap.put("Content-Type", contentType)
        val velsavioBean = VelsaVioReqParamBean(mibeRixApplyUrl, "1", headMap, reqbody, "1", "0", 3000, extendData)
        val jsonStr = Gson().toJson(velsavioBean)
        val api: CurlApi = CurlApi()

        api.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
            override fun onVelsavioResPonse(responseStr: String?, errorCode: Int) {

                Log.d("TcpResponseHelper", "reqApplyMibeRixRecord: ========" + responseStr +
                        " current Thread.name=" + Thread.currentThread().name);

                // Null, empty and blank responses all fall to the final else and fail with
                // code1040. The unbind path uses emptyResponseCode for the same case.
                if (!responseStr.isNullOrBlank() && !responseStr.isNullOrEmpty()) {

                    if (responseStr.contains("Request failed, http status:")) {
                        // request failed

                        Log.d(TAG, "onVelsavioResPonse:getGlErrorCode  request failed,response=" + responseStr)
                        callback?.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                    } else {

                        if (responseStr.startsWith("{")) {
                            // json2 object = SubmitMibeRixReponse

                            try {
                                val json2Object = Gson().fromJson(responseStr, SubmitMibeRixReponse::class.java)
                                Log.d(
                                    "TcpResponseHelper", "onVelsavioResPonse: ===reqApplyMibeRixRecord====json2 object =" + json2Object.code +
                                            "  mesg=" + json2Object.retmsg
                                );

                                // Same success rule as the unbind path: "200" or "10000". On any
                                // other code, retmsg and sysId are passed to onFailed.
                                if (json2Object.code.equals("200") || json2Object.code.equals("10000")) {
                                    Log.d(
                                        "TcpResponseHelper", "onVelsavioResPonse: ==reqApplyMibeRixRecord===== request  ok " + json2Object.code +
                                                "  mesg=" + json2Object.retmsg + " thread .name=" + Thread.currentThread().name
                                    );
                                    callback?.onSuccess(json2Object)

                                } else {
                                    Log.d(
                                        "TcpResponseHelper", "onVelsavioResPonse: reqApplyMibeRixRecord failed!!,thread.name=" + Thread.currentThread().name
                                    );
                                    callback?.onFailed(json2Object.code.toString(), json2Object.retmsg.toString(), json2Object.sysId)

                                    AppLogger.log(
                                        AppSession.getInstance().core, TAG, "reqApplyMibeRixRecord:  requeest failed: code=${json2Object.code}" +
                                                "==  message=${json2Object.retmsg},responseStr=$responseStr,url=${mibeRixApplyUrl}"
                                    )
                                }
                            } catch (e: java.lang.Exception) {

                                // JSON that starts with "{" but cannot be mapped to
                                // SubmitMibeRixReponse fails with code1029b.
                                callback?.onFailed(ErrorCodes.code1029b, e.message, "")

                                AppLogger.log(
                                    AppSession.getInstance().core,
                                    TAG,
                                    "reqApplyMibeRixRecord: catch exception: cause=${e.cause}==  message=${e.message},url=${mibeRixApplyUrl}"
                                )
                            }
                        } else {
                            AppLogger.log(
                                AppSession.getInstance().core,
                                TAG,
                                "onVelsavioResPonse:requestDeviceApply  request failed,response=" + responseStr
                            )
                            callback?.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                        }
                    }
                } else {
                    // velsavio return result  null

                    Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return result  null=" +
                            responseStr)
                    AppLogger.log(
                        AppSession.getInstance().core,
                        TAG,
                        " reqApplyMibeRixRecord: ====return result is blank ,request failed,responseStr=" + responseStr + ",url=${mibeRixApplyUrl}"
                    )

                    callback?.onFailed(ErrorCodes.code1040, ErrorCodes.trustResponseDataNullMsg, "")
                }
            }
        })
        api.CurlHttpsReq(mibeRixApplyUrl, jsonStr, extendData, logPath)
    }



    //	发送反馈
    @SuppressLint("CheckResult")
    fun sendFeedback(content: String, callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>) {

        // 上报的Url
        val requestUrl = ServiceConfig.thirdInitServerUrl

        // Checks run in order: server URL, feedback policy id, agentId, current account, then
        // account uid. Each failure returns before anything is reported.
        if (TextUtils.isEmpty(requestUrl)) {
            callback.onFailed(
                ErrorCodes.code1031, ErrorCodes.requestUrlNullMsg, ""
            )

            return
        }

        // 反馈上报的策略Id
        val policyId = ServiceConfig.feedBackPolicyId

        if (TextUtils.isEmpty(policyId)) {
            callback.onFailed(
                ErrorCodes.code1030b, ErrorCodes.policyIdNullMsg, ""
            )

            return
        }

        // 拿到agentId
        val agentId = ServiceConfig.agentId

        if (TextUtils.isEmpty(agentId)) {
            callback.onFailed(
                ErrorCodes.code1022, ErrorCodes.code1021, ""
            )
            return
        }

        val account = AppSp.currentAccount

        if (account == null) {
            callback.onFailed(
                ErrorCodes.code1032, ErrorCodes.countNullMsg, ""
            )

            return
        }

        //构造上报数据
        val feedBackBeanList: MutableList<ReportFeedBackBean> = ArrayList<ReportFeedBackBean>()

        val deviceId = UuidUtils.getShortId(UuidUtils.getDeviceUuid())

        // userKey is userName@deviceId with no suffix. For example "alice" and "ab12" give
        // "alice@ab12".
        val userKey = StringBuffer(account.userName).append("@").append(deviceId).toString()

        // A null uid becomes an empty string here, so the emptiness check below catches both null
        // and empty.
        val uid = account.uid.orEmpty()

        if (TextUtils.isEmpty(uid)) {
            callback.onFailed(
                ErrorCodes.code1033, ErrorCodes.uidNullMsg, ""
            )

            return
        }

        // Exactly one record is sent, stamped with the current time formatted by DateHelper. The
        // empty third field is sent as is.
        feedBackBeanList.add(ReportFeedBackBean(uid, content, "", deviceId, DateHelper.format(System.currentTimeMillis())))

        val reportRequest = ReportLogRequest(
            agentId,
            DeviceInfo.getIpAddress(),
            userKey,
            records = feedBackBeanList,
            policyId = policyId
        )
        // The whole request is logged, including the user key, IP address and feedback content.
        AppLogger.log(
            AppSession.getInstance().core,
            TAG,
            "构造上报的参数为：\n$reportRequest"
        )
        // 进行上报

        val reUrl = ServiceConfig.formatConfigUrl(requestUrl)
        // policyId is passed both as a separate argument and inside the request body. A successful
        // report hands the response straight to callback.onSuccess.
        CaServiceInterfaceApi.getInstance()
            .reportLog(reUrl, policyId, reportRequest)
            .o3(t6.while__2.protected__4())
            .W4(w8.continue__2.do__4())
            .S4({ resp -> callback.onSuccess(resp) }) { throwable: Throwable ->
                AppLogger.log(AppSession.getInstance().core, TAG, "sendFeedback: " + throwable.message)
            }
    }

}
