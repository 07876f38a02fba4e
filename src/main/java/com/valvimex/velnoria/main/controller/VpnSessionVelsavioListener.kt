/*
 * Turns the raw velsavio text of the VPN session request into a callback result of
 * DataResponse<VPNSessionRes>, which Gson parses through VpnSessionTypeToken. Unlike the other
 * listeners here, it checks for a null callback first and then only logs the raw response and
 * session URL, without parsing. The controller is used only for its TAG in that early log line.
 * Every later log line uses the file-level TAG.
 */
package com.valvimex.velnoria.main.controller

import android.util.Log
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.VPNSessionRes
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.netservice.http.curl.OnVelsavioResPonseListener
import com.google.gson.Gson
import app.format.AppLogger
import app.session.AppSession
import app.util.ErrorCodes

private const val TAG = "TcpResponseHelper"

/**
 * Turns the raw velsavio response of the VPN session request into one callback result. The checks
 * run in this order: blank, HTTP failure text, non-JSON, then parse.
 */
class VpnSessionVelsavioListener(val callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<VPNSessionRes>>?,
                                val controller:CaAccountController,
                                val sessionUrl:String) :
OnVelsavioResPonseListener{
    override fun onVelsavioResPonse(
        responseStr: String?,
        errorCode: Int
    ) {
        // Returns before any parsing or Log.d output, so a null callback leaves only this one
        // app-log entry.
        if(callback==null) {
            AppLogger.writeLog(AppSession.instance.core,controller.TAG,
                "getVpnSessionReq: ======获取vpnSession抛出异常，失败===responseStr=$responseStr,url="+sessionUrl)
            return
        }
        // requestUrl is read only by the blank-response log line below.
        val requestUrl= sessionUrl
        // Shadows the errorCode parameter. The velsavio code passed in is never used, and parse
        // failures report ErrorCodes.code1015.
        val errorCode = ErrorCodes.code1015
        val callback = callback
        Log.d(TAG, "onVelsavioResPonse: =======get the base policydata=$responseStr current Thread.name="+Thread.currentThread().name)
        AppLogger.writeLog(AppSession.instance.core,TAG,"getVpnSessionReq: ====requestUrl=$responseStr")

        // A whitespace-only response such as "  " ends here with code1037, and this check also
        // smart-casts responseStr to non-null.
        if(responseStr.isNullOrBlank()) {
            Log.d(TAG, "onVelsavioResPonse: =======velsavio return result  null,responseStr=$responseStr")
            AppLogger.writeLog(AppSession.instance.core,TAG,"getVpnSessionReq: ====return result is blank ,request failed,response=$requestUrl")
            callback?.onFailed(ErrorCodes.code1037,ErrorCodes.velsavioResponseCodeEmptyMsg2,"")
            return
        }
        //http错误
        if(responseStr.contains("Request failed, http status:")) {
            // The marker is tested before the JSON check, so any response containing this text is
            // reported as code1012, even a JSON body.
            Log.d(TAG, "onVelsavioResPonse: =======velsavio return request failed,responseStr=$responseStr")
            AppLogger.writeLog(AppSession.instance.core,TAG,"getVpnSessionReq: ====return result failed,response=$responseStr")
            callback?.onFailed(ErrorCodes.code1012,ErrorCodes.velsavioRequestFailedMsg,"")
            return
        }

        //返回结果不是json数据，请求失败
        if(!responseStr.startsWith("{")) {
            // Only the first character is tested. Leading whitespace, as in " {\"code\":\"200\"}",
            // fails here with code1012, while malformed text that starts with '{' falls through to
            // the parser.
            AppLogger.writeLog(AppSession.instance.core,TAG,"onVelsavioResPonse:getVpnSessionReq  request failed,response=$responseStr")
            callback?.onFailed(ErrorCodes.code1012,ErrorCodes.velsavioRequestFailedMsg,"")
            return
        }
        // The try covers parsing and both callback calls, so an exception thrown from either one
        // reaches the catch.
        try {
            //分析数据
            val gson = Gson()
            val type = VpnSessionTypeToken().type
            // Gson throws JsonSyntaxException, a RuntimeException, for malformed JSON, and the
            // catch reports that as code1015.
            val responseData: DataResponse<VPNSessionRes> = gson.fromJson(responseStr, type)
            Log.d(TAG, "onVelsavioResPonse: =======json2 object =" + responseData.code+"  mesg="+responseData.message)
            // Only the string codes "200" and "10000" count as success. For example, code "403"
            // goes to onFailed with the server's message and sysId.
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
                // Written after onFailed returns, so a callback that throws skips this log line
                // and goes to the catch.
                AppLogger.writeLog(AppSession.instance.core,TAG,"getVpnSessionReq:"+
                        " requeest failed: code=${responseData.code}== " +
                        " message=${responseData.message}，responseStr=${responseStr}")
            }
        }catch (exception: Exception) {
            // exception.message may be null, and on this path the sysId argument is always an
            // empty string.
            callback?.onFailed(errorCode,exception.message,"")
            //异常退出/数据解析异常
            Log.d(TAG, "handleRestApiResponse: ==============currentThread.name="+Thread.currentThread().name)
            AppLogger.writeLog(AppSession.instance.core,TAG, "getVpnSessionReq: catch exception: "+
                    "cause=${exception.cause}== " +
                    " message=${exception.message}" +
                    ",responseStr=$responseStr")
        }
    }

}
