/*
 * Finds a localized server error message in the JSON held in ServiceConfig.serverErrorCode. The
 * JSON is nested as sysId, then error code, then language, then "message", and the method returns
 * null whenever any level is absent.
 */
package app.vpn.util

import android.text.TextUtils
import android.util.Log
import com.valvimex.velnoria.main.config.ServiceConfig
import org.json.JSONObject

object ServerErrorCodeUtils {
    private val TAG = ServerErrorCodeUtils::class.java.simpleName
    fun getErrorMessageByCode(curLanguage: String, code: String?, sysId: String?): String? {
        val serverErrorCode = ServiceConfig.serverErrorCode
        Log.d(TAG, "handleErrorMsgByCode: ========11===当前的sysId=$sysId  serverErrorCode=$serverErrorCode")
        if (sysId.isNullOrEmpty() || sysId.isNullOrBlank() || TextUtils.isEmpty(sysId) || serverErrorCode.isNullOrEmpty() || TextUtils.isEmpty(
                serverErrorCode
            )
        ) return null
        var sysIdJSONObj = JSONObject(serverErrorCode).optJSONObject(sysId) ?: return null
        Log.d(
            TAG,
            "handleErrorMsgByCode: ======22=====当前的sysId=$sysId  serverErrorCode=$serverErrorCode"
        )
        var errCodeObj = sysIdJSONObj.optJSONObject(code)
        errCodeObj?.let { codeIt ->
            var langMsgObj: JSONObject? = null
            // Any tag starting with "zh", such as "zh-TW", reads "zh-hans"; every other language
            // reads "en", with no fallback between the two.
            if (curLanguage.startsWith("zh")) {
                if (codeIt.isNull("zh-hans")) return null
                langMsgObj = codeIt.optJSONObject("zh-hans")
            } else {
                if (codeIt.isNull("en")) return null
                langMsgObj = codeIt.optJSONObject("en")
            }
            if (null == langMsgObj) return null

            // isNull also covers an explicit JSON null, so such a message yields null rather than
            // the text "null".
            if (langMsgObj.isNull("message")) return null

            return langMsgObj.optString("message")
        }
        return null
    }
}
