/*
 * Holds the JavaScript method-name strings used by the web code for login success and failure,
 * platform and token checks, third-party login info and result, app launch, downloads and
 * knockSpa.
 */
package com.valvimex.velnoria.main.webutils

object WebConstant {
    /**定义一些JavaScript方法名称*/
    val JS_LOGIN_SUCCESS_METHOD_NAME = "setLoginInfo"
    val JS_LOGIN_FAILED_METHOD_NAME = "loginFailed"
    val JS_LOGIN_PLATFORM_METHOD_NAME = "getPlatForm"
    val JS_TOKEN_VALIDATE_METHOD_NAME = "tokenValidate"
    val JS_THIRD_LOGIN_METHOD_NAME = "getThirdloginInfo"
    val JS_THIRD_LOGIN_RESULT_NAME = "getThirdLoginResult"
    val JS_SCHEME_LAUNCH_APP_NAME = "launchApp"
    val JS_WEBVIEW_DOWNLOAD = "downloadAction"
    val JS_LOGIN_SPA_METHOD_NAME = "knockSpa"
}
