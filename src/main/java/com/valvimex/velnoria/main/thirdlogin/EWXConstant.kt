/*
 * Constants for the third-party login code: DingTalk result codes, key strings, and fixed
 * authorization query values.
 */
package com.valvimex.velnoria.main.thirdlogin

object EWXConstant {
    val DDTALK_ERROR_OK: Int = 0
    val DDTALK_ERR_USER_CANCEL: Int = -2
    val DDTALK_ERR_AUTH_DENIED: Int = -4
    val DINGTALK_KEY = "dingtalkKey"
    val DING_RESULT_KEY = "caDingTalkKey"
    val FEISHU_APP_SERVER = "Feishu"

    /* 定义一些常量 */
    val DDAUTH_NONCE = "ddauth_nonce"
    val DDAUTH_STATE = "ddauth_state"
    val DDAUTH_PROMPT = "consent"
    /**
     * Already URL-encoded: %20 is a space, so encoding it again would give %2520.
     */
    val DDAUTH_RESPONSE_SCOPE = "openid%20corpid"
    val DDAUTH_RESPONSE_TYPE = "code"


    val DING_RESULT_ACTION: String = "com.dalletec.dingding.auth.result";
}
