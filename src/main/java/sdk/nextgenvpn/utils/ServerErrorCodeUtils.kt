/*
 * Looks up a server error message from the JSON table returned by
 * ServiceConfig.getServerErrorCode(). The lookup goes by system id, then by error code, then by
 * language. It returns null whenever any of those levels is missing.
 */
package sdk.nextgenvpn.utils

import com.valvimex.velnoria.main.config.ServiceConfig

import org.json.JSONObject

object ServerErrorCodeUtils {
    fun handleErrorMsgByCode(curLanguage: String, code: String?, sysId: String?): String? {
        var message: String? = null
        //需要先判断json文件拿到的类型，
        val serverErrorCode: String? = ServiceConfig.getServerErrorCode()
        // A null, empty or blank sysId, or a missing or empty table, ends the lookup before any
        // parsing.
        if (null == sysId || sysId.isEmpty() || sysId.isBlank() || serverErrorCode.isNullOrEmpty()) {
            return message
        }
        // The org.json constructor throws JSONException on malformed text, and it is not caught
        // here.
        val rootObject = JSONObject(serverErrorCode)
        val childObject: JSONObject = rootObject.optJSONObject(sysId) ?: return message
        val errorCodeObject: JSONObject? = childObject.optJSONObject(code)
        if (null != errorCodeObject) {
            // Any language tag that starts with "zh" reads "zh-hans", so "zh-TW" gets the
            // simplified text. Every other tag, such as "fr", reads "en".
            if (curLanguage.startsWith("zh")) {
                // isNull is true both for an absent key and for an explicit JSON null, so either
                // case leaves message null.
                val zhHansObject: JSONObject? = if (errorCodeObject.isNull("zh-hans")) null else errorCodeObject.optJSONObject("zh-hans")
                if (null != zhHansObject && !zhHansObject.isNull("message")) {
                    message = zhHansObject.optString("message")
                }
            } else {
                val enObject: JSONObject? = if (errorCodeObject.isNull("en")) null else errorCodeObject.optJSONObject("en")
                if (null != enObject && !enObject.isNull("message")) {
                    message = enObject.optString("message")
                }
            }

        }
        return message
    }

}
