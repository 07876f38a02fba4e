package com.valvimex.velnoria.main.controller

import android.annotation.SuppressLint
import android.os.SystemClock
import android.util.Log
import app.format.AppLogger
import app.http2.CertificateBean
import app.velsavio.VelsaVioReqParamBean
import app.session.AppSession
import app.util.ErrorCodes
import app.util.UuidUtils
import com.valvimex.velnoria.api.http.beans.request.JwtTokenRequest
import com.valvimex.velnoria.api.http.beans.request.UpdateInfo
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.LocalConfigResponse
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
import java.lang.ref.WeakReference

/**
 * Single shared controller. The private constructor means every caller goes through getInstance.
 */
class CaAccountController private constructor() {

    internal val TAG: String = "CaAccountController"
    private val logPath: String = PortalLogger.instance.logpath
    private var contentType: String = "application/json"

    companion object {
        private var mInstance: CaAccountController? = null
        /**
         * Creates the instance lazily on the first call. The second null check inside the lock
         * keeps two racing first calls from each building their own instance.
         */
        fun getInstance(): CaAccountController? {
            if (mInstance == null) {
                synchronized(CaAccountController::class.java) {
                    if (null == mInstance) {
                        mInstance = CaAccountController()
                    }
                }
            }

            return mInstance
        }
    }

    @SuppressLint("CheckResult")
    fun getJwtToken(
        account: Account,
        back: RequestServiceCallback.HeartBeatOffCallBack<Account>?,
        isSyncAccount: Boolean
    ) {
        val uuid: String = UuidUtils.deviceUuid
        val secUuid = UuidUtils.toShortId(uuid)
        val deviceId = StringBuffer()
        // A null or empty userName leaves the name part empty. For example, "user1" gives "user1@"
        // followed by toShortId(deviceUuid), and no name gives "@" followed by the short id.
        deviceId.append(if (account.userName.isNullOrEmpty()) "" else account.userName)
            .append("@").append(secUuid)
        Log.d(
            TAG,
            "getJwtToken: ===========jwtToken组装的deviceId=" + deviceId + "=="
        )

        val serviceConfig = ServiceConfig
        var jwtNodeUrl = (StringBuffer(serviceConfig.portalService).append("/portal/jwt/jwtToken")
            .toString())
        //开启SPA时先敲门,再取敲门附带数据
        var extendData: String = ""
        if(serviceConfig.spaswitchState == 1){
            TcpResponseHelper.spaKnockByUrl(jwtNodeUrl)
            // Blocks the calling thread for 100 ms between the knock and reading exportedData, so
            // the data read belongs to this knock. With SPA off, extendData stays empty and no
            // knock is sent.
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().exportedData
        }
        Log.d(TAG, "getJwtToken: =====print the value of extendData=" + extendData + " ")
        // LinkedHashMap keeps the headers in insertion order when the bean is serialized.
        val headers: MutableMap<String, String> = LinkedHashMap()

        // Of the three requests here, only the JWT request sends the account's userTicket.
        headers["userTicket"] = account.userTicket
        headers["User-Agent"] = UserAgentHelper.userAgent
        headers["Content-Type"] = contentType

        //拼接body数据
        val reqData = JwtTokenRequest(deviceId.toString())
        val gson = Gson()
        val body = gson.toJson(reqData)
        //构造证书相关
        val rootCa = encrptCertificate(serviceConfig.rootCa)
        val secondaryCa = encrptCertificate(serviceConfig.secondaryCa)
        val sslClientCa = encrptCertificate(serviceConfig.SSLClientCa)
        val sslClientKey = encrptCertificate(serviceConfig.SSLClientKEY)
        val certificate = CertificateBean(rootCa, secondaryCa, sslClientCa, sslClientKey)
        val reqParamBean = VelsaVioReqParamBean(jwtNodeUrl,"1",headers,body,"1","0",500L, extendData,certificate)
        val reqParamBeanJsonStr = gson.toJson(reqParamBean)
        val curlApi = CurlApi()
        // The listener is registered before CurlHttpsReq is called, so it is in place before the
        // response can arrive.
        curlApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener{
            override fun onVelsavioResPonse(responseStr: String?, responseCode: Int) {
                Log.d(TAG, "onVelsavioResPonse: ------get jwt token value :responseStr length=" + responseStr?.length)
                // Without a callback the response is only logged and never parsed.
                if (back == null) {
                    AppLogger.log(
                        AppSession.getInstance().core,
                        TAG,
                        "getJwtToken: ======please register callback===="
                        )
                    return
                }
                // Null, empty and whitespace-only replies all fail here with code1037. Past this
                // check responseStr is non-null.
                if (responseStr.isNullOrEmpty() || responseStr.isBlank() || responseStr.isEmpty()) {
                    //如果为空,返回失败
                    Log.d(TAG, "onVelsavioResPonse: ===getJwtToken====velsavio return result  null=" + responseStr)
                    AppLogger.log(AppSession.getInstance().core, TAG,
                            "getJWTToken: ====return result is blank ,request failed,responseStr=" + responseStr + ",jwtNodeUrl=" + jwtNodeUrl)
                        back.onFailed(
                            ErrorCodes.code1037,
                            ErrorCodes.velsavioResponseCodeEmptyMsg2,
                            ""
                        )

                } else { //正常返回结果
                    try {
                        val errorCode = RequestServiceCallback.ERROR_JWTTOKEN_APPLY_ERROR.toString()
                        // From here on, outcomes go through JwtTokenCallBack, which is given the
                        // account, the isSyncAccount flag, this controller and the URL, rather
                        // than going straight to back.
                        val jwtCallBack = JwtTokenCallBack(account, isSyncAccount, back, this@CaAccountController, jwtNodeUrl)
                        Log.d(
                            "TcpResponseHelper",
                            "onVelsavioResPonse: =======get the base policydata length=" + responseStr.length + " current Thread.name=" + Thread.currentThread().name
                        )
                        AppLogger.log(
                            AppSession.getInstance().core,
                            "TcpResponseHelper",
                            "getJwtToken: ====requestUrl length=" + responseStr.length
                        )
                        if (responseStr.isBlank()) {
                            Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return result  null,responseStr=" + responseStr)
                            AppLogger.log(
                                AppSession.getInstance().core,
                                "TcpResponseHelper",
                                "getJwtToken: ====return result is blank ,request failed,response=" + jwtNodeUrl
                            )
                            jwtCallBack.onFailed(ErrorCodes.code1037, ErrorCodes.velsavioResponseCodeEmptyMsg2, "")
                        } else if (responseStr.contains("Request failed, http status:")) {
                            Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return request failed,responseStr=" + responseStr)
                            AppLogger.log(
                                AppSession.getInstance().core,
                                "TcpResponseHelper",
                                "getJwtToken: ====return result failed,response=" + responseStr
                            )
                            jwtCallBack.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                        } else if (!responseStr.startsWith("{")) { //后台异常返回非json格式数据（如返回404 html页面）[导致json没法转换]
                            AppLogger.log(
                                AppSession.getInstance().core,
                                "TcpResponseHelper",
                                "onVelsavioResPonse:getJwtToken  request failed,response=" + responseStr
                            )
                            jwtCallBack.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                        } else {
                            try {
                                // JwtTokenResponseType carries the full generic type, so Gson can
                                // build the DataResponse payload despite type erasure.
                                val dataResponseType = JwtTokenResponseType().type
                                val dataResponse: DataResponse<*> = Gson().fromJson(responseStr, dataResponseType)
                                Log.d("TcpResponseHelper", "onVelsavioResPonse: =======json2 object =" + dataResponse.code + "  mesg=" + dataResponse.message)
                                // Both "200" and "10000" count as success. Any other code,
                                // including null, is passed to onFailed along with the server's
                                // message and sysId.
                                if (!dataResponse.code.equals("200") && !dataResponse.code.equals("10000")) {
                                    Log.d("TcpResponseHelper", "onVelsavioResPonse: get base policy failed!!,thread.name=" + Thread.currentThread().name)
                                    jwtCallBack.onFailed(dataResponse.code, dataResponse.message, dataResponse.sysId)
                                    AppLogger.log(
                                        AppSession.getInstance().core,
                                        "TcpResponseHelper",
                                        "getJwtToken:  requeest failed: code=" + dataResponse.code + "==  message=" + dataResponse.message + "，responseStr=" + responseStr
                                    )
                                } else {
                                    Log.d(
                                        "TcpResponseHelper",
                                        "onVelsavioResPonse: ======= request  ok " + dataResponse.code + "  mesg=" + dataResponse.message + " thread .name=" + Thread.currentThread().name
                                    )
                                    jwtCallBack.onSuccess(dataResponse)
                                }
                            } catch (e: Exception) {
                                // A parse failure, or an exception thrown inside the callback
                                // itself, is reported with ERROR_JWTTOKEN_APPLY_ERROR.
                                jwtCallBack.onFailed(errorCode, e.message, "")
                                Log.d("TcpResponseHelper", "handleRestApiResponse: ==============currentThread.name=" + Thread.currentThread().name)
                                AppLogger.log(
                                    AppSession.getInstance().core,
                                    "TcpResponseHelper",
                                    "getJwtToken: catch exception: cause=" + e.cause + "==  message=" + e.message + ",responseStr=" + responseStr
                                )
                            }
                        }

                    } catch (e: Exception) {
                        // This outer catch covers exceptions raised before parsing, for example
                        // while building JwtTokenCallBack.
                        AppLogger.log(
                            AppSession.getInstance().core,
                            TAG,
                            "getJwtToken: ======接口请求捕获异常，msg=" + e.message + "   cause=" + e.cause+",jwtNodeUrl=" + jwtNodeUrl
                        )
                        if (back != null) {
                            back!!.onFailed(
                                RequestServiceCallback.ERROR_JWTTOKEN_APPLY_ERROR.toString(),
                                e.message,
                                ""
                            )

                        }
                    }
                }//end else 正常请求到后台返回结果
            }

        })
        curlApi.CurlHttpsReq(jwtNodeUrl,reqParamBeanJsonStr,extendData,logPath)
   }


    @SuppressLint("CheckResult")
    fun getMD5Value(requestUrl: String, callback: RequestServiceCallback.RequestMD5CallBack<DataResponse<LocalConfigResponse>>){
        try {
            val serviceConfig = ServiceConfig
            Log.d(TAG, "getMD5Value: serviceConfig.getSpaswitchState()=" + serviceConfig.spaswitchState)
            val reqUrl = StringBuffer()
            reqUrl.append(requestUrl).append("/relay/agent/conf")
            val agentConfUrl = reqUrl.toString()
            // This request knocks whether or not spaswitchState is 1. The other two requests knock
            // only when it is 1.
            TcpResponseHelper.spaKnockByUrl(agentConfUrl)
            Thread.sleep(150)                                                       //暂停0.15秒钟，保证敲门消息先出去
            val extendData = spa.getSpaInstance().exportedData
            Log.d(TAG, "getMD5Value: extendData=" +extendData )
            val headers =
                mapOf(
                    "User-Agent" to UserAgentHelper.userAgent,
                    "Content-Type" to contentType
                )
            // The body is empty and no CertificateBean is passed.
            val reqParamBean = VelsaVioReqParamBean(agentConfUrl,"0",headers,"","1","0",3000L,extendData)
            val reqParamBeanJsonStr = Gson().toJson(reqParamBean)
            val curlApi =CurlApi()
            // The listener reads the callback through this weak reference at delivery time. If the
            // reference has been cleared by then, a parsed result is only logged.
            val callbackWeakRef = WeakReference(callback)
            curlApi.setOnVelsavioResponseListener(object :OnVelsavioResPonseListener{
                override fun onVelsavioResPonse(responseStr: String?, responseCode: Int) {
                    Log.d(TAG, "onVelsavioResPonse: getMD5Value responseStr=" + responseStr + ", thread=" + Thread.currentThread().name)
                    try {
                        // An empty or blank reply returns without calling either onSuccess or
                        // onFailed.
                        if (responseStr.isNullOrEmpty() || responseStr.isBlank() || responseStr.isEmpty()) {//如果为空,直接返回
                            Log.d(TAG, "responseStr is null or blank")
                            return
                        }
                        if (responseStr.contains("Request failed, http status:")){
                            Log.d(TAG, "onVelsavioResPonse: request failed,response=" + responseStr)
                            if (callback != null) {
                                callback.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                            }
                            return
                        }

                        if (!responseStr.startsWith("{") ){ //后台异常返回非json格式数据（如返回404 html页面）[导致json没法转换]
                            AppLogger.log(AppSession.getInstance().core, TAG, "onVelsavioResPonse:getMD5Value  request failed,response=" + responseStr)
                            if (callback != null) {
                                callback.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                            }
                            return
                        }
                        // The anonymous TypeToken subclass keeps
                        // DataResponse<LocalConfigResponse>, so Gson builds the nested
                        // LocalConfigResponse instead of a generic map.
                        val dataResponseType = object : TypeToken<DataResponse<LocalConfigResponse>>() {}.type
                        val dataResponse: DataResponse<LocalConfigResponse> = Gson().fromJson(responseStr, dataResponseType)

                        Log.d(TAG, "onVelsavioResPonse: code=" + dataResponse.code + ", message=" + dataResponse.message)
                        val weakCallback = callbackWeakRef.get()
                        if (weakCallback == null) {
                            AppLogger.log(
                                AppSession.getInstance().core,
                                TAG,
                                "getMD5Value Callback has been recycled: code=" + dataResponse.code + ", message=" + dataResponse.message
                            )
                            return
                        }
                        // Same success rule as the JWT request: "200" or "10000".
                        if ("200" != dataResponse.code && "10000" != dataResponse.code) {
                            Log.d(TAG, "getMD5Value: request failed, thread=" + Thread.currentThread().name)
                            weakCallback.onFailed(dataResponse.code, dataResponse.message, dataResponse.sysId)
                            AppLogger.log(
                                AppSession.getInstance().core,
                                TAG,
                                "getMD5Value failed: code=" + dataResponse.code + ", message=" + dataResponse.message + ",responseStr=" + responseStr+",url="+agentConfUrl
                            )
                        } else {
                            Log.d(TAG, "onVelsavioResPonse: request ok " + dataResponse.code + ", thread=" + Thread.currentThread().name)
                            weakCallback.onSuccess(dataResponse)
                        }


                    }catch (e: Exception){
                        // Exceptions inside the listener are only logged here. The caller receives
                        // no failure for them.
                        AppLogger.log(
                            AppSession.getInstance().core,
                            TAG,
                            "getMD5Value Callback has been recycled: "+ "err=" + e.message + ",cause=" + e.cause + ",responsetr=" + responseStr+",url="+agentConfUrl
                        )
                    }
                }
            })
            curlApi.CurlHttpsReq(agentConfUrl,reqParamBeanJsonStr, extendData,logPath)
        }catch (e: Exception){
            // Reports only exceptions thrown while building or sending the request, using
            // ERROR_NET_ERROR.
            callback.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), e.message, "")
        }
    }

    @SuppressLint("CheckResult")
    fun getUpdateInfo(requestUrl: String, callback: RequestServiceCallback.HeartBeatOffCallBack<UpdateInfo>) {
        val serviceConfig = ServiceConfig
        // formatConfigUrl is applied to the base URL before the "/chianapptoken/andversion" path
        // is appended.
        val configUrl = serviceConfig.formatConfigUrl(requestUrl)
        val reqUrl = StringBuffer()
        reqUrl.append(configUrl).append("/chianapptoken/andversion")
        val updateUrl = reqUrl.toString()
        var extendData: String = ""
        if (serviceConfig.spaswitchState == 1) {
            TcpResponseHelper.spaKnockByUrl(updateUrl)
            // Same 100 ms pause as the JWT request, but only when SPA is on.
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().exportedData
        }
        Log.d(TAG, "getUpdateInfo: =====print the value of extendData=" + extendData + " ")
        //设置request header
        val headers: MutableMap<String, String> = LinkedHashMap()
        headers["User-Agent"] = UserAgentHelper.userAgent
        headers["Content-Type"] = contentType
        val reqParamBean = VelsaVioReqParamBean(updateUrl,"1",headers,"","1","0",3000,extendData)
        val reqParamBeanJsonStr = Gson().toJson(reqParamBean)
        val curlApi = CurlApi()
        curlApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener{
            override fun onVelsavioResPonse(responseStr: String?, responseCode: Int) {
                Log.d(
                    "TcpResponseHelper",
                    "refreshAccessWifiPwd: ========" + responseStr + " current Thread.name=" + Thread.currentThread().name
                )
                // An empty or blank reply fails with code1037, matching the JWT request. Note that
                // getMD5Value stays silent in this case.
                if (responseStr.isNullOrEmpty() || responseStr.isBlank() || responseStr.isEmpty()) {//如果为空,返回失败
                    Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return result  null=" + responseStr)
                    AppLogger.log(
                        AppSession.getInstance().core,
                        TAG,
                        " refreshAccessWifiPwd: ====return result is blank ,request failed,responseStr=" + responseStr + ",url=" + updateUrl
                    )
                    callback!!.onFailed(ErrorCodes.code1037, ErrorCodes.velsavioResponseCodeEmptyMsg2, "")
                    return
                }
                if (responseStr.contains("Request failed, http status:")){
                    Log.d(TAG, "onVelsavioResPonse: request failed,response=" + responseStr)
                    if (callback != null) {
                        callback.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                    }
                    return
                }

                if (!responseStr.startsWith("{") ){ //后台异常返回非json格式数据（如返回404 html页面）[导致json没法转换]
                    AppLogger.log(AppSession.getInstance().core, TAG, "onVelsavioResPonse:getUpdateInfo  request failed,response=" + responseStr)
                    if (callback != null) {
                        callback.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                    }
                    return
                }
                try {
                    // The body is parsed straight into UpdateInfo, with no DataResponse wrapper,
                    // so no server code is checked.
                    val updateInfo: UpdateInfo = Gson().fromJson(responseStr, UpdateInfo::class.java)
                    Log.d("TcpResponseHelper", "onVelsavioResPonse: ===refreshAccessWifiPwd====json2 object =" + updateInfo.andversion + "  mesg=" + updateInfo.descp)
                    callback!!.onSuccess(updateInfo)
                }catch (e: Exception) {
                    // The message sent is that of the exception's cause, or null when the
                    // exception has no cause.
                    callback!!.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), if (e.cause == null) null else e.cause!!.message, "")
                    AppLogger.log(
                        AppSession.getInstance().core,
                        TAG,
                        "refreshAccessWifiPwd: catch exception: cause=" + e.cause + "==  message=" + e.message + ",responseStr=" + responseStr +",url="+updateUrl
                    )
                }
            }
        })
        // All three requests pass the same logPath, taken once from PortalLogger when the
        // controller is created.
        curlApi.CurlHttpsReq(updateUrl,reqParamBeanJsonStr, extendData,logPath)
    }
}
