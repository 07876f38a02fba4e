/*
 * Defines the result contract for account service requests: onSuccess delivers the resolved
 * Account, and onFailed delivers an integer code from the companion table with an optional
 * message. Nested callbacks cover agent registration, heartbeat fetch, heartbeat shutdown and MD5
 * requests, and each of them reports failure with string codes and free text rather than the
 * integer table.
 */
package com.valvimex.velnoria.main.callback

import com.valvimex.velnoria.api.http.beans.response.AgentIdResponse
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.HeartBeatResponse
import com.dalletec.velnoria.storage.database.entity.Account

interface RequestServiceCallback {

    fun onSuccess(account: Account)

    /**
     * message defaults to null, so implementations must handle a failure that carries only a code.
     */
    fun onFailed(code: Int, message: String? = null)

    companion object {

        // Codes 1000 to 1014 cover network, certificate, ticket, cookie and jsbridge failures,
        // while the two JWT token codes sit apart at 41006 and 4130.
        val ERROR_NET_ERROR = 1000
        val ERROR_CERTIFICATE_APPLY_FAILED = 1001
        val ERROR_CERTIFICATE_APPLY_FAILED_PROD = 1002
        val ERROR_USETICKET_OVERDUE = 1003 // 使用凭证过期
        val ERROR_USETICKET_FAILED = 1004//申请使用凭证失败
        val ERROR_VPNNODE_FAILED = "1005" // 获取连接节点失败
        val ERROR_SESSION_FAILED = "1006" // 获取不到有效的 session信息
        val ERROR_CERTIFICATE_APPLY_FAILED_ENC = 1007 // 客户端证书申请失败
        val ERROR_CERTIFICATE_APPLY_FAILED_PARA = 1008 // 客户端证书申请失败
        val ERROR_CERTIFICATE_APPLY_FAILED_CHAN = 1009 // 客户端证书申请失败
        val ERROR_CERTIFICATE_APPLY_FAILED_LOGIN_ERROR = 1010 // 客户端证书申请失败
        val ERROR_CERTIFICATE_APPLY_FAILED_PK = 1011 // 客户端证书申请失败

        val ERROR_COOKIE_APPLY_FAILED = 1012 //申请cookie失败
        val ERROR_JSBRIDGE_LOGIN_FAILED = 1013 //jsbridge申请登录页失败接口
        val ERROR_JSBRIDGE_CERTIFICATE_FAILED = 1014 //jsbridge申请客户端证书失败接口
        val ERROR_JWTTOKEN_APPLY_FAILED = 41006 //jwttoken失败
        val ERROR_JWTTOKEN_APPLY_ERROR = 4130
    }

    /**
     * Failure codes arrive as a set, so one failure may report several codes and a repeated code
     * appears only once.
     */
    interface RegisterAgentCallBack<T> {
        fun onRegisterSuccess(response: AgentIdResponse)

        fun onFailed(codes: Set<String>, message: String?)
    }

    interface GetHeartBeatCallBack<T> {
        fun onSuccess(response: HeartBeatResponse)
        fun onFailed(code: String?, message: String?)
    }

    /**
     * Unlike the other nested callbacks, success here hands back a value of the type parameter T.
     */
    interface HeartBeatOffCallBack<T> {
        fun onSuccess(data: T)
        fun onFailed(code: String?, message: String?, detail: String?)
    }

    interface RequestMD5CallBack<T> {
        fun onSuccess(response: DataResponse<Any>)
        /**
         * code is non-null here, unlike in the heartbeat callbacks, and message defaults to null.
         */
        fun onFailed(code: String, message: String? = null, detail: String?)
    }
}
