/*
 * Runs an interactive login from a CASdkHelper through a fixed chain of callbacks. User fields are
 * checked and turned into an Account, a certificate is requested, then a JWT token is requested,
 * the account and login flags are saved, and the VPN node list is fetched. Any failure before the
 * token succeeds ends in onAuthFailed. Once the token succeeds, the listener always gets
 * onAuthSuccess, even if the node list fails, and a policy refresh follows. handleLoginInteractive
 * must run first, because it stores the context that the event broadcasts use.
 */
package com.valvimex.velnoria.main.businessre

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import app.format.AppLogger
import repository.AccountRepository
import app.session.AppSession
import app.util.Base64Utils
import app.util.DeviceInfo2
import app.util.ErrorCodes
import app.util.HashUtils
import app.util.UuidUtils
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
import com.valvimex.velnoria.main.bean.CASdkHelper
import com.valvimex.velnoria.main.callback.OnConfigInitCallback
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.callback.RequestServiceCallback.HeartBeatOffCallBack
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import com.valvimex.velnoria.main.controller.CaConfigController
import com.valvimex.velnoria.main.controller.OnPolicyChangeListener
import com.valvimex.velnoria.main.webview.IWebViewManager.OnAuthListener
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson

/**
 * 交互式登录连接数据处理
 */
object LoginHandler {

    private val TAG: String = "LoginHandler"
    /**
     * Set only by handleLoginInteractive. Because it is lateinit, calling sendEventBroadCast (for
     * example through refreshBasePolicy) before any login attempt throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    /**
     * A null helper ends the flow with code1001 before any user field is read.
     */
    private fun parseUserInfo(helper: CASdkHelper?, listener: OnAuthListener) {
        if (helper == null) {
            listener.onAuthFailed(ErrorCodes.code1001, ErrorCodes.sdkHelperNullMsg, "")
            return
        }
        parseUserInfoDetail(helper, listener)
    }

    /**
     * Fields are checked in the order name, ticket, login key. The first blank one reports its own
     * code and stops, so a call reports at most one failure. For example, with name "alice" and a
     * blank ticket the result is code1005, and the login key is never read.
     */
    private fun parseUserInfoDetail(helper: CASdkHelper, listener: OnAuthListener) {
        val userInfo = helper.userInfoModel
        if (userInfo == null) {
            listener.onAuthFailed(ErrorCodes.code1002, ErrorCodes.loginInfoNullMsg, "")
            return
        }
        val userName = userInfo.userName
        if (userName.isNullOrBlank()) {
            listener.onAuthFailed(ErrorCodes.code1003, ErrorCodes.userNameNullMsg, "")
            return
        }
        val userTicket = userInfo.userTicket
        if (userTicket.isNullOrBlank()) {
            listener.onAuthFailed(ErrorCodes.code1005, ErrorCodes.userTicketNullMsg, "")
            return
        }
        val userLoginKey = userInfo.userLoginKey
        if (userLoginKey.isNullOrBlank()) {
            listener.onAuthFailed(ErrorCodes.code1004, ErrorCodes.userLoginKeyNullMsg, "")
            return
        }

        val uuid = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        val uid = userName + "@" + uuid + ".cas"
        val account = Account().apply {
            this.userName = userName
            this.userLoginKey = userLoginKey
            this.userTicket = userTicket
            this.uuid = uuid
            this.uid = uid
        }
        applyUserCertifycate(account, helper, listener)
    }

    /**
     * The code goes under the extra key ErrorCodes.code10122, which is the same key
     * SdkInteractiveReceiver reads back. The code may be null.
     */
    internal fun sendEventBroadCast(code: String?) {
        val intent = Intent()
        intent.putExtra(ErrorCodes.code10122, code)
        intent.action = "sdk.nextgenvpn.event.sdkinteractive"
        context.sendBroadcast(intent)
    }

    /**
     * 申请证书
     */
    private fun applyUserCertifycate(
        account: Account?,
        helper: CASdkHelper,
        listener: OnAuthListener
    ) {
        // This repeats the name check because the account parameter is nullable. A null account or
        // blank name gives code1003.
        if (account == null || account.userName.isNullOrBlank()) {
            listener.onAuthFailed(ErrorCodes.code1003, ErrorCodes.userNameNullMsg, "")
            return
        }
        if (account.userLoginKey.isNullOrBlank()) {
            listener.onAuthFailed(ErrorCodes.code1005, ErrorCodes.userTicketNullMsg, "")
            return
        }
        // If getInstance() returns null, the safe call skips the request and neither listener
        // callback ever fires.
        CaAccountController.getInstance()?.applyCertificate(
            account,
            object : HeartBeatOffCallBack<Account> {
                override fun onFailed(code: String?, message: String?, requestId: String?) {
                    Log.d(
                        TAG,
                        "onFailed: =======获取证书失败，触发登录失败的回调====message=$message"
                    )
                    AppLogger.log(
                        AppSession.instance.core,
                        TAG,
                        "onFailed: =======获取证书失败，触发登录失败的回调====message=$message"
                    )
                    // A non-blank code is parsed with toInt and passed on with its request id. A
                    // null or blank code becomes ERROR_JSBRIDGE_CERTIFICATE_FAILED with an empty
                    // request id.
                    if (!code.isNullOrBlank()) {
                        listener.onAuthFailed(code.toInt(), message, requestId)
                    } else {
                        listener.onAuthFailed(
                            RequestServiceCallback.ERROR_JSBRIDGE_CERTIFICATE_FAILED,
                            "获取证书失败",
                            ""
                        )
                    }
                }

                override fun onSuccess(account: Account) {
                    Log.d(
                        TAG,
                        "onSuccess: =======获取证书成功，开始请求jwtToken==="
                    )
                    AppLogger.log(
                        AppSession.instance.core,
                        TAG,
                        "===========onSuccess: =======获取证书成功，开始请求jwtToken=" +
                                "  currentThread.name=" + Thread.currentThread().name
                    )
                    // The chain continues with the account returned by the certificate call, not
                    // the one built in parseUserInfoDetail.
                    getJwtToken(account, helper, listener)
                }

            },
            false,
            true,
            AppLogger.newRequestId()!!
        )
    }

    /**
     * The context is stored before parsing starts, because the later steps can broadcast through
     * it.
     */
    fun handleLoginInteractive(
        context: Context,
        caSdkHelper: CASdkHelper,
        onLoginStateListener: OnAuthListener
    ) {
        this.context = context
        parseUserInfo(caSdkHelper, onLoginStateListener)
    }

    @SuppressLint("StaticFieldLeak")
    fun registerAgentIdAgain() {
        //再次注册agentId 接口
        val agentId = StringBuffer()
        val account = AppSp.currentAccount
        if (account == null) {
            agentId.append("@").append(UuidUtils.toShortId(UuidUtils.getDeviceUuid()))
        } else {
            val userName = account.userName
            if (TextUtils.isEmpty(userName)) {
                agentId.append("@").append(UuidUtils.toShortId(UuidUtils.getDeviceUuid()))
            } else {
                agentId.append(userName).append("@")
                    .append(UuidUtils.toShortId(UuidUtils.getDeviceUuid()))
            }
        }
        val osBrand = DeviceInfo2.getModel()
        CaConfigController.getInstance()
            .getRegisterId(
                AppSession.instance.context,
                ServiceConfig.formatConfigUrl(ServiceConfig.getThirdInitServerUrl()),
                agentId.toString(),
                osBrand,
                0,
                object : OnConfigInitCallback {
                    override fun onExecuting() {}
                    override fun onSuccess() {
                        Log.d(TAG, "onSuccess: ========注册agentId成功了=====")
                    }

                    override fun onFailed(e: Throwable?) {
                        Log.d(TAG, "onFailed: ========注册agentId失败了=====")
                    }
                })
    }

    /**
     * 获取jwtToken，成功后保存账号并拉取sdp列表
     */
    internal fun getJwtToken(
        account: Account,
        helper: CASdkHelper,
        listener: OnAuthListener
    ) {
        // As with the certificate request, a null controller instance skips the call and the
        // listener is never told.
        CaAccountController.getInstance()?.getJwtToken(
            account,
            object : HeartBeatOffCallBack<Account> {
                override fun onSuccess(account: Account) {
                    Log.d(
                        TAG,
                        "onSuccess: =======获取jwtToken成功，认为用户登录成功，开始请求sdp列表==="
                    )
                    // The order matters. setCurrentAccount must run before
                    // fetchVpnNodeInfoWithFinish, because both of its callbacks read
                    // AppSp.currentAccount with !!.
                    AccountRepository.saveAccount(account)
                    AppSp.setCurrentAccount(account)
                    AppSp.setAccountLogin(true)
                    AppSp.setUserAppId(helper.appId)
                    fetchVpnNodeInfoWithFinish(account, listener)
                }

                override fun onFailed(code: String?, message: String?, requestId: String?) {
                    Log.d(
                        TAG,
                        "onFailed: =======获取jwtToken失败，触发登录失败的回调===",
                    )
                    AppLogger.log(
                        AppSession.instance.core,
                        TAG,
                        "onFailed: =======获取jwtToken失败，触发登录失败的回调===",
                    )
                    // A numeric code is passed on; a missing or non-numeric code is reported as
                    // ERROR_JWTTOKEN_APPLY_FAILED. The request id is not passed on.
                    listener.onAuthFailed(
                        code?.toIntOrNull() ?: RequestServiceCallback.ERROR_JWTTOKEN_APPLY_FAILED,
                        message,
                        ""
                    )
                }

            },
            true
        )
    }

    /**
     * Both outcomes re-register the agent id, report onAuthSuccess and then refresh the policy, so
     * a node-list failure never fails the login. Callers must have set AppSp.currentAccount first,
     * or the !! throws.
     */
    fun fetchVpnNodeInfoWithFinish(account: Account, onLoginStateListener: OnAuthListener) {
        //获取sdp列表
        CaAccountController.getInstance()?.getVpnNodes(
            ServiceConfig.getRaService(),
            account,
            object :
                HeartBeatOffCallBack<DataResponse<VpnNodesRes>> {
                override fun onSuccess(data: DataResponse<VpnNodesRes>) {
                    //再次注册agentId 接口
                    registerAgentIdAgain()
                    Log.d(
                        TAG,
                        "onSuccess: =======获取sdp数据成功，并将数据保存，==="
                    )
                    AppLogger.log(
                        AppSession.instance.core,
                        TAG,
                        "onSuccess: =======获取sdp数据成功，并将数据保存，==="
                    )
                    // The MD5 is taken over the Base64 of the UTF-8 JSON of data.data. The hash is
                    // saved before the node data itself.
                    val jsonData = Gson().toJson(data.data)
                    val base64 = Base64Utils.encode(jsonData.toByteArray(Charsets.UTF_8))
                    val md5 = HashUtils.md5(base64)
                    //保存数据的md5值
                    ServiceConfig.saveVpnInfoMD5(md5)
                    ServiceConfig.saveVpnInfo(data.data)
                    // The listener receives the stored current account rather than the account
                    // parameter.
                    onLoginStateListener.onAuthSuccess(AppSp.currentAccount!!)
                    refreshBasePolicy()
                }

                override fun onFailed(
                    code: String?,
                    message: String?,
                    requestId: String?
                ) {
                    //再次注册agentId 接口
                    registerAgentIdAgain()
                    Log.d(
                        TAG,
                        "onFailed: =======获取sdp数据失败，但不能影响登录，在登录成功后再拉一次sdp列表的数据，==="
                    )
                    AppLogger.log(
                        AppSession.instance.core,
                        TAG,
                        "onFailed: =======获取sdp数据失败，但不能影响登录，在登录成功后再拉一次sdp列表的数据，==="
                    )
                    // This is the same success report as the success path, with no saved node data
                    // or MD5.
                    onLoginStateListener.onAuthSuccess(AppSp.currentAccount!!)
                    refreshBasePolicy()
                }
            }
        )
    }


    /**
     * Only a policy reported as changed sends the code1016 broadcast. An unchanged policy does
     * nothing. The broadcast needs the context set by handleLoginInteractive.
     */
    fun refreshBasePolicy() {
        CaConfigController.getInstance().requestPolicy(object : OnPolicyChangeListener {
            override fun onPolicyChanged(changed: Boolean) {
                if (changed) {
                    sendEventBroadCast(ErrorCodes.code1016)
                }
            }
        })
    }

}
