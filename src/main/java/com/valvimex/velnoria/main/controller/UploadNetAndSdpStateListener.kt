/*
 * Handles the text reply of the network and SDP state upload with the same ordered checks as the
 * device-bound listener: blank, then the velsavio failure marker, then text not starting with "{",
 * then Gson parsing into DataResponse<Any>. A parsed code of "200" or "10000" leads to onSuccess,
 * and any other code is passed to onFailed as received. Blank replies get code1037, while the
 * marker, non-JSON and exception paths all report code1012.
 */
package com.valvimex.velnoria.main.controller

import android.util.Log
import app.format.AppLogger
import app.session.AppSession
import app.util.ErrorCodes
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.netservice.http.curl.OnVelsavioResPonseListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

private const val TAG = "TcpResponseHelper"

/**
 * requestUrl is read only in the blank-reply log, and with a null callback every outcome is only
 * logged.
 */
public class UploadNetAndSdpStateListener(private val requestUrl :String,private val callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>?) :
    OnVelsavioResPonseListener {
    /**
     * statusCode is never read, so the branch is chosen from responseStr alone.
     */
    override fun onVelsavioResPonse(responseStr: String?, statusCode: Int) {
        // This is the same code1012 as the marker and non-JSON branches, so a parse exception can
        // be told apart from them only by its message, which is e.message instead of the velsavio
        // failed message.
        val failCode: String = ErrorCodes.getCode1012()

        Log.d(TAG, "onVelsavioResPonse: =======get the base policydata=${responseStr} current Thread.name=${Thread.currentThread().name}")
        val logger:AppLogger = AppLogger
        logger.log(AppSession.getInstance().appCtx, TAG, "uploadNetAndSdpStateApi: ====requestUrl=$responseStr")

        //先处理错误情况：如果返回的结果为空或者有错误Request failed...
        if (responseStr == null || responseStr.isBlank()) {
            Log.d(TAG, "onVelsavioResPonse: =======velsavio return result  null,responseStr=${responseStr}")
            logger.log(AppSession.getInstance().appCtx, TAG, "uploadNetAndSdpStateApi: ====return result is blank ,request failed,response=${requestUrl}")
            // Whitespace-only text such as "   " counts as blank and gets code1037, with an empty
            // string as the third argument.
            callback?.onFailed(ErrorCodes.getCode1037(), ErrorCodes.getVelsavioResponseCodeEmptyMsg2(),"")

        }else if(responseStr?.contains("Request failed, http status:",false) == true){
            Log.d(TAG, "onVelsavioResPonse: =======velsavio return request failed,responseStr=${responseStr}")
            logger.log(AppSession.getInstance().appCtx, TAG, "uploadNetAndSdpStateApi: ====return result failed,response=${responseStr}")
            // The velsavio failure marker is matched before the "{" test, so the marker text is
            // never parsed.
            callback?.onFailed(ErrorCodes.getCode1012(), ErrorCodes.getVelsavioRequestFailedMsg(),"")

        }else if(responseStr?.startsWith("{",false) != true){
            logger.log(AppSession.getInstance().appCtx, TAG, "onVelsavioResPonse:uploadNetAndSdpStateApi  request failed,response=${responseStr}")
            // The "{" test is made at index 0 without trimming, so "[]" or " {...}" with a leading
            // space ends here instead of being parsed.
            callback?.onFailed(ErrorCodes.getCode1012(), ErrorCodes.getVelsavioRequestFailedMsg(),"")

        }else {

            var successDelivered = false
            try {
                // With Any as the type argument, Gson fills data with its default objects, such as
                // maps for JSON objects, lists for arrays and Double for numbers, so data is not a
                // typed bean.
                val type = object : TypeToken<DataResponse<Any>>() {}.type
                val dataResponse: DataResponse<Any> = Gson().fromJson<DataResponse<Any>>(responseStr, type)
                Log.d(TAG, "onVelsavioResPonse: =======json2 object =" + dataResponse.getCode() + "  mesg=" + dataResponse.getMessage())
                // Codes are compared as strings: "10000" succeeds, while "1000" or "200 " falls to
                // the else branch.
                if (dataResponse.getCode().equals("200") || dataResponse.getCode().equals("10000")) {
                    Log.d(TAG, "onVelsavioResPonse: ======= request  ok " + dataResponse.getCode() + "  mesg=" + dataResponse.getMessage()+" thread .name="+Thread.currentThread().name)
                    successDelivered = true
                    callback?.onSuccess(dataResponse)
                } else {
                    Log.d(TAG, "onVelsavioResPonse: get base policy failed!!,thread.name=${Thread.currentThread().name}")
                    // The reply's own code, message and sysId are forwarded unchanged to the
                    // callback.
                    callback?.onFailed(dataResponse?.getCode(), dataResponse?.getMessage(), dataResponse?.sysId)
                    logger.log(AppSession.getInstance().appCtx, TAG, "uploadNetAndSdpStateApi:  requeest failed: code=" + dataResponse?.getCode() + "==  message=" + dataResponse?.getMessage() + "，responseStr=" + responseStr)
                }
            } catch (e: Exception) {
                // Exceptions from the callbacks land here too; onFailed is skipped once onSuccess has been called.
                if (!successDelivered) callback?.onFailed(failCode, e?.message,"")
                Log.d(TAG, "handleRestApiResponse: ==============currentThread.name=${Thread.currentThread().name}")
                logger.log(AppSession.getInstance().appCtx, TAG, "uploadNetAndSdpStateApi: catch exception: cause=" + e?.cause + "==  message=" + e?.message + ",responseStr=" + responseStr)
            }

        }

    }

}
