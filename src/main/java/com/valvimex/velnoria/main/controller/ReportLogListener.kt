/*
 * Decodes the raw velsavio text returned by the upload request, whose log lines are tagged
 * uploadNetAndSdpStateApi, and reports it to a HeartBeatOffCallBack of DataResponse<Any>. Blank,
 * HTTP-failure and non-JSON responses each end early with a fixed error code. Otherwise Gson
 * parses the text through ReportLogTypeToken, and the response code picks onSuccess or onFailed.
 * The local delivered flag keeps the catch from reporting a second outcome once a callback call
 * has been reached. With a null callback, every branch only logs.
 */
package com.valvimex.velnoria.main.controller

import android.util.Log
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.netservice.http.curl.OnVelsavioResPonseListener
import com.google.gson.Gson
import app.format.AppLogger
import app.session.AppSession
import app.util.ErrorCodes

/**
 * This private tag has the same value as in the other velsavio listeners, so their log lines share
 * one filter.
 */
private const val TAG = "TcpResponseHelper"

/**
 * Holds only the URL, used in the blank-response log line, and the callback, so one instance can
 * take any number of responses.
 */
class ReportLogListener(val requestUrl:String,val callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>?):
    OnVelsavioResPonseListener{
    override fun onVelsavioResPonse(
        responseStr: String?,
        errorCode: Int
    ) {
        // Shadows the errorCode parameter. Parse failures report code1012.
        val errorCode = ErrorCodes.code1012
        Log.d(TAG, "onVelsavioResPonse: =======get the base policydata=$responseStr current Thread.name="+Thread.currentThread().name)

        AppLogger.writeLog(AppSession.instance.core,TAG,"uploadNetAndSdpStateApi: ====requestUrl=$responseStr")
        // Null or blank output from velsavio is reported as code1037 before any parsing.
        if(responseStr.isNullOrBlank()) {
            Log.d(TAG, "onVelsavioResPonse: =======velsavio return result  null,responseStr=$responseStr")
            AppLogger.writeLog(AppSession.instance.core,TAG,"uploadNetAndSdpStateApi: ====return result is blank ,request failed,response=$requestUrl")
            callback?.onFailed(ErrorCodes.code1037,ErrorCodes.velsavioResponseCodeEmptyMsg2,"")
            return
        }
        //http错误
        if(responseStr.contains("Request failed, http status:")) {
            // The marker is tested before the JSON check, so any response containing this text is
            // reported as code1012, even a JSON body.
            Log.d(TAG, "onVelsavioResPonse: =======velsavio return request failed,responseStr=$responseStr")
            AppLogger.writeLog(AppSession.instance.core,TAG,"uploadNetAndSdpStateApi: ====return result failed,response=$responseStr")
            callback?.onFailed(ErrorCodes.code1012,ErrorCodes.velsavioRequestFailedMsg,"")
            return
        }

        //返回结果不是json数据，请求失败
        if(!responseStr.startsWith("{")) {
            // Only the first character is tested. A response with leading whitespace, such as "
            // {\"code\":\"200\"}", ends here with code1012, while malformed text starting with '{'
            // reaches the parser.
            AppLogger.writeLog(AppSession.instance.core,TAG,"onVelsavioResPonse:uploadNetAndSdpStateApi  request failed,response=$responseStr")
            callback?.onFailed(ErrorCodes.code1012,ErrorCodes.velsavioRequestFailedMsg,"")
            return
        }
        // The flag is set just before each callback call rather than after it, so an exception
        // thrown from inside onSuccess or onFailed still counts as delivered.
        var delivered = false
        try {
            //分析数据
            val gson = Gson()
            val type = ReportLogTypeToken().type
            // The payload is typed as Any, so Gson builds it from plain maps, lists, strings,
            // numbers and booleans rather than a bean.
            val responseData: DataResponse<Any> = gson.fromJson(responseStr, type)
            Log.d(TAG, "onVelsavioResPonse: =======json2 object =" + responseData.code+"  mesg="+responseData.message)
            // Only the string codes "200" and "10000" count as success. Any other code, for
            // example "500", goes to onFailed with the server's message and sysId.
            if (responseData.code.equals("200") || responseData.code.equals("10000")) {
                Log.d(TAG, "onVelsavioResPonse: ======= request  ok "+responseData.code+"  mesg="+responseData.message
                        + " thread .name="+Thread.currentThread().name)
                //网络请求返回成功
                delivered = true
                callback?.onSuccess(responseData)
            } else {
                Log.d(TAG, "onVelsavioResPonse: get base policy failed!!,thread.name="+Thread.currentThread().name)
                //网络请求成功，返回结果却错误
                delivered = true
                callback?.onFailed(responseData.code, responseData.message,
                    responseData.sysId)
                AppLogger.writeLog(AppSession.instance.core,TAG,"uploadNetAndSdpStateApi:"+
                        " requeest failed: code=${responseData.code}== " +
                        " message=${responseData.message}，responseStr=${responseStr}")
            }
        }catch (exception: Exception) {
            // Also reached if the callback itself throws inside the try; onFailed is only called
            // here when no callback outcome has been delivered yet.
            if (!delivered) callback?.onFailed(errorCode,exception.message,"")
            //异常退出/数据解析异常
            Log.d(TAG, "handleRestApiResponse: ==============currentThread.name="+Thread.currentThread().name)
            // The exception is logged whether or not a callback outcome was already delivered,
            // together with the full raw response.
            AppLogger.writeLog(AppSession.instance.core,TAG, "uploadNetAndSdpStateApi: catch exception: "+
                    "cause=${exception.cause}== " +
                    " message=${exception.message}" +
                    ",responseStr=$responseStr")
        }
    }

}
