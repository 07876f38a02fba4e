package com.valvimex.velnoria.main.controller

import android.util.Log
import com.valvimex.otp.api.CaString
import com.valvimex.otp.api.DalleTecAppApi
import com.valvimex.velnoria.api.CaLocalInterfaceApi
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.LogoffDeviceRes
import com.valvimex.velnoria.api.http.beans.response.UserCertificateReponse
import com.valvimex.velnoria.api.http.beans.response.UserTicketResponse
import com.valvimex.velnoria.main.bean.CertStatusBean
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.callback.RequestServiceCallback.HeartBeatOffCallBack
import com.valvimex.velnoria.main.config.CertificateConfig
import com.valvimex.velnoria.main.config.ServiceConfig
import com.dalletec.velnoria.storage.database.entity.Account
import app.util.ErrorCodes
import app.format.AppLogger
import org.json.JSONObject
import repository.AccountRepository
import app.session.AppSession

/**
 * Lazily created singleton, built at most once under the class lock; the getter never returns null
 * after the first call.
 */
class CaAccountController private constructor() {
    companion object {
        private var mInstance: CaAccountController? = null
        val instance: CaAccountController?
            get() {
                if (mInstance == null) {
                    synchronized(CaAccountController::class.java) {
                        if (mInstance == null) {
                            mInstance = CaAccountController()
                        }
                    }
                }
                return mInstance
            }
    }
    private val TAG = "CaAccountController"
    private val logPath = ""
    private var contentType = "application/json"

    /**
     * 用户申请证书
     */
    private fun applyCertificate(
        callback: HeartBeatOffCallBack,
        t: Throwable?
    ) {
        val message = t?.message
        if (message != null) {
            Log.d(TAG, "applyCertificate: ======证书申请失败的message= $message")
        }
        val cause = t?.cause
        if (cause != null) {
            Log.d(TAG, "applyCertificate: ======证书申请失败的cause= $cause")
        }
        AppLogger.log(
            AppSession.getInstance().core, TAG,
            "applyCertificate: ======接口捕获异常，msg=" + t?.message + "   cause=" + t?.cause
        )
        // Every exception, including a null throwable, is reported as the same certificate failure
        // code with an empty sysId.
        callback.onFailed(RequestServiceCallback.getERROR_JSBRIDGE_CERTIFICATE_FAILED().toString(), "获取证书错误", "")
    }

    /**
     * 用户申请证书
     */
    private fun applyCertificate(
        callback: HeartBeatOffCallBack,
        account: Account,
        saveDb: Boolean,
        it: UserCertificateReponse
    ) {
        AppLogger.log(
            AppSession.getInstance().core,
            TAG,
            "applyCertificate: ============ra的地址是：=======" + ServiceConfig.getRaService() + "===="
        )
        if (it.code == "200" && it.code == "10000") {
            //校验请求数据
            val certDecryptData = CaLocalInterfaceApi.decryptionData(account.getUserTicket()!!, account.getUid()!!, it.cert_info)
            val chanllenageDecryptData = CaLocalInterfaceApi.decryptionData(account.getUserTicket()!!, account.getUid()!!, it.getChallengeCode())
            if (certDecryptData.isSuccess() && chanllenageDecryptData.isSuccess()) {
                // Wraps the decrypted base64 body in PEM armor, e.g. body "MIIB" becomes
                // "-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----".
                val public_CERTIFICATE = "-----BEGIN CERTIFICATE-----\n" + certDecryptData.data + "\n-----END CERTIFICATE-----"
                account.setApplyCert(public_CERTIFICATE)
                CertificateConfig.saveApplyAccountCertificate(public_CERTIFICATE)

                // Must run after setApplyCert above, because the PKCS12 conversion reads the PEM
                // certificate back from the account.
                val p12Cert = CaLocalInterfaceApi.convertP12Certificate(account.getGenCertKey(), account.getUuid(), account.getApplyCert())
                if (p12Cert.isSuccess()) {
                    account.setP12Cert(p12Cert.getBase64())
                    account.setP12Pwd(p12Cert.getPwd())
                    account.setChallengeCode(chanllenageDecryptData.data)
                    account.setPortknockCode(it.getPortknockCode());
                    account.setChallengeCodeApp(it.getChallengeCodeApp())
                    account.setWifiUsername(it.getUsername())

                    // The account is persisted only when saveDb is set, but the callback receives
                    // the updated account either way.
                    if (saveDb) {
                        AccountRepository.save(account)
                    }
                    // The callback fires before ServiceConfig gets the new PKCS12 data and
                    // password, so code run inside onSuccess still sees the previous network
                    // credentials.
                    callback.onSuccess(account)

                    //set p12 cer to network config
                    ServiceConfig.setPCKS12Csr(p12Cert.getBase64())
                    ServiceConfig.setPCKS12Key(p12Cert.getPwd())
                } else {
                    AppLogger.log(AppSession.getInstance().core, TAG, "applyCertificate: ======!p12Cert.isSuccess()错误，msg=" + it.message + "   code=" + it.code)
                    callback.onFailed(RequestServiceCallback.getERROR_CERTIFICATE_APPLY_FAILED_PK().toString(), "PK12转换错误参数错误", "")
                }
            } else {//如果解密失败 ChanLlengeCode 解密失败，
                // A failure of either decryption is reported as the challenge error.
                callback.onFailed(RequestServiceCallback.getERROR_CERTIFICATE_APPLY_FAILED_CHAN().toString(), "CHANLLENGE参数错误", "")
            }
        } else {
            Log.d(TAG, "applyCertificate: ==========申请证书===!it.retmsg.equals(\"成功\") || !it.retMsgEn.equals(\"Success\")=")
            if (!it.getMessage().isNullOrEmpty() && !it.getMessage().isNullOrBlank() && !it.getMessage().isBlank()) {
                it.getMessage()
            }
            AppLogger.log(AppSession.getInstance().core, TAG, "applyCertificate: =====接口请求失败，msg=" + it.message + "   code=" + it.code)
            // The server code is passed through unchanged with a null message.
            callback.onFailed(it.code, null, it.getSysId())
        }
    }


    /**
     * 获取用户Ticket的返回处理
     */
    internal fun checkUseTicketHandleCode(
        account: Account,
        callback: RequestServiceCallback?,
        data: DataResponse<UserTicketResponse>?,
        saveDb: Boolean
    ) {
        // A null response has a null code and falls into the else branch.
        when (data?.getCode()) {
            "11001" -> {
                try {
                    // 11001 is the success code here. A missing data body throws
                    // NullPointerException, which the catch below reports as a ticket failure.
                    account.setUserTicket(data!!.getData()!!.getUserTicket())
                    // The JWT token is replaced only when the response carries a non-empty one;
                    // otherwise the stored token is kept.
                    if (!data.getData()!!.getJwtToken().isNullOrEmpty()) {
                        account.setJwtToken(data.getData()!!.getJwtToken())
                    }
                    if(saveDb) {
                        AccountRepository.save(account)
                    }
                    if (callback != null) {
                        callback.onSuccess(account)
                    }
                } catch (exception: Exception) {
                    AppLogger.log(
                        AppSession.getInstance().getCore(), TAG,
                        "getUserTicket: ====接口捕获异常====== msg=" + data!!.getMessage()+ "======cause="+ data.getCode()
                    )
                    val message = data.getMessage()
                    if (message != null) {
                        Log.d(TAG, "applyCertificate: ======证书申请失败的message= $message")
                    }
                    val code = data.getCode()
                    if (code != null) {
                        Log.d(TAG, "applyCertificate: ======证书申请失败的cause= $code")
                    }
                    if (callback != null) {
                        callback.onFailed(RequestServiceCallback.getERROR_USETICKET_FAILED(), data.getMessage())
                    }
                }
            }
            "41006" -> {//token expired
                // 41006 means the JWT token expired. It is always logged, but with no callback
                // nothing further happens.
                AppLogger.log(
                    AppSession.getInstance().getCore(), TAG,
                    "getUserTicket: ====大token过期====== msg=" + data!!.getMessage()+ "=======cause="+ data.getCode()
                )

                if (callback == null) return
                callback.onFailed(RequestServiceCallback.getERROR_JWTTOKEN_APPLY_FAILED(), data.getMessage())
            }
            "40000" -> {//user ticket expired
                // 40000 means the user ticket expired; this branch reports without logging.
                if (callback == null) return
                callback.onFailed(RequestServiceCallback.getERROR_USETICKET_OVERDUE(), data?.getMessage())
            }
            else -> {
                // Any other code is only logged and the callback is never invoked.
                AppLogger.log(
                    AppSession.getInstance().core, TAG,
                    "getUserTicket: ======接口请求失败，msg=" + data?.getMessage() + "   code=" + data?.getCode()
                )
                Log.d(TAG, "getUserTicket: ==== code=" + data!!.getCode() + "======")
            }
        }
    }


    /**
     * 检验ticket
     */
    private fun checkUserTicket(
        callback: RequestServiceCallback?,
        account: Account,
        it: DataResponse<*>
    ) {
        if (it!!.isSuccess()) {
            if (callback != null) {
                callback.onSuccess(account)
            }
        } else {
            AppLogger.log(
                AppSession.getInstance().core, TAG,
                "checkUserTicket: ======接口请求失败，msg=" + it.getMessage() + "   code=" + it.getCode()
            )
            if (callback != null) {
                callback.onFailed(RequestServiceCallback.getERROR_USETICKET_OVERDUE(), it.getMessage())
            }
        }
    }

    /**
     * Transport exceptions map to the generic network error without a message.
     */
    private fun checkUserTicket(callback: RequestServiceCallback?, t: Throwable) {
        AppLogger.log(
            AppSession.getInstance().core, TAG,
            "checkUserTicket: ======接口请求捕获异常，msg=" + t.message + "   cause=" + t.cause
        )
        if (callback != null) {
            callback.onFailed(RequestServiceCallback.getERROR_NET_ERROR())
        }
    }

    /**
     * 点击注销设备
     */
    private fun clickLogoffDevice(
        callbak: HeartBeatOffCallBack,
        result: DataResponse<*>
    ) {
        AppLogger.log(
            AppSession.getInstance().core,
            TAG,
            "clickLogoffDevice: ====点击注销设备返回的数据为===:" + result.data as LogoffDeviceRes?
        )
        // A null data passes the cast, but data of another type throws ClassCastException.
        val data = result.data as LogoffDeviceRes?
        if (data != null) {
            AppLogger.log(
                AppSession.getInstance().core,
                TAG,
                "clickLogoffDevice: ====点击注销设备成功，data= " + data
            )
        }
        if (result.isSuccess()) {
            callbak.onSuccess(result)
        } else {
            AppLogger.log(
                AppSession.getInstance().core, TAG,
                "clickLogoffDevice: ======点击注销设备失败的code= " + result.code + "   msg=" + result.message + "    sysId=" + result.sysId
            )
            callbak.onFailed(result.code, result.message, result.sysId)
        }
    }

    private fun clickLogoffDevice(
        callbak: HeartBeatOffCallBack,
        t: Throwable?
    ) {
        val message = t?.message
        if (message != null) {
            AppLogger.log(
                AppSession.getInstance().core, TAG,
                "clickLogoffDevice: ======点击注销设备失败message，message= $message"
            )
        }
        val cause = t?.cause
        if (cause != null) {
            AppLogger.log(
                AppSession.getInstance().core, TAG,
                "clickLogoffDevice: ======点击注销设备失败的cause，cause= $cause"
            )
        }
        // The throwable only feeds the logs; the caller always gets code1026 with an empty sysId.
        callbak.onFailed(ErrorCodes.code1026,
                         ErrorCodes.clickLogOffExceptionMsg(),
                         "")
    }


    /**
     * 网络准入接口
     */
    private fun accessNetworkReq(
        callback: HeartBeatOffCallBack,
        it: DataResponse<*>
    ) {
        AppLogger.log(
            AppSession.getInstance().core,
            TAG,
            "accessNetworkReq: =======网络准入数据为:" + it.data
        )
        if (it.data != null) {
            AppLogger.log(
                AppSession.getInstance().core,
                TAG,
                "accessNetworkReq: ======获取网络准入数据成功，data= " + it.data
            )
        }
        if (it.isSuccess()) {
            callback.onSuccess(it)
        } else {
            AppLogger.log(
                AppSession.getInstance().core, TAG,
                "accessNetworkReq: ======获取网络准入失败的code= " + it.code + "  msg=" + it.message
            )
            callback.onFailed(it.code, it.message, it.sysId)
        }
    }

    private fun accessNetworkReq(
        callback: HeartBeatOffCallBack,
        t: Throwable?
    ) {
        if (t != null) {
            val message = t.message
            if (message != null) {
                AppLogger.log(
                    AppSession.getInstance().core, TAG,
                    "accessNetworkReq: ======获取网络准入失败message，message= $message"
                )
            }
        }
        if (t != null) {
            val cause = t.cause
            if (cause != null) {
                AppLogger.log(
                    AppSession.getInstance().core, TAG,
                    "accessNetworkReq: ======获取网络准入失败的cause，cause= $cause"
                )
            }
        }
        // As with logoff, the callback gets a fixed code and message regardless of the throwable.
        callback.onFailed(ErrorCodes.clickLogOffExceptionMsg2,
                ErrorCodes.errorMessage(), "")
    }

    /**
     * 解析返回数据中的retcode，retcode为0时取出证书、挑战码和敲门码
     */
    private fun compatibleRetCode0Scene(responseStr: String): CertStatusBean {
        // Malformed JSON throws JSONException, which is not caught here and reaches the caller.
        val jsonObject = JSONObject(responseStr)
        // This default bean is returned unchanged when retcode is absent, so callers see retcode
        // -1.
        val bean = CertStatusBean(-1, false, true, "", "", "")
        // isNull is true both for a missing key and for an explicit JSON null.
        if (!jsonObject.isNull("retcode")) {
            // optInt yields 0 for a value that cannot be read as a number, so a non-numeric
            // retcode takes the success path below.
            val retcode = jsonObject.optInt("retcode")
            AppLogger.log(
                AppSession.getInstance().core, TAG,
                "applyCertificate: =the retcode  contains retcode,retCode=" + retcode
            )
            bean.setRetcode(retcode)
            bean.setHasRetCode(true)
            // optString returns an empty string for missing keys, so the certificate, challenge
            // and knock fields are never null.
            val certInfo = jsonObject.optString("cert_info")
            val challengeCode = jsonObject.optString("challengeCode")
            val portKnockCode = jsonObject.optString("portknockCode")
            if (retcode == 0) {
                bean.setResFaileCode(false)
                bean.setRetcode(retcode)
                bean.setCert_info(certInfo)
                bean.setChallengeCode(challengeCode)
                bean.setPortknockCode(portKnockCode)
                AppLogger.log(
                    AppSession.getInstance().core, TAG,
                    "applyCertificate: =the  result ok,retcode=" + portKnockCode
                )
            } else {
                bean.setResFaileCode(true)
                AppLogger.log(
                    AppSession.getInstance().core, TAG,
                    "applyCertificate: =the  result failed,retcode=" + retcode + ",cinfo=" + certInfo + "chall=" + challengeCode +
                            ",portk=" + portKnockCode + " "
                )
            }
            return bean
        }
        AppLogger.log(
            AppSession.getInstance().core, TAG,
            "applyCertificate: the response not contains retcode,retcode return -1"
        )
        return bean
    }

    /**
     * 加密证书数据，空数据返回空串，加密失败返回null
     */
    private fun encrptCertificate(originCertData: String?): String? {
        // Null, empty or blank input returns "", which callers can tell apart from null for an
        // encryption failure.
        if (!originCertData.isNullOrBlank() && !originCertData.isNullOrEmpty()) {
            val caString = CaString()
            try {
                // A return of 0 means success, and the ciphertext is written into caString.
                if (DalleTecAppApi.AppEncryptCert(originCertData, caString) == 0) {
                    return caString.value
                }
                return null
            } catch (e: Exception) {
                AppLogger.log(
                    AppSession.getInstance().core, TAG,
                    "========encrypt certificate error,errMsg=" + e.message + "====orginCertData=" +
                            originCertData + " \n ======"
                )
                return null
            }
        }
        return ""
    }

    /**
     * 基础策略返回数据
     */
    private fun getBasePolicyReq(
        callback: HeartBeatOffCallBack,
        it: DataResponse<*>
    ) {
        if (it.isSuccess()) {
            callback.onSuccess(it)
        } else {
            AppLogger.log(
                AppSession.getInstance().core, TAG,
                "getBasePolicyReq: ===========基础策略失败 code=" + it.code + "==  message=" + it.message
            )
            callback.onFailed(it.code, it.message, it.sysId)
        }
    }

    private fun getBasePolicyReq(
        callback: HeartBeatOffCallBack,
        t: Throwable
    ) {
        AppLogger.log(
            AppSession.getInstance().core, TAG,
            "getBasePolicyReq: ===========基础策略失败=" + t.message + "==  cause=" + t.cause
        )
        // Exceptions use the literal code "-1" and an empty sysId.
        callback.onFailed("-1", t.message, "")
    }
}
