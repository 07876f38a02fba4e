/*
 * Classifies the text reply of the device-bound query in a fixed order: blank, then the velsavio
 * failure marker, then text not starting with "{", and finally JSON read by Gson into
 * DataResponse<DeviceHasBindReponse>. Only the text decides the outcome, because statusCode is
 * never read. A parsed code of "200" or "10000" goes to onSuccess. Any other code goes to onFailed
 * with the reply's own code, message and sysId. A parse exception goes to onFailed with code1040
 * and the exception message.
 */
package com.valvimex.velnoria.main.controller

import android.util.Log
import app.format.AppLogger
import app.session.AppSession
import app.util.ErrorCodes
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.DeviceHasBindReponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.netservice.http.curl.OnVelsavioResPonseListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Top-level private, so it is visible only in this file and does not clash with the identical TAG
 * in UploadNetAndSdpStateListener.kt.
 */
private const val TAG = "TcpResponseHelper"

/**
 * Turns the raw velsavio text for the device-bound query into one callback, onSuccess or onFailed.
 * With a null callback the outcome is only logged.
 */
public class ReqDeviceHasBeenBindListener(private val requestUrl :String,private val callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<DeviceHasBindReponse>>?) : OnVelsavioResPonseListener {
    override fun onVelsavioResPonse(responseStr: String?, statusCode: Int) {
        Log.d(TAG, "reqDeviceHasBeenBind: ========$responseStr current Thread.name=${Thread.currentThread().name}")
        val responseMsg = responseStr
        val url = requestUrl

        // Used only in the catch branch, so code1040 marks an exception during parsing or field
        // access, while the earlier branches use code1037 or code1012.
        val failCode: String = ErrorCodes.code1040

        val back = callback

        Log.d(TAG, "onVelsavioResPonse: =======get the base policydata=${responseMsg} current Thread.name=${Thread.currentThread().name}")
        val logger:AppLogger = AppLogger
        logger.log(AppSession.getInstance().appCtx, TAG, "reqDeviceHasBeenBind: ====requestUrl=$responseMsg")

        //先处理错误情况：如果返回的结果为空或者有错误Request failed...
        if (responseMsg == null || responseMsg.isBlank()) {
            Log.d(TAG, "onVelsavioResPonse: =======velsavio return result  null,responseStr=${responseMsg}")
            logger.log(AppSession.getInstance().appCtx, TAG, "reqDeviceHasBeenBind: ====return result is blank ,request failed,response=${url}")

            // isBlank also covers whitespace-only text, so a reply made only of spaces gets
            // code1037 here and never reaches the marker or JSON checks. The third argument is an
            // empty string here, while the JSON failure branch passes sysId in that slot.
            back?.onFailed(ErrorCodes.getCode1037(), ErrorCodes.getVelsavioResponseCodeEmptyMsg2(),"")

        }else if(responseMsg?.contains("Request failed, http status:",false) == true){
            // The velsavio failure marker is matched before the JSON shape test, so such text never
            // reaches Gson even if it starts with "{".
            Log.d(TAG, "onVelsavioResPonse: =======velsavio return request failed,responseStr=${responseMsg}")
            logger.log(AppSession.getInstance().appCtx, TAG, "reqDeviceHasBeenBind: ====return result failed,response=${responseMsg}")

            // The marker test is case-sensitive and matches anywhere in the text, so a reply that
            // merely contains the phrase within longer text still ends here.
            back?.onFailed(ErrorCodes.getCode1012(), ErrorCodes.getVelsavioRequestFailedMsg(),"")

        }else if(responseMsg?.startsWith("{",false) != true){
            logger.log(AppSession.getInstance().appCtx, TAG, "onVelsavioResPonse:reqDeviceHasBeenBind  request failed,response=${responseMsg}")
            // startsWith is checked at index 0 with no trimming. A reply such as " {...}" with a
            // leading space, or a JSON array such as "[]", therefore ends here with the same
            // code1012 as the marker branch.
            back?.onFailed(ErrorCodes.getCode1012(), ErrorCodes.getVelsavioRequestFailedMsg(),"")

        }else {

            var callbackRan = false
            try {
                // The anonymous TypeToken subclass keeps the DeviceHasBindReponse type argument at
                // runtime, so Gson builds that class for the data field instead of a generic map.
                val type = object : TypeToken<DataResponse<DeviceHasBindReponse>>() {}.type
                val dataResponse: DataResponse<DeviceHasBindReponse> = Gson().fromJson<DataResponse<DeviceHasBindReponse>>(responseMsg, type)
                Log.d(TAG, "onVelsavioResPonse: =======json2 object =" + dataResponse.getCode() + "  mesg=" + dataResponse.getMessage())
                // Codes are compared as strings: "200" or "10000" lead to onSuccess, while "201"
                // or "0" go to the else branch.
                if (dataResponse.getCode().equals("200") || dataResponse.getCode().equals("10000")) {
                    Log.d(TAG, "onVelsavioResPonse: ======= request  ok " + dataResponse.getCode() + "  mesg=" + dataResponse.getMessage()+" thread .name="+Thread.currentThread().name)
                    callbackRan = true
                    back?.onSuccess(dataResponse)
                } else {
                    Log.d(TAG, "onVelsavioResPonse: get base policy failed!!,thread.name=${Thread.currentThread().name}")
                    callbackRan = true
                    back?.onFailed(dataResponse?.getCode(), dataResponse?.getMessage(), dataResponse?.sysId)
                    logger.log(AppSession.getInstance().appCtx, TAG, "reqDeviceHasBeenBind:  requeest failed: code=" + dataResponse?.getCode() + "==  message=" + dataResponse?.getMessage() + "，responseStr=" + responseMsg)
                }
            } catch (e: Exception) {
                // This also catches exceptions thrown inside onSuccess or onFailed; those are only
                // logged, so no second callback follows one that already ran.
                if (!callbackRan) back?.onFailed(failCode, e?.message,"")
                Log.d(TAG, "handleRestApiResponse: ==============currentThread.name=${Thread.currentThread().name}")
                logger.log(AppSession.getInstance().appCtx, TAG, "reqDeviceHasBeenBind: catch exception: cause=" + e?.cause + "==  message=" + e?.message + ",responseStr=" + responseMsg)
            }

        }

    }

}
