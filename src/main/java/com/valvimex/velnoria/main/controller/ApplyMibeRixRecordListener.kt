/*
 * Decodes the raw velsavio text returned for the trust-device record request and reports the
 * outcome through the callback it was built with. The response passes three early-return checks:
 * blank, the HTTP failure marker, and a first character other than '{'. Only then does Gson parse
 * it as DataResponse<MibeRixStatusBean> through ApplyMibeRixRecordTypeToken. A code of "200" or
 * "10000" goes to onSuccess, and any other code goes to onFailed with the server's code, message
 * and sysId. The listener holds only the URL and the callback, so one instance can take any number
 * of responses.
 */
package com.valvimex.velnoria.main.controller

import android.util.Log
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.MibeRixStatusBean
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.netservice.http.curl.OnVelsavioResPonseListener
import com.google.gson.Gson
import app.format.AppLogger
import app.session.AppSession
import app.util.ErrorCodes

/**
 * The same private tag string is declared in ReportLogListener and VpnSessionVelsavioListener, so
 * log lines from all three share one filter.
 */
private const val TAG = "TcpResponseHelper"

/**
 * Handles the trust-device record response and hands a MibeRixStatusBean payload to the
 * callback. With a null callback, every branch does nothing after logging.
 */
class ApplyMibeRixRecordListener(val requestUrl:String,val callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<MibeRixStatusBean>>?) : OnVelsavioResPonseListener {
    override fun onVelsavioResPonse(responseStr: String?,
                                   errorCode: Int) {
        Log.d(TAG, "reqApplyMibeRixRecord: ========$responseStr current Thread.name=" + Thread.currentThread().name)
        // requestUrl is read only by the blank-response log line below.
        val requestUrl= requestUrl
        // Replaces the incoming velsavio errorCode. Only this value, ErrorCodes.code1040, is used,
        // and only by the catch below.
        val errorCode = ErrorCodes.code1040
        val callback = callback
        Log.d(TAG, "onVelsavioResPonse: =======get the base policydata=$responseStr current Thread.name="+Thread.currentThread().name)
        AppLogger.writeLog(AppSession.instance.core,TAG,"reqApplyMibeRixRecord: ====requestUrl=$responseStr")
        // isNullOrBlank also smart-casts responseStr to a non-null String for the checks that
        // follow, and a whitespace-only response such as "  " ends here with code1037.
        if(responseStr.isNullOrBlank()) {
            Log.d(TAG, "onVelsavioResPonse: =======velsavio return result  null,responseStr=$responseStr")
            AppLogger.writeLog(AppSession.instance.core,TAG,"reqApplyMibeRixRecord: ====return result is blank ,request failed,response=$requestUrl")
            callback?.onFailed(ErrorCodes.code1037,ErrorCodes.velsavioResponseCodeEmptyMsg2,"")
            return
        }
        //http错误
        if(responseStr.contains("Request failed, http status:")) {
            // The marker is tested before the JSON check, so any response containing this text is
            // reported as code1012, even a JSON body.
            Log.d(TAG, "onVelsavioResPonse: =======velsavio return request failed,responseStr=$responseStr")
            AppLogger.writeLog(AppSession.instance.core,TAG,"reqApplyMibeRixRecord: ====return result failed,response=$responseStr")
            callback?.onFailed(ErrorCodes.code1012,ErrorCodes.velsavioRequestFailedMsg,"")
            return
        }

        //返回结果不是json数据，请求失败
        if(!responseStr.startsWith("{")) {
            // Only the first character is tested. Leading whitespace, as in "
            // {\"code\":\"200\"}", fails here with code1012, while text that starts with '{' but
            // is malformed goes on to the parser and its catch.
            AppLogger.writeLog(AppSession.instance.core,TAG,"onVelsavioResPonse:reqApplyMibeRixRecord  request failed,response=$responseStr")
            callback?.onFailed(ErrorCodes.code1012,ErrorCodes.velsavioRequestFailedMsg,"")
            return
        }
        // The try covers parsing and both callback calls, so an exception from either one lands in
        // the catch.
        try {
            //分析数据
            val gson = Gson()
            // The type comes from the TypeToken subclass, so Gson builds
            // DataResponse<MibeRixStatusBean> rather than a map-backed payload.
            val type = ApplyMibeRixRecordTypeToken().type
            // For malformed JSON, Gson throws JsonSyntaxException, a RuntimeException, which the
            // catch reports as code1040.
            val responseData: DataResponse<MibeRixStatusBean> = gson.fromJson(responseStr, type)
            Log.d(TAG, "onVelsavioResPonse: =======json2 object =" + responseData.code+"  mesg="+responseData.message)
            // Only the string codes "200" and "10000" count as success. For example, code "401"
            // goes to onFailed with the server's message and sysId and is written to the app log
            // after the callback.
            if (responseData.code.equals("200") || responseData.code.equals("10000")) {
                Log.d(TAG, "onVelsavioResPonse: ======= request  ok "+responseData.code+"  mesg="+responseData.message
                        + " thread .name="+Thread.currentThread().name)
                //网络请求返回成功
                callback?.onSuccess(responseData)
            } else {
                Log.d(TAG, "onVelsavioResPonse: get base policy failed!!,thread.name="+Thread.currentThread().name)
                //网络请求成功，返回结果却错误
                callback?.onFailed(responseData.code, responseData.message,
                    responseData.sysId)
                AppLogger.writeLog(AppSession.instance.core,TAG,"reqApplyMibeRixRecord:"+
                        " requeest failed: code=${responseData.code}== " +
                        " message=${responseData.message}，responseStr=${responseStr}")
            }
        }catch (exception: Exception) {
            // exception.message may be null, and on this path the sysId argument is always an
            // empty string.
            callback?.onFailed(errorCode,exception.message,"")
            //异常退出/数据解析异常
            Log.d(TAG, "handleRestApiResponse: ==============currentThread.name="+Thread.currentThread().name)
            AppLogger.writeLog(AppSession.instance.core,TAG, "reqApplyMibeRixRecord: catch exception: "+
                    "cause=${exception.cause}== " +
                    " message=${exception.message}" +
                    ",responseStr=$responseStr")
        }
    }

}
