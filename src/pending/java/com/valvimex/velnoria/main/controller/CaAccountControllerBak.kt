package com.valvimex.velnoria.main.controller

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import app.format.AppLogger
import app.session.AppSession
import app.storage.AccountRepository
import app.util.ClientTagProvider
import app.util.DateHelper
import app.util.DeviceIdProvider
import app.util.DeviceInfo
import app.util.DeviceInfo3
import app.util.ErrorCodes
import app.util.UuidUtils
import com.valvimex.otp.api.CaString
import com.valvimex.otp.api.DalleTecAppApi
import com.valvimex.velnoria.api.CaLocalInterfaceApi
import com.valvimex.velnoria.api.CaServiceInterfaceApi
import com.valvimex.velnoria.api.http.beans.request.AccessNetWorkRequest
import com.valvimex.velnoria.api.http.beans.request.AccessStateRequest
import com.valvimex.velnoria.api.http.beans.request.AgentInfo
import com.valvimex.velnoria.api.http.beans.request.AgentRequest
import com.valvimex.velnoria.api.http.beans.request.CertificateRequest
import com.valvimex.velnoria.api.http.beans.request.ClickLogOffDeviceReq
import com.valvimex.velnoria.api.http.beans.request.ClientLoginListRequest
import com.valvimex.velnoria.api.http.beans.request.HeatBeatOffRequest
import com.valvimex.velnoria.api.http.beans.request.HeatBeatRequest
import com.valvimex.velnoria.api.http.beans.request.JwtTokenRequest
import com.valvimex.velnoria.api.http.beans.request.PolicyRequest
import com.valvimex.velnoria.api.http.beans.request.PolicySetInfo
import com.valvimex.velnoria.api.http.beans.request.RefreshWifiPwdReq
import com.valvimex.velnoria.api.http.beans.request.ReportFeedBackBean
import com.valvimex.velnoria.api.http.beans.request.ReportInfoBean
import com.valvimex.velnoria.api.http.beans.request.ReportLogRequest
import com.valvimex.velnoria.api.http.beans.request.SessionReq
import com.valvimex.velnoria.api.http.beans.request.UnBindReq
import com.valvimex.velnoria.api.http.beans.request.UpdateInfo
import com.valvimex.velnoria.api.http.beans.request.VPNodeReq
import com.valvimex.velnoria.api.http.beans.response.AgentIdResponse
import com.valvimex.velnoria.api.http.beans.response.ClientDeviceListRes
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.ExtraBean
import com.valvimex.velnoria.api.http.beans.response.HeartBeatOffTimeResponse
import com.valvimex.velnoria.api.http.beans.response.HeartBeatResponse
import com.valvimex.velnoria.api.http.beans.response.JwtTokenResponse
import com.valvimex.velnoria.api.http.beans.response.LocalConfigResponse
import com.valvimex.velnoria.api.http.beans.response.LogoffDeviceRes
import com.valvimex.velnoria.api.http.beans.response.PolicyResponse
import com.valvimex.velnoria.api.http.beans.response.RefrehPwdResponse
import com.valvimex.velnoria.api.http.beans.response.UserTicketResponse
import com.valvimex.velnoria.api.http.beans.response.VPNSessionRes
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.CertificateConfig
import com.valvimex.velnoria.main.config.ServiceConfig
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson
import t6.while__2
import w8.continue__2

/**
 * Private constructor, so the only way to get an instance is getInstance. Apart from TAG the class
 * keeps no state of its own; everything shared between calls lives in ServiceConfig,
 * CertificateConfig, AppSession and AccountRepository.
 */
class CaAccountControllerBak private constructor() {
    private val TAG = "CaAccountController"

    companion object {
        /**
         * Created on the first getInstance call and then returned to every later caller; nothing
         * in this class ever sets it back to null.
         */
        private var mInstance: CaAccountControllerBak? = null

        /**
         * The outer null check skips the lock once the instance exists, and the second check
         * inside synchronized on the class object stops a thread that waited on the lock from
         * building a second instance.
         */
        fun getInstance(): CaAccountControllerBak? {
            if (mInstance == null) {
                synchronized(CaAccountControllerBak::class.java) {
                    if (mInstance == null) {
                        mInstance = CaAccountControllerBak()
                    }
                }
            }
            // Declared nullable, but after the block above it has always been assigned, so callers
            // here get a non-null value.
            return mInstance
        }
    }

    /**
     * 获取网络准入数据
     */
    @SuppressLint("CheckResult")
    fun accessNetworkReq(
        requestUrl: String, account: Account, authPwd: String?,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>,
    ) {
        val name = account.userName
        // Short form of the device UUID; it is sent in two fields of the request, as both of the
        // second and third constructor arguments.
        val deviceId = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        val accessNetWorkRequest =
            AccessNetWorkRequest(
                if (name.isNullOrBlank()) "" else name,
                deviceId, deviceId,
                if (TextUtils.isEmpty(authPwd)) "" else authPwd, "1"
            )
        // The request goes to requestUrl as given. The first block of S4 receives the parsed
        // DataResponse and the second receives the error; the value S4 returns is not kept, which
        // is why the method carries the CheckResult suppression.
        CaServiceInterfaceApi.getInstance().accessNetworkBind(requestUrl, accessNetWorkRequest)
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                AppLogger.instance.log(
                    AppSession.getInstance()
                        .getCore(), TAG, "accessNetworkReq: =======网络准入数据为:" + it?.data
                )
                // This second log only runs when data is present and has no effect on which
                // callback is chosen.
                if (it?.data != null) {
                    AppLogger.instance.log(
                        AppSession.getInstance().getCore(),
                        TAG,
                        "accessNetworkReq: ======获取网络准入数据成功，data= " + it.data
                    )
                }
                // isSuccess alone decides the outcome; a successful reply with null data still
                // goes to onSuccess.
                if (it.isSuccess) {
                    callback.onSuccess(it)
                } else {
                    AppLogger.instance.log(
                        AppSession.getInstance().getCore(),
                        TAG,
                        "accessNetworkReq: ======获取网络准入失败的code= " + it.code + "  msg=" + it.message
                    )
                    // Server-side failures pass the server's own code, message and sysId through
                    // unchanged.
                    callback.onFailed(it.code, it.message, it.sysId)
                }
            }, {
                // Message and cause are logged separately and only when present, so an error with
                // neither produces no log line before the callback.
                if (it?.message != null)
                    AppLogger.instance.log(
                        AppSession.getInstance().getCore(),
                        TAG,
                        "accessNetworkReq: ======获取网络准入失败message，message= " + it.message
                    )
                if (it?.cause != null)
                    AppLogger.instance.log(
                        AppSession.getInstance().getCore(),
                        TAG,
                        "accessNetworkReq: ======获取网络准入失败的cause，cause= " + it.cause
                    )
                // Every error from the call, whatever its message or cause, is reported with the
                // same fixed ErrorCodes pair and an empty sysId, so callers cannot tell error
                // kinds apart here.
                callback.onFailed(
                    ErrorCodes.instance.clickLogOffExceptionMsg2,
                    ErrorCodes.instance.clientListAgentIdNullMsg, ""
                )
            })
    }

    /**
     * 申请证书
     */
    @SuppressLint("CheckResult")
    fun applyCertificate(
        account: Account,
        callback: RequestServiceCallback.HeartBeatOffCallBack<Account>,
        needSave: Boolean = true,
    ) {
        // First of four stages: a CSR and private key are generated locally from userName and
        // uuid. If generation fails nothing is stored and the callback gets
        // ERROR_CERTIFICATE_APPLY_FAILED_PROD as a string.
        var caCertificate =
            CaLocalInterfaceApi.generateClientCertificate(account.userName, account.uuid)
        if (!caCertificate.isSuccess) {
            Log.d(TAG, "applyCertificate: ======生成证书失败回调=======")
            callback.onFailed(RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_PROD.toString(), "生成证书失败", "")
            return
        }

        // The CSR and key are kept on the account and in CertificateConfig before any network
        // call, so they stay stored even if a later stage fails; the !! asserts that a successful
        // result carries both.
        account.genCert = caCertificate.csr!!
        account.genCertKey = caCertificate.key!!
        CertificateConfig.saveGenClientCertificate(caCertificate.csr!!, caCertificate.key!!)

        // The CSR is encrypted with the account's userTicket and uid, so both must already be set
        // on the account before applyCertificate is called.
        val enc = CaLocalInterfaceApi.encryptData(account.userTicket, account.uid, caCertificate.csr)
        if (!enc.isSuccess) {
            // Encryption failure ends the call with ERROR_CERTIFICATE_APPLY_FAILED_ENC; the
            // generated CSR and key saved above are not rolled back.
            callback.onFailed(RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_ENC.toString(), "加密证书失败回调", "")

            return
        }
        // Checked after encryption: uuid and uid are required request fields, and a successful
        // encryption with empty output is still refused with ERROR_CERTIFICATE_APPLY_FAILED_PARA.
        if (account.uuid.isNullOrEmpty() || account.uid.isNullOrEmpty() || enc.encrypt.isNullOrEmpty()) {
            callback.onFailed(RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_PARA.toString(), "加密证书失败回调", "")
            return
        }
        val authUserName = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        val deviceId = StringBuffer(account.userName).append("@").append(authUserName).append(".cas")
        // The empty third field and trailing "1" are constants; agentId is read from ServiceConfig
        // at call time, so its value then is what the RA receives.
        val certificateRequest =
            CertificateRequest(
                account.uid!!, account.uuid!!, "",
                enc.encrypt!!, deviceId.toString(),ServiceConfig.agentId,"1"
            )
        // Sent to the address held in ServiceConfig.raService, with the account's userTicket
        // passed beside the request body.
        CaServiceInterfaceApi.getInstance().getCertificate(ServiceConfig.raService, account.userTicket, certificateRequest)
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4(
                {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "applyCertificate: ============ra的地址是：=======" + ServiceConfig.raService+"===="
                    )
                    // Success requires both retmsg equal to "成功" and retMsgEn equal to "Success";
                    // if either differs the reply is treated as a failure even when the
                    // certificate fields are filled.
                    if (!it.retmsg.equals("成功") || !it.retMsgEn.equals("Success")) {
                        Log.d(TAG, "applyCertificate: ==========申请证书===!it.retmsg.equals(\"成功\") || !it.retMsgEn.equals(\"Success\")=")
                        // A null, empty or blank server message falls back to a fixed retry
                        // prompt, while the log below still records the raw message.
                        val msg = if (it.message.isNullOrEmpty() || it.message.isNullOrBlank()) {
                            "获取证书失败,请重试"
                        } else {
                             it.message.orEmpty()
                        }
                        AppLogger.instance.log(
                            AppSession.getInstance().getCore(),
                            TAG,
                            "applyCertificate: =====接口请求失败，msg=" + it.message + "   code=" + it.code
                        )
                        callback.onFailed(it.code, msg, it.sysId)
                        // return@S4 leaves only this lambda; the outer method returned long before
                        // this block runs.
                        return@S4
                    }
                    // cert_info and challengeCode both arrive encrypted and are decrypted with the
                    // same userTicket and uid used for the CSR.
                    val certInfo =
                        CaLocalInterfaceApi.decryptionData(account.userTicket!!, account.uid!!, it.cert_info)


                    val challenge =
                        CaLocalInterfaceApi.decryptionData(account.userTicket!!, account.uid!!, it.challengeCode)
                    // Both decryptions must succeed; if either fails nothing more is written to
                    // the account and the callback gets ERROR_CERTIFICATE_APPLY_FAILED_CHAN.
                    if (!certInfo.isSuccess || !challenge.isSuccess) {
                        callback.onFailed(RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_CHAN.toString(), "CHANLLENGE参数错误", "")
                        return@S4
                    }
                    // certInfo.data is taken as the bare certificate body and wrapped in PEM BEGIN
                    // and END lines, each on its own line, before it is stored on the account and
                    // in CertificateConfig.
                    val applyCertString = "-----BEGIN CERTIFICATE-----" + "\n" + certInfo.data + "\n-----END CERTIFICATE-----"
                    account.applyCert = applyCertString
                    CertificateConfig .saveApplyAccountCertificate(applyCertString)
                    // The PKCS#12 bundle is built from the locally generated key, the uuid and the
                    // issued certificate, so applyCert has to be set first because this call reads
                    // account.applyCert.
                    val p12Cert =
                        CaLocalInterfaceApi.convertP12Certificate(account.genCertKey, account.uuid, account.applyCert)
                    // A failed conversion leaves applyCert set on the account and saved in
                    // CertificateConfig but does not save the account, and reports
                    // ERROR_CERTIFICATE_APPLY_FAILED_PK.
                    if (!p12Cert.isSuccess) {
                        AppLogger.instance.log(AppSession.getInstance().getCore(),
                            TAG,
                            "applyCertificate: ======!p12Cert.isSuccess()错误，msg=" + it.message + "   code=" + it.code
                        )
                        callback.onFailed(RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_PK.toString(), "PK12转换错误参数错误", "")
                        return@S4
                    }
                    // Only after the P12 conversion succeeds are the P12 data, its password, the
                    // decrypted challenge and the RA's plain portknockCode, challengeCodeApp and
                    // username copied onto the account.
                    account.p12Cert = p12Cert.base64
                    account.p12Pwd = p12Cert.pwd
                    account.challengeCode = challenge.data
                    account.portknockCode = it.portknockCode
                    account.challengeCodeApp = it.challengeCodeApp
                    account.wifiUsername= it.username
                    // With needSave false the caller owns persistence; the account object is still
                    // fully updated in memory before onSuccess.
                    if (needSave)
                        AccountRepository.instance.saveAccount(account)
                    callback.onSuccess(account)
                    // ServiceConfig receives the P12 data only after onSuccess returns, so code
                    // running inside the callback still reads the previous pCKS12Csr and pCKS12Key
                    // values.
                    ServiceConfig.pCKS12Csr = p12Cert.base64
                    ServiceConfig.pCKS12Key = p12Cert.pwd
                },
                {
                    if (it?.message != null)
                        // Message and cause go only to the Android log here; the AppLogger line
                        // below records both together.
                        Log.d(TAG, "applyCertificate: ======证书申请失败的message= " + it.message)
                    if (it?.cause != null)
                        Log.d(TAG, "applyCertificate: ======证书申请失败的cause= " + it.cause)
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "applyCertificate: ======接口捕获异常，msg=" + it?.message + "   cause=" + it?.cause
                    )
                    // Any error from the RA call gives ERROR_JSBRIDGE_CERTIFICATE_FAILED; the CSR
                    // and key saved in the first stage remain stored.
                    callback.onFailed(RequestServiceCallback.ERROR_JSBRIDGE_CERTIFICATE_FAILED.toString(), "获取证书错误", "")
                }
            )
    }

    /**
     * 验证Ticket的有效性
     */
    @SuppressLint("CheckResult")
    fun checkUserTicket(account: Account, callback: RequestServiceCallback?) {
        // Sends the ServiceConfig root and secondary CA values, the account's P12 data and
        // password as set by applyCertificate, and the userTicket being checked, to portalService.
        CaServiceInterfaceApi.getInstance().checkUserTicket(
            ServiceConfig.portalService,
            arrayOf(ServiceConfig.rootCa, ServiceConfig.secondaryCa),
            account.p12Cert, account.p12Pwd, account.userTicket
        )
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                // On success the same account object is returned unchanged. callback may be null,
                // in which case every result is dropped.
                if (it.isSuccess) {
                    callback?.onSuccess(account)
                } else {
                    AppLogger.instance.log(
                        AppSession.getInstance().getCore(),
                        TAG,
                        "checkUserTicket: ======接口请求失败，msg=" + it.message + "   code=" + it.code
                    )
                    // Any non-success reply is reported as ERROR_USETICKET_OVERDUE regardless of
                    // the server's own code.
                    callback?.onFailed(RequestServiceCallback.ERROR_USETICKET_OVERDUE, it.message)
                }
            }, {
                AppLogger.instance.log(AppSession.getInstance().getCore(),
                    TAG,
                    "checkUserTicket: ======接口请求捕获异常，msg=" + it?.message + "   cause=" + it.cause
                )
                // Errors from the call give ERROR_NET_ERROR with no message argument.
                callback?.onFailed(RequestServiceCallback.ERROR_NET_ERROR)

            })
    }

    /**
     * 清除已登录的账户
     */
    fun clearAccount() {
        // Acts on the Account entity type as a whole with no id argument, unlike removeAccount,
        // which passes specific ids.
        AccountRepository.instance.store.else__4(Account::class.java).j()
    }

    /**
     * 点击注销设备
     */
    fun clickLogoffDevice(
        requestUrl: String, userTicket: String?, agentIds: List<String>,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<LogoffDeviceRes>>,
    ) {
        // URL and ticket are checked before anything is sent, URL first, so an empty URL is
        // reported with code1030a even when the ticket is also empty.
        if (TextUtils.isEmpty(requestUrl)) {
            callback.onFailed(
                ErrorCodes.instance.code1030a,
                ErrorCodes.instance.clickLogOffUrlEmptyMsg, ""
            )
            // Returning here means no request is built and the callback has already received
            // exactly one onFailed.
            return
        }
        if (TextUtils.isEmpty(userTicket)) {
            callback.onFailed(
                ErrorCodes.instance.code1025,
                ErrorCodes.instance.clickLogOffUserTicketEmptyMsg, ""
            )
            return
        }
        // The caller's agentIds list is sent as given, even if empty, together with this client's
        // own ServiceConfig.agentId.
        val clickLogOffDeviceReq =
            ClickLogOffDeviceReq(
                agentIds,
                ServiceConfig.agentId
            )
        // The nullable userTicket is passed on after the empty check above, so it is non-empty by
        // this point.
        CaServiceInterfaceApi.getInstance().logOffDevice(requestUrl, userTicket, clickLogOffDeviceReq)
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                AppLogger.instance.log(
                    AppSession.getInstance()
                        .getCore(), TAG, "clickLogoffDevice: ====点击注销设备返回的数据为===:" + it?.data
                )
                if (it?.data != null) {
                    AppLogger.instance.log(
                        AppSession.getInstance().getCore(),
                        TAG,
                        "clickLogoffDevice: ====点击注销设备成功，data= " + it.data
                    )
                }
                // As in accessNetworkReq, the data logs above never affect the outcome; only
                // isSuccess does.
                if (it.isSuccess) {
                    callback.onSuccess(it)
                } else {
                    AppLogger.instance.log(
                        AppSession.getInstance().getCore(),
                        TAG,
                        "clickLogoffDevice: ======点击注销设备失败的code= " + it.code + "   msg=" + it.message + "    sysId=" + it.sysId
                    )
                    // Failures include sysId in both the log line and the callback.
                    callback.onFailed(it.code, it.message, it.sysId)
                }
            }, {
                if (it?.message != null)
                    AppLogger.instance.log(
                        AppSession.getInstance().getCore(),
                        TAG,
                        "clickLogoffDevice: ======点击注销设备失败message，message= " + it.message
                    )
                if (it?.cause != null)
                    AppLogger.instance.log(
                        AppSession.getInstance().getCore(),
                        TAG,
                        "clickLogoffDevice: ======点击注销设备失败的cause，cause= " + it.cause
                    )
                // Every error from the call is reported with code1026 and a fixed message.
                callback.onFailed(
                    ErrorCodes.instance.code1026, ErrorCodes.instance.clickLogOffExceptionMsg, ""
                )
            })
    }

    /**
     * Decodes base64Str with Base64.DEFAULT, reads the bytes as UTF-8 and parses the text as JSON
     * into ExtraBean. Any exception, such as bad base64 or malformed JSON, returns null; an empty
     * input decodes to an empty string, for which Gson also returns null.
     */
    fun decodeExtra(base64Str: String): ExtraBean? {
        val bean: ExtraBean?
        try {
            val extra1 = Base64.decode(base64Str, Base64.DEFAULT)
            val extra2 = String(extra1, Charsets.UTF_8)
            bean = Gson().fromJson<ExtraBean>(extra2, ExtraBean::class.java)
        } catch (exception: Exception) {
            return null
        }
        return bean
    }

    /**
     * Null or blank input returns null without calling the native API.
     */
    private fun encrptCertificate(originCertData: String?): String? {
        if (originCertData == null || originCertData.isBlank()) {
            return null
        }
        val cert: CaString = CaString()
        try {
            // AppEncryptCert writes its output into the CaString holder; a return of 0 is taken as
            // success and the holder's value is returned, any other return gives null.
            if (DalleTecAppApi.AppEncryptCert(originCertData, cert) == 0) {
                return cert.value
            } else {
                return null
            }
        } catch (ex: Exception) {
            // Exceptions are logged and turned into null, so every failure kind looks the same to
            // a caller.
            AppLogger.instance.log(AppSession.getInstance().getCore(),
                TAG,
                "========encrypt certificate error,errMsg=" + ex.message + "====orginCertData=" + originCertData + " \n ======"
            )
            return null
        }
    }

    /**
     * 获取基础策略控制
     */
    @SuppressLint("CheckResult")
    fun getBasePolicyReq(
        requestUrl: String,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<PolicyResponse>>,
    ) {
        // A null or empty agentId is sent as an empty string rather than stopping the call, unlike
        // getClientLoginAndDeviceList, which refuses to send.
        val policyRequest =
            PolicyRequest(
                if (ServiceConfig.agentId.isNullOrEmpty()) "" else ServiceConfig.agentId
            )
        CaServiceInterfaceApi.getInstance().getBasePolicy(requestUrl, policyRequest)
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                // Successful replies are forwarded whole; the caller reads the PolicyResponse from
                // data.
                if (it.isSuccess) {
                    callback.onSuccess(it)
                } else {
                    AppLogger.instance.log(
                        AppSession.getInstance().getCore(),
                        TAG,
                        "getBasePolicyReq: ===========基础策略失败 code=" + it.code + "==  message=" + it.message
                    )
                    callback.onFailed(it.code, it.message, it.sysId)
                }
            }, {
                AppLogger.instance.log(AppSession.getInstance().getCore(),
                    TAG,
                    "getBasePolicyReq: ===========基础策略失败=" + it.message + "==  cause=" + it.cause
                )
                // Errors from the call are reported with the literal code "-1", the error's
                // message and an empty sysId.
                callback.onFailed("-1", it.message, "")
            })
    }

    /**
     * 获取客户端登录信息和已绑定的设备列表
     */
    @SuppressLint("CheckResult")
    fun getClientLoginAndDeviceList(
        requestUrl: String, userId: String,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<ClientDeviceListRes?>?>,
    ) {
        // userId is checked before agentId; each missing value ends the call with its own code and
        // nothing is sent.
        if (TextUtils.isEmpty(userId)) {
            callback.onFailed(
                ErrorCodes.instance.code10212,
                ErrorCodes.instance.clientListUserIdNullMsg, ""
            )
            return
        }
        //agentId 字段为空时 请求失败
        val agentId = ServiceConfig.agentId
        // An empty agentId fails with code1022, and code1021 is passed in the message position.
        if (TextUtils.isEmpty(agentId)) {
            callback.onFailed(
                ErrorCodes.instance.code1022,
                ErrorCodes.instance.code1021, ""
            )
            return
        }
        val req =
            ClientLoginListRequest(userId, agentId)
        // Both checked values are placed in the request, so the server never receives an empty
        // userId or agentId from this method.
        CaServiceInterfaceApi.getInstance().getLoginClientList(requestUrl, req)
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                AppLogger.instance.log(AppSession.getInstance().getCore(),
                    TAG,
                    "getClientLoginAndDeviceList: ====请求注销列表数据为===:" + it?.data
                )
                if (it?.data != null) {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getClientLoginAndDeviceList: ====请求注销列表数据成功，data= " + it.data
                    )
                }
                if (it.isSuccess) {
                    callback.onSuccess(it)
                } else {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getClientLoginAndDeviceList: ======获取注销列表失败的code= " + it.code + "   msg=" + it.message + "    sysId=" + it.sysId
                    )
                    // Server failures pass code, message and sysId through unchanged.
                    callback.onFailed(it.code, it.message, it.sysId)
                }
            }, {
                if (it?.message != null)
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getClientLoginAndDeviceList: ======获取注销列表失败message，message= " + it.message
                    )
                if (it?.cause != null)
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getClientLoginAndDeviceList: ======获取注销列表失败的cause，cause= " + it.cause
                    )
                // Every error from the call is reported with code1027 and a fixed message.
                callback.onFailed(
                    ErrorCodes.instance.code1027, ErrorCodes.instance.clientLogOffExceptionMsg, ""
                )
            })
    }

    /**
     * 获取各个配置MD5的值
     */
    @SuppressLint("CheckResult")
    fun getEachMD5Values(requestUrl: String, callback: RequestServiceCallback.RequestMD5CallBack<DataResponse<Any?>?>) {
        // The try covers only exceptions thrown while the request chain is being built and
        // started; failures delivered through the second block are handled there instead.
        try {
            CaServiceInterfaceApi.getInstance().getEachMD5(requestUrl)
                .o3(while__2.protected__4())
                .W4(continue__2.do__4())
                .S4({
                    // Successful replies are forwarded whole; the caller extracts the MD5 values
                    // from data.
                    if (it.isSuccess)
                        callback.onSuccess(it)
                    else {
                        AppLogger.instance.log(AppSession.getInstance().getCore(),
                            TAG,
                            "getEachMD5Values: ======启动时获取Md5的值失败，code= " + it.code + "  msg=" + it.message
                        )
                        callback.onFailed(it.code, it.message, it.sysId)
                    }
                }, {
                    if (it?.message != null) {
                        Log.d(TAG, "getEachMD5Values: ======获取配置md5的接口失败，message= " + it.message)

                    }
                    if (it?.cause != null) {
                        Log.d(TAG, "getEachMD5Values: ======获取配置md5的接口失败，cause= " + it.cause)

                    }
                    // Errors from the call report ERROR_NET_ERROR with an empty message, and their
                    // details only go to the Android log.
                    callback.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), "", "")

                })
        } catch (e: Exception) {
            // A thrown exception is reported with its own message, unlike the error block above,
            // which sends an empty one.
            callback.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), e.message, "")
        }

    }

    /**
     * Forwards the getErrorCode reply to callback, choosing onSuccess or onFailed by isSuccess
     * alone.
     */
    @SuppressLint("CheckResult")
    fun getGlErrorCode(
        requestUrl: String, callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any?>?>,
    ) {
        CaServiceInterfaceApi.getInstance().getErrorCode(requestUrl)
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                it.data
                if (it.isSuccess) {
                    callback.onSuccess(it)
                } else {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getErrorCode: ======获取后端接口错误码失败，code= " + it.code + " msg=" + it.message
                    )
                    callback.onFailed(it.code, it.message, it.sysId)
                }
            }, {
                if (it?.message != null) {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getErrorCode: ======获取后端接口错误码失败，message= " + it.message
                    )
                }
                if (it?.cause != null) {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getErrorCode: ======获取后端接口错误码失败，cause= " + it.cause
                    )
                }
                // Unlike the MD5 methods, errors here pass the error's message through, which may
                // be null.
                callback.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), it?.message, "")
            })
    }

    /**
     * 获取心跳的时间的偏移量接口
     */
    @SuppressLint("CheckResult")
    fun getHeartBeatOffReq(
        requestUrl: String,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<HeartBeatOffTimeResponse?>?>,
    ) {
        // The request carries agentId and the agent time that DateHelper computes from the stored
        // heartBeatOffTime.
        val heatBeatOffRequest =
            HeatBeatOffRequest(
                ServiceConfig.agentId,
                DateHelper.getAgentTimeWithOffset(ServiceConfig.heartBeatOffTime)
            )
        CaServiceInterfaceApi.getInstance().getHearBeatOff(requestUrl, heatBeatOffRequest)
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                // The try guards only the callback calls: if onSuccess or onFailed throws,
                // onFailed runs again with the reply's code, message and sysId, so a callback can
                // receive two calls.
                try {
                    if (it.isSuccess)
                        callback.onSuccess(it)
                    else {
                        AppLogger.instance.log(AppSession.getInstance().getCore(),
                            TAG,
                            "getHeartBeatOffReq: ==========心跳时间偏差失败：code=" + it.code + "   msg=" + it.message
                        )
                        callback.onFailed(it.code, it.message, it.sysId)
                    }
                } catch (exception: Exception) {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getHeartBeatOffReq: ==========心跳时间偏差异常，异常信息为：" + exception.cause + "   cause=" + exception.message)
                    callback.onFailed(it.code, it.message, it.sysId)
                }
            }, {
                AppLogger.instance.log(AppSession.getInstance().getCore(), TAG, "getHeartBeatOffReq: ==========心跳异常====")
                // Errors from the call report ERROR_NET_ERROR with the error's message.
                callback.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), it?.message, "")
            })
    }

    /**
     * 获取心跳的接口
     */
    @SuppressLint("CheckResult")
    fun getHeartBeatReq(
        context: Context, requestUrl: String, userTicket: String?,
        callback: RequestServiceCallback.GetHeartBeatCallBack<DataResponse<Any?>?>,
    ) {
        // Example: ticket "t1" with short id "ab12" gives fullUserId "t1@ab12"; a null or empty
        // ticket gives "@ab12".
        val deviceId = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        val fullUserId = StringBuffer()
        if (TextUtils.isEmpty(userTicket)) {
            fullUserId.append("@")
            fullUserId.append(deviceId)
        } else {
            fullUserId.append(userTicket)
            fullUserId.append("@")
            fullUserId.append(deviceId)
        }

        // Fields in order: agentId, the local IP or empty string, DeviceIdProvider's id,
        // "Android", "Android" plus the release string with no space, fullUserId, CPU bit width,
        // the parsed heartbeat offset and the time-zone id. registerAgentIDs uses "Android " with
        // a space instead.
        val param = HeatBeatRequest(
            if (ServiceConfig.agentId.length == 0) "" else ServiceConfig.agentId,
            if (DeviceInfo.getIpAddress() != null && !TextUtils.isEmpty(DeviceInfo.getIpAddress()))
                DeviceInfo.getIpAddress()
            else
                "",
            DeviceIdProvider.getDeviceId(context),
            "Android",
            "Android" + Build.VERSION.RELEASE,
            fullUserId.toString(),
            DeviceInfo3.getCpuBits(),
            DateHelper.parseOffset(ServiceConfig.heartBeatOffTime),DateHelper.getTimeZoneId()
        )
        CaServiceInterfaceApi.getInstance().getHearBeat(requestUrl, param)
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                // On success only data is forwarded, cast to HeartBeatResponse, so a callback must
                // expect that type rather than the wrapper.
                if (it.isSuccess) {
                    callback.onSuccess(it.data as HeartBeatResponse)

                } else {
                    // Server failures pass code and message only; this callback type has no sysId
                    // argument.
                    callback.onFailed(it.code, it.message)

                }
            }, {
                // Errors pass the cause's message in the code position and the error's own message
                // second; with no cause the first argument is null.
                callback.onFailed(it.cause?.message, it.message)
            })
    }

    /**
     * 获取jwtToken
     */
    @SuppressLint("CheckResult")
    fun getJwtToken(account: Account, back: RequestServiceCallback.HeartBeatOffCallBack<Account>?, needSave: Boolean = true) {
        // Example: userName "user1" with short id "ab12" gives "user1@ab12"; a null or empty name
        // gives "@ab12".
        val deviceId = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        val fullUserId = StringBuffer()
        fullUserId.append(if (account.userName.isNullOrEmpty()) "" else account.userName)
        fullUserId.append("@")
        fullUserId.append(deviceId)
        Log.d(TAG, "getJwtToken: ===========jwtToken组装的deviceId=" + fullUserId + "==")
        // Authenticates to portalService with the account's P12 data and password and sends the
        // current userTicket, so the account must already hold both before this call.
        CaServiceInterfaceApi.getInstance().getJwtToken(
            ServiceConfig.portalService,
            arrayOf(ServiceConfig.rootCa, ServiceConfig.secondaryCa),
            account.p12Cert, account.p12Pwd, account.userTicket, JwtTokenRequest(fullUserId.toString())
        )
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                // The cast of data to JwtTokenResponse sits inside the try, so a reply flagged
                // successful but with missing or other data ends in ERROR_JWTTOKEN_APPLY_ERROR; an
                // exception thrown by back.onSuccess lands there as well.
                try {
                    if (it.isSuccess) {
                        // Only jwtToken is changed on the account; with needSave true the whole
                        // account is persisted before the callback runs.
                        account.jwtToken = (it.data as JwtTokenResponse).jwtToken
                        if (needSave) {
                            AccountRepository.instance.saveAccount(account)

                        }
                        back?.onSuccess(account)
                    } else {
                        AppLogger.instance.log(AppSession.getInstance().getCore(),
                            TAG,
                            "getJwtToken: ======接口请求失败，msg=" + it.message + "   code=" + it.code
                        )
                        // Server failures pass code, message and sysId through to the nullable
                        // callback.
                        back?.onFailed(it.code, it.message, it.sysId)
                    }
                } catch (ex: Exception) {
                    if (it?.message != null)
                        Log.d(TAG, "getUserTicket: ======证书申请失败的message= " + it.message)
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getJwtToken: ======接口请求捕获异常，msg=" + ex.message + "   cause=" + ex.cause
                    )
                    // The reply's message and sysId, not the exception's, are passed on with
                    // ERROR_JWTTOKEN_APPLY_ERROR.
                    back?.onFailed(
                        RequestServiceCallback.ERROR_JWTTOKEN_APPLY_ERROR.toString(),
                        it?.message, it?.sysId
                    )
                }
            }, {
                if (it?.message != null)
                    Log.d(TAG, "getUserTicket: ======证书申请失败的message= " + it.message)
                if (it?.cause != null)
                    Log.d(TAG, "getUserTicket: ======证书申请失败的cause= " + it.cause)
                // Errors from the call report ERROR_NET_ERROR with the error's message and an
                // empty sysId.
                back?.onFailed(
                    RequestServiceCallback.ERROR_NET_ERROR.toString(),
                    it?.message, ""
                )
            })
    }

    /**
     * 获取各个MD5的信息集合
     */
    @SuppressLint("CheckResult")
    fun getMD5Value(rquestUrl: String, callback: RequestServiceCallback.RequestMD5CallBack<DataResponse<LocalConfigResponse?>?>) {
        // Same shape as getEachMD5Values but typed as LocalConfigResponse and without the outer
        // try, so an exception thrown while building the chain reaches the caller.
        CaServiceInterfaceApi.getInstance().getAgentMD5(rquestUrl)
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                if (it.isSuccess)
                    callback.onSuccess(it)
                else {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getMD5Value: ======获取localConfig失败，code= " + it.code + "  msg=" + it.message
                    )
                    callback.onFailed(it.code, it.message, it.sysId)
                }
            }, {
                if (it?.message != null) {
                    Log.d(TAG, "getLocalConfig: ======获取localConfig配置的失败，message= " + it.message)
                }
                if (it?.cause != null) {
                    Log.d(TAG, "getUserTicket: ======获取localConfig配置的失败，cause= " + it.cause)

                }
                // Errors report ERROR_NET_ERROR with an empty message; their details go only to
                // the Android log.
                callback.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), "", "")

            })
    }

    /**
     * 获取版本更新信息
     */
    @SuppressLint("CheckResult")
    fun getUpdateInfo(
        requestUrl: String,
        callback: RequestServiceCallback.HeartBeatOffCallBack<UpdateInfo>,
    ) {
        // Every parsed reply goes to onSuccess with no success check, so the caller must judge the
        // UpdateInfo itself; only errors from the call reach onFailed.
        CaServiceInterfaceApi.getInstance().getUpdateInfo(requestUrl)
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                callback.onSuccess(it)
            }, {
                if (it?.message != null) {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getUpdateInfo: ======版本更新接口失败，message= " + it.message
                    )
                }
                if (it?.cause != null) {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getUpdateInfo: ======版本更新接口失败，cause= " + it.cause
                    )
                }
                // The message passed on is the cause's message, which is null when the error has
                // no cause.
                callback.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), it.cause?.message, "")

            })
    }


    /**
     * 获取UserTicket
     */
    @SuppressLint("CheckResult")
    fun getUserTicket(account: Account, callback: RequestServiceCallback?, needSave: Boolean = true) {
        // Sends the jwtToken stored by getJwtToken, authenticated with the account's P12 data and
        // password against the two CA values.
        CaServiceInterfaceApi.getInstance().getUserTicket(
            ServiceConfig.portalService,
            arrayOf(ServiceConfig.rootCa, ServiceConfig.secondaryCa),
            account.p12Cert, account.p12Pwd, account.jwtToken
        )
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                // A successful reply replaces userTicket on the account and, if needSave, saves it
                // before the callback runs; a missing or mistyped data field here is not caught.
                if (it.isSuccess) {
                    account.userTicket = (it.data as UserTicketResponse).userTicket
                    if (needSave) {
                        AccountRepository.instance.saveAccount(account)

                    }
                    // The nullable callback receives the same, updated account object.
                    callback?.onSuccess(account)
                } else {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getUserTicket: ======接口请求失败，msg=" + it.message + "   code=" + it.code
                    )

                    // Non-success codes are checked in order: "40000" maps to
                    // ERROR_USETICKET_OVERDUE, "41006" to ERROR_JWTTOKEN_APPLY_FAILED, "11001" is
                    // handled as a success, and any other code ends in ERROR_USETICKET_FAILED.
                    if (it.code == "40000") {
                        callback?.onFailed(RequestServiceCallback.ERROR_USETICKET_OVERDUE, it.message)
                        return@S4
                    }
                    if (it.code == "41006") {

                        AppLogger.instance.log(AppSession.getInstance().getCore(),
                            TAG,
                            "getUserTicket: ====大token过期====== msg=" + it.message + "=======cause=" + it.code
                        )
                        // The server's message is passed on so the caller can show it; the code
                        // itself is only logged.
                        callback?.onFailed(RequestServiceCallback.ERROR_JWTTOKEN_APPLY_FAILED, it.message)
                        return@S4

                    }
                    // For "11001" the reply data is still used: userTicket is taken as sent and
                    // jwtToken replaces the stored one only when non-empty, so a reply with
                    // jwtToken "" keeps the old token.
                    if (it.code == "11001") {
                        try {
                            account.userTicket = (it.data as UserTicketResponse).userTicket
                            if ((!(it.data as UserTicketResponse).jwtToken.isNullOrEmpty())) {
                                account.jwtToken = (it.data as UserTicketResponse).jwtToken
                            }
                            if (needSave) {
                                AccountRepository.instance.saveAccount(account)

                            }
                            callback?.onSuccess(account)
                        } catch (ex: Exception) {
                            // A failed cast on the first line of the try lands here before any
                            // account field is changed, and the call is reported as
                            // ERROR_USETICKET_FAILED.
                            AppLogger.instance.log(AppSession.getInstance().getCore(),
                                TAG,
                                "getUserTicket: ====接口捕获异常====== msg=" + it.message + "======cause=" + it.code
                            )
                            if (it?.message != null)
                                Log.d(TAG, "applyCertificate: ======证书申请失败的message= " + it.message)
                            if (it?.code != null)
                                Log.d(TAG, "applyCertificate: ======证书申请失败的cause= " + it.code)
                            callback?.onFailed(
                                RequestServiceCallback.ERROR_USETICKET_FAILED,
                                it.message
                            )

                        }
                        return@S4
                    }
                    // Any remaining non-success code is logged twice and reported as
                    // ERROR_USETICKET_FAILED with the server message.
                    AppLogger.instance.log(AppSession.getInstance().getCore(), TAG, "getUserTicket: ======接口请求失败，msg=" + it.message + "   code=" + it.code)
                    Log.d(TAG, "getUserTicket: ==== code=" + it.code + "======")
                    callback?.onFailed(RequestServiceCallback.ERROR_USETICKET_FAILED, it.message)

                }
            }, {
                if (it?.message != null) {
                    Log.d(TAG, "getUserTicket: ======证书申请失败的message= " + it.message)

                }
                if (it?.cause != null) {
                    Log.d(TAG, "getUserTicket: ======证书申请失败的cause= " + it.cause)
                }
                AppLogger.instance.log(AppSession.getInstance().getCore(), TAG, "getUserTicket: ======接口捕获异常，msg=" + it?.message + "   cause=" + it?.cause)
                // Errors from the call give ERROR_NET_ERROR with no message argument.
                callback?.onFailed(RequestServiceCallback.ERROR_NET_ERROR)
            }
            )
    }


    /**
     * 获取VPN节点
     */
    @SuppressLint("CheckResult")
    fun getVpnNodes(
        url: String, account: Account?,
        back: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<VpnNodesRes?>?>?,
    ) {
        // An empty url and a null or blank userTicket are refused before sending, with code1006
        // and code1005; a null account counts as a missing ticket.
        if (url.isEmpty()) {
            back?.onFailed(
                ErrorCodes.instance.code1006,
                ErrorCodes.instance.sdpUrlNullMsg2, ""
            )
            return
        }
        // After this check the ticket is known non-null, so account.userTicket can be passed below
        // without further checks.
        if (account?.userTicket == null || account.userTicket.isBlank()) {
            back?.onFailed(
                ErrorCodes.instance.code1005.toString(),
                "获取登录userTicket为空，请检查", ""
            )
            return
        }
        // Unlike the portal calls, this one authenticates with the SSL CA pair and client
        // certificate and key held in ServiceConfig, not the account's P12. In VPNodeReq the short
        // device id fills the first and third fields, the second is empty and the fourth is the
        // client tag.
        val authUserName = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        CaServiceInterfaceApi.getInstance().getVpnNodes(
            url, arrayOf(
                ServiceConfig.sslRootCa,
                ServiceConfig.sslSecRootCa
            ),
            ServiceConfig.sslClientCa, ServiceConfig.sslClientKEY, account.userTicket,
            VPNodeReq(
                authUserName,
                "",
                authUserName,
                ClientTagProvider.instance.getClientTag()
            )
        )
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                // Successful replies are forwarded whole; the node list is read from data by the
                // caller.
                if (it.isSuccess) {
                    back?.onSuccess(it)
                } else {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getVpnNodes: ======获取sdp列表接口失败，code= " + it.code + "  msg=" + it.message
                    )
                    // Server failures pass code, message and sysId to the nullable callback.
                    back?.onFailed(it.code, it.message, it.sysId)
                }
            }, {
                if (it?.message != null) {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getVpnNodes: ======获取sdp列表接口失败，message= " + it.message
                    )
                }
                if (it?.cause != null) {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getVpnNodes: ======获取sdp列表接口接口失败，cause= " + it.cause
                    )
                }
                // Errors report ERROR_NET_ERROR with the error's message.
                back?.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), it?.message, "")
            }
            )
    }


    /**
     * 获取Vpn session
     */
    @SuppressLint("CheckResult")
    fun getVpnSessionReq(
        url: String,
        connectId: String,
        sessionId: String,
        account: Account,
        back: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<VPNSessionRes?>?>?,
    ) {
        // An empty url returns at once and neither callback method is called, so a caller waiting
        // on back gets no result.
        if (url.isEmpty()) return
        // The session request names the user as userName@shortId; connectId and sessionId are sent
        // as given.
        val authUserName = UuidUtils.toShortId(UuidUtils.getDeviceUuid())

        Log.d(
            "CertificateUtils",
            "getVpnSessionReq让我康康你是啥值: sslClientCa=\n${ServiceConfig.sslClientCa}"
        )

        CaServiceInterfaceApi.getInstance().getVpnSession(
            url, arrayOf(ServiceConfig.sslRootCa, ServiceConfig.sslSecRootCa),
            ServiceConfig.sslClientCa, ServiceConfig.sslClientKEY, account.userTicket,
            SessionReq(account.userName + "@" + authUserName, connectId, sessionId)
        )
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                // The try guards only the callback calls; an exception from either one is reported
                // as onFailed with code1015.
                try {
                    if (it.isSuccess) {
                        back?.onSuccess(it)
                    } else {
                        AppLogger.instance.log(AppSession.getInstance().getCore(),
                            TAG,
                            "getVpnSessionReq: ======获取vpnSession失败=code=" + it.code + "= msg=" + it.message
                        )
                        back?.onFailed(it.code, it.message, it.sysId)
                    }
                } catch (ex: Exception) {
                    AppLogger.instance.log(AppSession.getInstance().getCore(), TAG, "getVpnSessionReq: ======获取vpnSession抛出异常，失败=====")
                    // The reply's message is passed on rather than the exception's.
                    back?.onFailed(ErrorCodes.instance.code1015, it?.message, "")

                }
            }, {
                if (it?.message != null) {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getVpnSessionReq: ======sdp请求session接口失败，message= " + it.message
                    )
                }
                if (it?.cause != null) {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getVpnSessionReq: ======sdp请求session接口接口失败，cause= " + it?.cause
                    )
                }
                // Errors from the call use the same code1015 as the exception path, so callers see
                // one code for both.
                back?.onFailed(ErrorCodes.instance.code1015, it?.message, "")

            }
            )
    }


    /**
     * 获取VPN session
     */
    @SuppressLint("CheckResult")
    fun getVpnSessionReqByVelsaVio(
        url: String,
        connectId: String,
        sessionId: String,
        account: Account,
        isCipher: Boolean,
        logPath: String,
        back: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<VPNSessionRes?>?>?,
    ) {
        // Builds and sends exactly the same SessionReq as getVpnSessionReq and handles replies the
        // same way, without the extra certificate log line.
        if (url.isEmpty()) return
        val authUserName = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        CaServiceInterfaceApi.getInstance().getVpnSession(
            url, arrayOf(ServiceConfig.sslRootCa, ServiceConfig.sslSecRootCa),
            ServiceConfig.sslClientCa, ServiceConfig.sslClientKEY, account.userTicket,
            SessionReq(account.userName + "@" + authUserName, connectId, sessionId)
        )
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                try {
                    if (it.isSuccess) {
                        // Successful replies are forwarded whole to the nullable callback.
                        back?.onSuccess(it)
                    } else {
                        AppLogger.instance.log(AppSession.getInstance().getCore(),
                            TAG,
                            "getVpnSessionReq: ======获取vpnSession失败=code=" + it.code + "= msg=" + it.message
                        )
                        back?.onFailed(it.code, it.message, it.sysId)
                    }
                } catch (ex: Exception) {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getVpnSessionReq: ======获取vpnSession抛出异常，失败====="
                    )
                    // Exceptions from the callback calls are reported with code1015 and the
                    // reply's message.
                    back?.onFailed(ErrorCodes.instance.code1015, it?.message, "")

                }
            }, {
                if (it?.message != null) {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getVpnSessionReq: ======sdp请求session接口失败，message= " + it.message
                    )
                }
                if (it?.cause != null) {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getVpnSessionReq: ======sdp请求session接口接口失败，cause= " + it?.cause
                    )
                }
                back?.onFailed(ErrorCodes.instance.code1015, it?.message, "")

            }
            )
    }

    /**
     * 获取Vpn session
     */
    @SuppressLint("CheckResult")
    fun getVpnSessionReqV3(
        url: String,
        connectId: String,
        sessionId: String,
        account: Account,
        back: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<VPNSessionRes?>?>?,
    ) {
        // Same request and reply handling as getVpnSessionReq, without its extra log line; the
        // three session methods are separate copies, so a change to one does not reach the others.
        if (url.isEmpty()) return
        val authUserName = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        CaServiceInterfaceApi.getInstance().getVpnSession(
            url, arrayOf(ServiceConfig.sslRootCa, ServiceConfig.sslSecRootCa),
            ServiceConfig.sslClientCa, ServiceConfig.sslClientKEY, account.userTicket,
            SessionReq(account.userName + "@" + authUserName, connectId, sessionId)
        )
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                try {
                    if (it.isSuccess) {
                        // Successful replies are forwarded whole to the nullable callback.
                        back?.onSuccess(it)
                    } else {
                        AppLogger.instance.log(AppSession.getInstance().getCore(),
                            TAG,
                            "getVpnSessionReq: ======获取vpnSession失败=code=" + it.code + "= msg=" + it.message
                        )
                        back?.onFailed(it.code, it.message, it.sysId)
                    }
                } catch (ex: Exception) {
                    AppLogger.instance.log(AppSession.getInstance().getCore(), TAG, "getVpnSessionReq: ======获取vpnSession抛出异常，失败=====")
                    back?.onFailed(ErrorCodes.instance.code1015, it?.message, "")


                }
            }, {
                if (it?.message != null) {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getVpnSessionReq: ======sdp请求session接口失败，message= " + it.message
                    )
                }
                if (it?.cause != null) {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "getVpnSessionReq: ======sdp请求session接口接口失败，cause= " + it?.cause
                    )
                }
                back?.onFailed(ErrorCodes.instance.code1015, it?.message, "")
            }
            )
    }


    /**
     * 刷新准入密码
     */
    fun refreshAccessWifiPwd(
        requestUrl: String,
        accessToken: String?,
        uuid: String?,
        callback: RequestServiceCallback.HeartBeatOffCallBack<RefrehPwdResponse>,
    ) {
        // Uses the same empty-URL and empty-token codes and messages as clickLogoffDevice, checked
        // in the same order.
        if (TextUtils.isEmpty(requestUrl)) {
            callback.onFailed(
                ErrorCodes.instance.code1030a,
                ErrorCodes.instance.clickLogOffUrlEmptyMsg, ""
            )
            return
        }
        if (TextUtils.isEmpty(accessToken)) {
            callback.onFailed(
                ErrorCodes.instance.code1025,
                ErrorCodes.instance.clickLogOffUserTicketEmptyMsg, ""
            )
            return
        }
        val authUserName = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        val deviceId = StringBuffer(uuid).append("@").append(authUserName).append(".cas")

        val request =
            RefreshWifiPwdReq(deviceId.toString())
        CaServiceInterfaceApi.getInstance().refreshWifiPwdReq(requestUrl, accessToken, request)
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                AppLogger.instance.log(AppSession.getInstance().getCore(),
                    TAG,
                    "refreshAccessWifiPwd: ====获取刷新准入密码的数据===:" + it
                )
                // Success is judged by the code containing "10000" as a substring, not by
                // isSuccess.
                if (it.code.contains("10000")) {
                    callback.onSuccess(it)
                } else {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "refreshAccessWifiPwd: ======刷新准入密码的失败的code= " + it.code + "   msg=" + it.retmsg + "    sysId=" + it.sysId
                    )
                    // Failure messages come from retmsg rather than message, unlike the other
                    // methods.
                    callback.onFailed(it.code, it.retmsg, it.sysId)
                }
            }, {
                if (it?.message != null)
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "refreshAccessWifiPwd: ======刷新准入密码失败message，message= " + it.message
                    )
                if (it?.cause != null)
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "refreshAccessWifiPwd: ======刷新准入密码失败的cause，cause= " + it.cause
                    )
                // Every error from the call is reported with code1029b and a fixed message.
                callback.onFailed(
                    ErrorCodes.instance.code1029b,
                    ErrorCodes.instance.refreshPwdFailedMsg, ""
                )
            })
    }

    /**
     * 注册AgentIDs
     */
    @SuppressLint("CheckResult")
    fun registerAgentIDs(
        context: Context,
        requestUrl: String,
        devUid: String,
        callback: RequestServiceCallback.RegisterAgentCallBack<DataResponse<Any?>?>,
    ) {
        val deviceId = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        // Reads the device's Bluetooth name from Settings.Secure under "bluetooth_name"; a null or
        // empty value becomes an empty string.
        val mBluetoothName = Settings.Secure.getString(context.contentResolver, "bluetooth_name")
        val deviceKey = if (TextUtils.isEmpty(mBluetoothName)) "" else mBluetoothName
        // agentId may still be empty at this point and is then sent as "". The short device id
        // fills three fields, the OS string is "Android " with a space, and devUid is passed
        // through as given.
        val agentRequest =
            AgentRequest(
                if (ServiceConfig.agentId.length == 0) "" else ServiceConfig.agentId,
                if (DeviceInfo.getIpAddress() != null && !TextUtils.isEmpty(
                        DeviceInfo.getIpAddress()
                    )
                ) DeviceInfo.getIpAddress() else "",
                DateHelper.parseOffset(ServiceConfig.heartBeatOffTime), deviceId, deviceId,
                "",
                deviceId, "Android", DeviceInfo3.getCpuBits(),
                "Android " + Build.VERSION.RELEASE, DeviceIdProvider.getDeviceId(context),
                deviceKey, devUid
            )
        // URLs that have already been tried; handed back to the caller on failure
        var haveUsedUrlList: Set<String> = emptySet()
        CaServiceInterfaceApi.getInstance().registerAgentId(requestUrl, agentRequest)
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                try {
                    if (it.isSuccess) {
                        // data must be an AgentIdResponse; a failed cast, or an exception thrown
                        // by onRegisterSuccess, is caught below and reported like a server
                        // failure.
                        callback.onRegisterSuccess(it.data as AgentIdResponse)
                    } else {
                        AppLogger.instance.log(AppSession.getInstance().getCore(),
                            TAG,
                            "registerAgentIDs: ======注册AgentId的接口失败，code= " + it.code + "  msg=" + it.message
                        )
                        // haveUsedUrlList is a local that starts empty on every call, so the set
                        // handed to onFailed holds just this requestUrl.
                        haveUsedUrlList = haveUsedUrlList + requestUrl
                        callback.onFailed(haveUsedUrlList, it.message)
                    }
                } catch (ex: Exception) {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "registerAgentIDs: ======注册AgentId的接口捕获异常，cause= " + ex.cause + "  msg=" + ex.message
                    )
                    haveUsedUrlList = haveUsedUrlList + requestUrl
                    callback.onFailed(haveUsedUrlList ,ex.message)
                }

            }, {
                haveUsedUrlList = haveUsedUrlList + requestUrl
                if (it?.message != null) {
                    Log.d(TAG, "registerAgentIDs: ======注册AgentId的接口失败，message= " + it.message)

                }
                if (it?.cause != null) {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "registerAgentIDs: ======注册AgentId的接口失败，cause= " + it.cause
                    )
                }
                // Errors from the call also hand back the set with requestUrl and the error's
                // message.
                callback.onFailed(haveUsedUrlList , it.message)

            })
    }

    /**
     * 删除用户账户
     */
    fun removeAccount(vararg ids: Long) {
        // Each id is spread into the store call; calling with no ids passes an empty array.
        AccountRepository.instance.store.else__4(Account::class.java).f(*ids)
    }

    /**
     * 上报日志
     */
    @SuppressLint("CheckResult")
    fun reportLog(requestUrl: String, policyId: String, request: ReportLogRequest?, callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any?>?>) {
        // Three preconditions, a non-empty URL, a ServiceConfig agentId and a non-null request,
        // all fail with the same code1022 and code1021 pair, so the caller cannot tell which one
        // was missing.
        if (requestUrl.isEmpty()) {
            callback.onFailed(
                ErrorCodes.instance.code1022,
                ErrorCodes.instance.code1021, ""
            )
            return
        }
        if (ServiceConfig.agentId.isNullOrEmpty()) {
            callback.onFailed(
                ErrorCodes.instance.code1022,
                ErrorCodes.instance.code1021, ""
            )
            return
        }
        if (request == null) {
            callback.onFailed(
                ErrorCodes.instance.code1022,
                ErrorCodes.instance.code1021, ""
            )
            return
        }
        // policyId is passed beside the request as its own argument and is not checked here.
        CaServiceInterfaceApi.getInstance().reportLog(requestUrl, policyId, request).o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                // Successful replies are forwarded whole; failures pass the server's code, message
                // and sysId.
                if (it.isSuccess) {
                    callback.onSuccess(it)
                } else {
                    AppLogger.instance.log(
                        AppSession.getInstance().getCore(),
                        TAG,
                        "reportLog: ===========上报日志失败 code=" + it.code + "==  message=" + it.message
                    )
                    callback.onFailed(it.code, it.message, it.sysId)
                }
            }, {
                AppLogger.instance.log(AppSession.getInstance().getCore(), TAG, "reportLog: ===========上报日志失败捕获异常信息为=" + it.message + "==  cause=" + it.cause)
            })
    }

    /**
     * 申请解绑设备
     */
    @SuppressLint("CheckResult")
    fun reqBindDeviceReq(
        requestUrl: String,
        agentId: String,
        userId: String,
        applyDesc: String, devUid: String,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any?>?>,
    ) {
        // Checks run userId, agentId, applyDesc in that order and stop at the first empty one;
        // devUid is not checked.
        if (TextUtils.isEmpty(userId)) {
            callback.onFailed(
                ErrorCodes.instance.code10212,
                ErrorCodes.instance.clientListUserIdNullMsg, ""
            )
            return
        }
        if (TextUtils.isEmpty(agentId)) {
            callback.onFailed(
                ErrorCodes.instance.code1022,
                ErrorCodes.instance.code1021, ""
            )
            return
        }
        if (TextUtils.isEmpty(applyDesc)) {
            callback.onFailed(
                ErrorCodes.instance.code1028,
                ErrorCodes.instance.unbindDevApplyDescEmptyMsg, ""
            )
            return
        }
        // agentId comes from the parameter, not ServiceConfig, so the caller chooses which agent
        // the request is for.
        val req = UnBindReq(agentId, userId, applyDesc, devUid)
        CaServiceInterfaceApi.getInstance().unbindDevice(requestUrl, req)
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                AppLogger.instance.log(AppSession.getInstance().getCore(), TAG, "reqBindDeviceReq: ====申请解绑数据为===:" + it?.data)
                if (it?.data != null) {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "reqBindDeviceReq: ====申请解绑数据成功，data= " + it.data
                    )
                }
                // As in the other list and log-off calls, the data logs above never affect the
                // outcome.
                if (it.isSuccess) {
                    callback.onSuccess(it)
                } else {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "reqBindDeviceReq: ======申请解绑失败的code= " + it.code + "   msg=" + it.message + "    sysId=" + it.sysId
                    )
                    callback.onFailed(it.code, it.message, it.sysId)
                }
            }, {
                if (it?.message != null)
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "reqBindDeviceReq: ======申请解绑失败message，message= " + it.message
                    )
                if (it?.cause != null)
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "reqBindDeviceReq: ======申请解绑失败的cause，cause= " + it.cause
                    )
                // Every error from the call is reported with code1029a and a fixed message.
                callback.onFailed(
                    ErrorCodes.instance.code1029a,
                    ErrorCodes.instance.clientLogOffExceptionMsg2, ""
                )
            })
    }


    /**
     * 反馈中心的业务逻辑
     */

    @SuppressLint("CheckResult")
    fun sendFeedback(
        content: String,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any?>?>,
    ) {
        // The target is ServiceConfig.thirdInitServerUrl rather than a parameter. The method then
        // requires, in order, a feedback policy id, an agentId, a current account in AppSp and a
        // non-empty uid, and each missing item has its own error code.
        val url = ServiceConfig.thirdInitServerUrl
        if (TextUtils.isEmpty(url)) {
            callback.onFailed(
                ErrorCodes.instance.code1031,
                ErrorCodes.instance.requestUrlNullMsg, ""
            )
            return
        }
        val policyId = ServiceConfig.getFeedBackPolicyId()
        if (TextUtils.isEmpty(policyId)) {
            callback.onFailed(
                ErrorCodes.instance.code1030b,
                ErrorCodes.instance.policyIdNullMsg, ""
            )
            return
        }
        val agentId = ServiceConfig.agentId
        //agentId 字段为空时 请求失败
        if (TextUtils.isEmpty(agentId)) {
            callback.onFailed(
                ErrorCodes.instance.code1022,
                ErrorCodes.instance.code1021, ""
            )
            return
        }
        val currentAccount = AppSp.currentAccount
        // The current account is read once here; later changes to AppSp during the call do not
        // affect this request.
        if (currentAccount == null) {
            callback.onFailed(
                ErrorCodes.instance.code1032,
                ErrorCodes.instance.countNullMsg, ""
            )
            return
        }
        val dataArray = ArrayList<ReportFeedBackBean?>()
        val deviceId = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        // Example: userName "user1" with short id "ab12" gives "user1@ab12".
        val user = StringBuffer(currentAccount.userName).append("@").append(deviceId).toString()
        // A null uid becomes "" so that the single empty check below covers both null and empty.
        val uid = currentAccount.uid ?: ""

        // uid 字段为空时 请求失败
        if (TextUtils.isEmpty(uid)) {
            callback.onFailed(
                ErrorCodes.instance.code1033,
                ErrorCodes.instance.uidNullMsg, ""
            )
            return
        }
        // One feedback entry: uid, the text, an empty field, the short device id and the current
        // time as formatted by DateHelper.
        dataArray.add(ReportFeedBackBean(uid, content, "", deviceId, DateHelper.formatTimestamp(System.currentTimeMillis())))
        // Wrapped in the same ReportLogRequest type that reportLog sends, with the entry list and
        // policyId set, 120 passed as given and the other optional fields null.
        val request = ReportLogRequest(
            agentId, DeviceInfo.getIpAddress(), user,
            null, null, null, null, dataArray, policyId, 120, null
        )
        // The whole request, including the feedback text, is written to AppLogger before sending.
        AppLogger.instance.log(AppSession.getInstance().getCore(), TAG, "构造上报的参数为：\n$request")
        // Errors from the call, unlike in reportLog, reach onFailed with ERROR_NET_ERROR and the
        // error's message.
        CaServiceInterfaceApi.getInstance().reportLog(url, policyId, request)
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                if (it.isSuccess) {
                    callback.onSuccess(it)
                } else {
                    AppLogger.instance.log(
                        AppSession.getInstance().getCore(),
                        TAG,
                        "reportLog: ===========上报日志失败 code=" + it.code + "==  message=" + it.message
                    )
                    callback.onFailed(it.code, it.message, it.sysId)
                }
            }, {
                AppLogger.instance.log(AppSession.getInstance().getCore(), TAG, "reportLog: ===========上报日志失败捕获异常信息为=" + it.message + "==  cause=" + it.cause)
                callback.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), it.message, "")
            })


    }

    /**
     * 上报准入开启状态和SDP的开启状态
     */
    @SuppressLint("CheckResult")
    fun uploadNetAndSdpStateApi(
        requestUrl: String, netType: String?,
        otpTokenActive: String?, callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any?>?>,
    ) {
        // The current ServiceConfig policyId and policyHash are sent alongside the states.
        val policyInfo =
            PolicySetInfo(ServiceConfig.policyId, ServiceConfig.policyHash)
        // States are added in order, sdpState then accessState, each only when non-empty; for
        // example sdpState "s1" with an empty accessState gives ["s1"].
        val stateList = ArrayList<String>()
        if (!TextUtils.isEmpty(ServiceConfig.sdpState)) {
            stateList.add(ServiceConfig.sdpState)
        }
        if (!TextUtils.isEmpty(ServiceConfig.accessState)) {
            stateList.add(ServiceConfig.accessState)
        }
        // Always two entries, netType then otpTokenActive, even when their values are null.
        val enableData: MutableList<ReportInfoBean> =
            java.util.ArrayList()
        val reportInfoBean = ReportInfoBean("netType", netType)
        val reportOtpInfoBean = ReportInfoBean("otpTokenActive", otpTokenActive)
        enableData.add(reportInfoBean)
        enableData.add(reportOtpInfoBean)
        val info =
            AgentInfo(stateList, enableData)
        // A null or empty agentId is sent as "" rather than stopping the call.
        val request =
            AccessStateRequest(
                if (ServiceConfig.agentId.isNullOrEmpty()) "" else ServiceConfig.agentId,
                policyInfo, info
            )
        CaServiceInterfaceApi.getInstance().getNetAndSdpStateApi(requestUrl, request)
            .o3(while__2.protected__4())
            .W4(continue__2.do__4())
            .S4({
                // Successful replies are forwarded whole; failures pass the server's code, message
                // and sysId.
                if (it.isSuccess) {
                    callback.onSuccess(it)
                } else {
                    AppLogger.instance.log(AppSession.getInstance().getCore(),
                        TAG,
                        "uploadNetAndSdpStateApi: ===========上报准入开启状态和SDP的失败" + "，code=" + it.code + "==  message=" + it.message
                    )
                    callback.onFailed(it.code, it.message, it.sysId)
                }
            }, {
                AppLogger.instance.log(AppSession.getInstance().getCore(), TAG, "uploadNetAndSdpStateApi: ===========上报准入开启状态和SDP的开启状态=" + it.message + "==  cause=" + it.cause)
            })
    }

    /**
     * 获取用户
     */
    fun getAccount(userName: String): Account? = AccountRepository.instance.findAccount(userName)


    /**
     * Returns AccountRepository's allAccounts as it is, with no filtering or sorting here.
     */
    fun getSdkAllAccount(): List<Account> = AccountRepository.instance.allAccounts


}
