package com.valvimex.velnoria.main.controller

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.valvimex.velnoria.api.http.beans.request.HeatBeatOffRequest
import com.valvimex.velnoria.api.http.beans.request.HeatBeatRequest
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.HeartBeatOffTimeResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.config.TcpResponseHelper
import com.valvimex.velnoria.main.helper.UserAgentHelper
import com.valvimex.velnoria.netservice.http.curl.CurlApi
import com.valvimex.velnoria.netservice.http.curl.OnVelsavioResPonseListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenvobex.utils.spa
import java.lang.reflect.Type
import app.velsavio.VelsaVioReqParamBean
import app.format.AppLogger
import app.session.AppSession
import app.util.DateHelper
import app.util.DeviceInfo
import app.util.DeviceInfo3
import app.util.ErrorCodes
import util.NetworkHelper
import app.util.UuidUtils

// Builds and sends the error-code, heartbeat-off and heartbeat requests through velsavio,
// and handles their responses.
class CaAccountController private constructor() {

    companion object {
        // Request timeout (ms) passed to velsavio.
        private const val SPA_FETCH_TIMEOUT_MS = 3000L

        @Volatile
        private var mInstance: CaAccountController? = null

        @JvmStatic
        fun getInstance(): CaAccountController? {//加载防止多个线程拿到的对象不是同一个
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

    private val TAG = CaAccountController::class.java.simpleName
    private val logPath: String = "velsavioSuebaLog.log"
    /**
     * This value is sent as the Content-Type header on all three requests.
     */
    private var contentType = "application/json; charset=utf-8"


    //=============================新加入获取错误码报文或者下线报文数据 ===================================================
    @SuppressLint("CheckResult")
    fun getGlErrorCode(
        requestUrl: String,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any?>?>
    ) {
       // The fixed path is appended straight after the formatted base URL, with no separator
       // check.
       val modifyUrl = ServiceConfig.formatConfigUrl(requestUrl)
        val sb = StringBuffer()
        sb.append(modifyUrl)
        sb.append("/relay/sys/codes")
        val startUrl = sb.toString()
        var extendData = ""
        val spaswitchState = ServiceConfig.spaswitchState
        if (spaswitchState == 1) {
             TcpResponseHelper.spaKnockByUrl(startUrl);
             // The 100 ms pause sits between the knock and reading exportedData. The read has to
             // stay after the knock in this order.
             SystemClock.sleep(100L);
            extendData = spa.getSpaInstance().exportedData
        }
        Log.d(TAG, "getGlErrorCode: =====print the value of extendData=$extendData ")
        // LinkedHashMap keeps the header order as inserted: User-Agent first, then Content-Type.
        val headerMap: MutableMap<String, String> = LinkedHashMap()
        headerMap["User-Agent"] = UserAgentHelper.getUserAgent()
        headerMap["Content-Type"] = contentType
        // The error-code request sends an empty body.
        val postParam = ""
        val velsaVioParam = VelsaVioReqParamBean(
            startUrl, "0", headerMap, postParam, "1", "0",
            SPA_FETCH_TIMEOUT_MS, extendData
        )

        val gsonHttps = Gson()
        val reqJson = gsonHttps.toJson(velsaVioParam)
        val curlApi = CurlApi()
        try{
            // The listener is registered on this CurlApi before CurlHttpsReq is called at the end
            // of the method. Each call uses its own CurlApi, so listeners from different requests
            // never share an instance.
            curlApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
                override fun onVelsavioResPonse(responseStr: String?, status_code: Int) {
                    Log.d(TAG, "onVelsavioResPonse: ====getMD5Value value ,responseStr=$responseStr,thread.name=${Thread.currentThread().name}")
                    // A non-blank reply that neither starts with "{" nor carries the velsavio
                    // "Request failed, http status:" marker is rejected here with code 1012.
                    // Replies with the marker skip this branch and reach the later check, which
                    // reports the same code. For example, "abc" gives 1012 here and "" gives 1037
                    // below.
                    responseStr?.let {
                        if (it.isNotBlank() && !it.contains("Request failed, http status:") && !it.startsWith("{")) {
                            AppLogger.log(
                                AppSession.getInstance().getCore(),
                                TAG,
                                "onVelsavioResPonse:getGlErrorCode  request failed,response=$responseStr"
                            )
                            callback.onFailed(
                                ErrorCodes.getCode1012(),
                                ErrorCodes.getVelsavioRequestFailedMsg(),
                                ""
                            )
                            return
                        }
                    }

                    // This branch catches null and whitespace-only replies. The check above never
                    // handles them, because it only runs for non-blank text.
                    if(responseStr == null || responseStr.isBlank()){
                        Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return result  null=${responseStr}")
                        AppLogger.log(
                            AppSession.getInstance().getCore(),
                            TAG,
                            " getGlErrorCode: ====return result is blank ,request failed,responseStr=$responseStr,url=$startUrl"
                        )
                        callback.onFailed(
                            ErrorCodes.getCode1037(),
                            ErrorCodes.getVelsavioResponseCodeEmptyMsg2(),
                            ""
                        )
                        return
                    }
                    // A reply carrying the velsavio failure marker never reaches Gson. It is
                    // reported as 1012 whatever status number follows the marker.
                    if(responseStr.contains("Request failed, http status:")){
                        Log.d(TAG, "onVelsavioResPonse:getGlErrorCode  request failed,response=$responseStr")
                        callback.onFailed(
                            ErrorCodes.getCode1012(),
                            ErrorCodes.getVelsavioRequestFailedMsg(), ""
                        )
                    }else {
                        // The anonymous TypeToken subclass keeps the generic type, so Gson can
                        // build a DataResponse. With Any? as the data type, Gson fills data with
                        // its generic maps, lists, strings, doubles or booleans.
                        val mType: Type = object : TypeToken<DataResponse<Any?>>() {}.type
                        val dataResponse: DataResponse<Any?> = Gson().fromJson<DataResponse<Any?>>(
                            responseStr,
                            mType
                        )
                        Log.d(TAG, "getMD5Value" + dataResponse.code + "  mesg=" + dataResponse.message)
                        // Only the server codes "200" and "10000" count as success. Any other
                        // value, including a missing (null) code, is passed to onFailed together
                        // with the server's message and sysId.
                        if (dataResponse.code != "200" && dataResponse.code != "10000") {
                            Log.d(TAG, "getMD5Value: get base policy failed!!,thread.name=${Thread.currentThread().name}")
                            callback.onFailed(
                                dataResponse.code,
                                dataResponse.message,
                                dataResponse.sysId
                            )
                            AppLogger.log(
                                AppSession.getInstance().getCore(),
                                TAG,
                                "getMD5Value:  requeest failed: code=" + dataResponse.code + "==  message=" +
                                    dataResponse.message + ",responstr=" + responseStr+",url=$startUrl"
                            )
                        } else {
                            Log.d(
                                TAG, "onVelsavioResPonse: ====getMD5Value=== request  ok " + dataResponse.code
                                + "  mesg=" + dataResponse.message
                                + " thread .name=" + Thread.currentThread().name
                            )
                            callback.onSuccess(dataResponse)
                        }
                    }
                }
            })

        } catch (e: java.lang.Exception) {
            Log.d(TAG, "getMD5Value: ---catch exception")
            AppLogger.log(
                AppSession.getInstance().getCore(),
                TAG,
                "getMD5Value:  catch exception: e=" + e.message + "==  cause=" +e.cause?.message +",url=$startUrl")
        }

        // The request is sent only after the listener is set. Every outcome reaches the caller
        // through that listener, not through a return value.
        curlApi.CurlHttpsReq(startUrl, reqJson, extendData, logPath)
    }

    //=============================下线状态上报request===================================================。
    @SuppressLint("CheckResult")
    fun getHeartBeatOffReq(
        requestUrl: String,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<HeartBeatOffTimeResponse?>?>
    ) {
        // The same stored offset is applied to the agent time sent with the heartbeat-off report.
        val heartBeatOffTime: Long = ServiceConfig.heartBeatOffTime

        val agentTime: String = DateHelper.getAgentTimeWithOffset(heartBeatOffTime)

        val agentId = ServiceConfig.agentId
        // The request body holds only agentId and the offset agent time, serialized to JSON below.
        val reqOff = HeatBeatOffRequest(agentId, agentTime)
        val modifyUrl = ServiceConfig.formatConfigUrl(requestUrl)
        val sb = StringBuffer()
        sb.append(modifyUrl)
        sb.append("/relay/operator/128")
        val startUrl = sb.toString()
        var extendData = ""
        val spaswitchState = ServiceConfig.spaswitchState
        if (spaswitchState == 1) {
            //=====sync SPA UDP handshake by url before fetching data
            TcpResponseHelper.spaKnockByUrl(startUrl);

            SystemClock.sleep(100L);
            extendData = spa.getSpaInstance().exportedData
        }
        Log.d(TAG, "getHeartBeatOffReq: =====print the value of extendData=$extendData ")

        val headerMap: MutableMap<String, String> = LinkedHashMap()
        headerMap["User-Agent"] = UserAgentHelper.getUserAgent()
        headerMap["Content-Type"] = contentType
        val gsonHttps = Gson()
        val postParam = gsonHttps.toJson(reqOff)
        val velsaVioParam = VelsaVioReqParamBean(
            startUrl, "0", headerMap, postParam, "1", "1",
            SPA_FETCH_TIMEOUT_MS, extendData
        )

        val reqJson = gsonHttps.toJson(velsaVioParam)
        val curlApi = CurlApi()
        curlApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
            override fun onVelsavioResPonse(responseStr: String?, status_code: Int) {
                Log.d(TAG, "onVelsavioResPonse: ====getHeartBeatOffReq ,responseStr=" + responseStr + "  ==thread.name=" + Thread.currentThread().name)
                Log.d("TcpResponseHelper", "onVelsavioResPonse: =======get the base policydata=" + responseStr + " current Thread.name=" + Thread.currentThread().name)
                AppLogger.log(
                    AppSession.getInstance().getCore(),
                    "TcpResponseHelper",
                    "getHeartBeatOffReq: ====requestUrl=$responseStr"
                )
                // Checks run in this order: blank, velsavio failure marker, then not starting with
                // "{". Only a reply whose very first character is "{" is parsed, so leading
                // whitespace before the JSON also ends in 1012.
                if (responseStr == null || responseStr.isBlank()) {
                    Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return result  null,responseStr=$responseStr")
                    AppLogger.log(
                        AppSession.getInstance().getCore(),
                        "TcpResponseHelper",
                        "getHeartBeatOffReq: ====return result is blank ,request failed,response=$startUrl"
                    )
                    callback.onFailed(
                        ErrorCodes.getCode1037(),
                        ErrorCodes.getVelsavioResponseCodeEmptyMsg2(),
                        ""
                    )
                } else if (responseStr.contains("Request failed, http status:")) {
                    Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return request failed,responseStr=$responseStr")
                    AppLogger.log(
                        AppSession.getInstance().getCore(),
                        "TcpResponseHelper",
                        "getHeartBeatOffReq: ====return result failed,response=$responseStr"
                    )
                    callback.onFailed(
                        ErrorCodes.getCode1012(),
                        ErrorCodes.getVelsavioRequestFailedMsg(),
                        ""
                    )
                } else if (!responseStr.startsWith("{")) {
                    AppLogger.log(
                        AppSession.getInstance().getCore(),
                        "TcpResponseHelper",
                        "onVelsavioResPonse:getHeartBeatOffReq  request failed,response=$responseStr"
                    )
                    callback.onFailed(
                        ErrorCodes.getCode1012(),
                        ErrorCodes.getVelsavioRequestFailedMsg(),
                        ""
                    )
                } else {
                    try {
                        // Here data is read into HeartBeatOffTimeResponse, unlike the error-code
                        // and heartbeat requests, which leave it untyped.
                        val mType: Type = object : TypeToken<DataResponse<HeartBeatOffTimeResponse?>>() {}.type
                        val dataResponse: DataResponse<HeartBeatOffTimeResponse?> =
                            Gson().fromJson<DataResponse<HeartBeatOffTimeResponse?>>(responseStr, mType)
                        Log.d("TcpResponseHelper", "onVelsavioResPonse: =======json2 object =" + dataResponse.code + "  mesg=" + dataResponse.message)
                        // Same success rule as the error-code request: "200" or "10000". Anything
                        // else, including a null code, is reported with the server's own code,
                        // message and sysId.
                        if (dataResponse.code != "200" && dataResponse.code != "10000") {
                            Log.d("TcpResponseHelper", "onVelsavioResPonse: get base policy failed!!,thread.name=${Thread.currentThread().name}")
                            callback.onFailed(dataResponse.code, dataResponse.message, dataResponse.sysId)
                            AppLogger.log(
                                AppSession.getInstance().getCore(),
                                "TcpResponseHelper",
                                "getHeartBeatOffReq:  requeest failed: code=" + dataResponse.code + "==  message=" +
                                    dataResponse.message + "\uff0cresponseStr=" + responseStr
                            )
                        } else {
                            Log.d(
                                "TcpResponseHelper", "onVelsavioResPonse: ======= request  ok " + dataResponse.code
                                + "  mesg=" + dataResponse.message
                                + " thread .name=" + Thread.currentThread().name
                            )
                            callback.onSuccess(dataResponse)
                        }
                    } catch (e: Exception) {
                        // Gson failures on a reply that starts with "{" are reported under the
                        // literal code "errorCode", with the exception message as the text.
                        callback.onFailed("errorCode", e.message, "")
                        Log.d("TcpResponseHelper", "handleRestApiResponse: ==============currentThread.name=${Thread.currentThread().name}")
                        AppLogger.log(
                            AppSession.getInstance().getCore(),
                            "TcpResponseHelper",
                            "getHeartBeatOffReq: catch exception: cause=" + e.cause + "==  message=" +
                                e.message + ",responseStr=" + responseStr
                        )
                    }
                }
            }
        })

        // The result reaches the caller only through the listener registered above. This method
        // itself returns nothing.
        curlApi.CurlHttpsReq(startUrl, reqJson, extendData, logPath)
    }


    //=============================心跳上报request===================================================。
    @SuppressLint("CheckResult")
    fun getHeartBeatReq(
        context: Context,
        requestUrl: String,
        nameLocation: String?,
        callback: RequestServiceCallback.GetHeartBeatCallBack<DataResponse<Any?>?>
    ) {
        val agentid: String
        val ipAddress: String
        val macAddress: String
        val operatingSystem: String
        val operatingSystemVersion: String
        val name: String
        val architecture: String
        val timestamp: String
        val timezone: String
        // The short device id is recomputed on every heartbeat, not cached here.
        val uuidnew1 = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        val sb = StringBuffer()
        // The agent name is always "<nameLocation>@<short device id>". A null or empty
        // nameLocation leaves just "@<id>". For example, "Lab" with id "x1" gives "Lab@x1", and
        // null gives "@x1".
        if (TextUtils.isEmpty(nameLocation)) {
            sb.append("@")
            sb.append(uuidnew1)
        } else {
            sb.append(nameLocation)
            sb.append("@")
            sb.append(uuidnew1)
        }
        name = sb.toString()
        agentid = if (ServiceConfig.agentId.isEmpty()) {
            ""
        } else {
            ServiceConfig.agentId
        }
        // A null or empty IP address is sent as "".
        ipAddress = if (DeviceInfo.getIpAddress() != null && !TextUtils.isEmpty(DeviceInfo.getIpAddress())) {
            DeviceInfo.getIpAddress()
        } else {
            ""
        }
        macAddress = NetworkHelper.getMacAddress(context)
        operatingSystem = "Android"
        // No separator is added, so release "13" is sent as "Android13".
        operatingSystemVersion = "Android" + Build.VERSION.RELEASE
        architecture = DeviceInfo3.getCpuBits()

        // 每一次心跳都需要时间补偿
        val heartBeatOffTime: Long = ServiceConfig.heartBeatOffTime
        // 返回一个时间戳
        timestamp = DateHelper.getOffsetTimestamp(heartBeatOffTime)
        //获取本地设备的时区 ============================

        timezone = DateHelper.getDeviceTimeZone()
        val heartBeatReq = HeatBeatRequest(
            agentid,
            ipAddress,
            macAddress,
            operatingSystem,
            operatingSystemVersion,
            name,
            architecture,
            timestamp,
            timezone
        )

        //=======================velsavio 通信流程代码=============================
        val modifyUrl: String = ServiceConfig.formatConfigUrl(requestUrl)
        //velsavio request start------------------------------------------
        val sb2 = StringBuffer()
        sb2.append(modifyUrl)
        // The heartbeat path is appended to the formatted base URL the same way as the other two
        // requests.
        sb2.append("/relay/agent/heartbeat") //请求上报心跳 接口
        val startUrl = sb2.toString()

        // The SPA knock is sent for the heartbeat URL whatever the SPA switch state is.
        TcpResponseHelper.spaKnockByUrl(startUrl)
        // The 100 ms pause follows the knock and comes before exportedData is read. The knock runs
        // here even when the SPA switch is off.
        SystemClock.sleep(100L) //开始开启休眠状态
        var extendData = ""
        val spaswitchState: Int = ServiceConfig.spaswitchState
        // extendData stays an empty string unless the switch is 1. In that case the knock above is
        // still sent, but no exported data goes with the request.
        if (spaswitchState == 1) {
            extendData = spa.getSpaInstance().exportedData //这里赋值了。每一次调用都会执行一次
        }
        Log.d(
            TAG,
            "getHeartBeatReq: =====print the value of extendData=$extendData "
        )
        val headerMap: MutableMap<String, String> = LinkedHashMap()
        headerMap["User-Agent"] = UserAgentHelper.getUserAgent()
        headerMap["Content-Type"] = contentType
        val gsonHttps = Gson()
        val postParam = gsonHttps.toJson(heartBeatReq)
        val velsaVioParam = VelsaVioReqParamBean(
            startUrl, "0", headerMap, postParam, "1", "1",
            SPA_FETCH_TIMEOUT_MS, extendData
        )

        val reqJson = gsonHttps.toJson(velsaVioParam)
        val curlApi = CurlApi()
        curlApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
            override fun onVelsavioResPonse(responseStr: String?, status_code: Int) {
                Log.d(TAG, "onVelsavioResPonse: ====getHeartBeatReq ,responseStr=" + responseStr + "  ==thread.name=" + Thread.currentThread().name)
                // Forwards the parsed result to the heartbeat callback.
                val back = object : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any?>?> {
                    override fun onSuccess(t: DataResponse<Any?>?) {
                        callback.onSuccess(t)
                    }

                    override fun onFailed(code: String?, message: String?, sysId: String?) {
                        Log.d(TAG, "getHeartBeatReq: request failed, code=$code, responseStr=$responseStr, url=$startUrl")
                        callback.onFailed(code, message, sysId)
                    }
                }
                Log.d("TcpResponseHelper", "onVelsavioResPonse: =======get the base policydata=" + responseStr + " current Thread.name=" + Thread.currentThread().name)
                AppLogger.log(
                    AppSession.getInstance().getCore(),
                    "TcpResponseHelper",
                    "getHeartBeatReq: ====requestUrl=$responseStr"
                )
                if (responseStr == null || responseStr.isBlank()) {
                    Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return result  null,responseStr=$responseStr")
                    AppLogger.log(
                        AppSession.getInstance().getCore(),
                        "TcpResponseHelper",
                        "getHeartBeatReq: ====return result is blank ,request failed,response=$startUrl"
                    )
                    back.onFailed(
                        ErrorCodes.getCode1037(),
                        ErrorCodes.getVelsavioResponseCodeEmptyMsg2(),
                        ""
                    )
                } else if (responseStr.contains("Request failed, http status:")) {
                    Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return request failed,responseStr=$responseStr")
                    AppLogger.log(
                        AppSession.getInstance().getCore(),
                        "TcpResponseHelper",
                        "getHeartBeatReq: ====return result failed,response=$responseStr"
                    )
                    back.onFailed(
                        ErrorCodes.getCode1012(),
                        ErrorCodes.getVelsavioRequestFailedMsg(),
                        ""
                    )
                } else if (!responseStr.startsWith("{")) {
                    AppLogger.log(
                        AppSession.getInstance().getCore(),
                        "TcpResponseHelper",
                        "onVelsavioResPonse:getHeartBeatReq  request failed,response=$responseStr"
                    )
                    back.onFailed(
                        ErrorCodes.getCode1012(),
                        ErrorCodes.getVelsavioRequestFailedMsg(),
                        ""
                    )
                } else {
                    try {
                        val mType: Type = object : TypeToken<DataResponse<Any?>>() {}.type
                        val dataResponse: DataResponse<Any?> =
                            Gson().fromJson<DataResponse<Any?>>(responseStr, mType)
                        Log.d("TcpResponseHelper", "onVelsavioResPonse: =======json2 object =" + dataResponse.code + "  mesg=" + dataResponse.message)
                        if (dataResponse.code != "200" && dataResponse.code != "10000") {
                            Log.d("TcpResponseHelper", "onVelsavioResPonse: get base policy failed!!,thread.name=${Thread.currentThread().name}")
                            back.onFailed(dataResponse.code, dataResponse.message, dataResponse.sysId)
                            AppLogger.log(
                                AppSession.getInstance().getCore(),
                                "TcpResponseHelper",
                                "getHeartBeatReq:  requeest failed: code=" + dataResponse.code + "==  message=" +
                                    dataResponse.message + "\uff0cresponseStr=" + responseStr
                            )
                        } else {
                            Log.d(
                                "TcpResponseHelper", "onVelsavioResPonse: ======= request  ok " + dataResponse.code
                                + "  mesg=" + dataResponse.message
                                + " thread .name=" + Thread.currentThread().name
                            )
                            back.onSuccess(dataResponse)
                        }
                    } catch (e: Exception) {
                        // Parse failures use the literal code "errorCode", and they also pass
                        // through the wrapper's extra log line.
                        back.onFailed("errorCode", e.message, "")
                        Log.d("TcpResponseHelper", "handleRestApiResponse: ==============currentThread.name=${Thread.currentThread().name}")
                        AppLogger.log(
                            AppSession.getInstance().getCore(),
                            "TcpResponseHelper",
                            "getHeartBeatReq: catch exception: cause=" + e.cause + "==  message=" +
                                e.message + ",responseStr=" + responseStr
                        )
                    }
                }
            }
        })

        // As with the other requests, success or failure reaches the caller only through the
        // listener and the wrapper it builds.
        curlApi.CurlHttpsReq(startUrl, reqJson, extendData, logPath)


        //velsavio request end--------------------------------------------------
    }

}
