/*
 * Sends this client's account, certificate, device and policy requests and turns each raw reply
 * into success or failure calls on a RequestServiceCallback variant. Most public methods follow
 * the same sequence: build the URL, optionally call TcpResponseHelper.spaKnockByUrl and read spa's
 * exported data as extendData, serialize the request bean with Gson, wrap it in a
 * VelsaVioReqParamBean, then register a listener on a new CurlApi before calling CurlHttpsReq. The
 * hand-written listeners usually test the reply in a fixed order: blank text, the "Request failed,
 * http status:" marker, text not starting with "{", and finally JSON where code 200 or 10000 means
 * success. The VPN calls with SPA off and sendFeedback use CaServiceInterfaceApi's Rx calls
 * instead, and several replies are handed to TcpResponseHelper.handleRestApiResponse or a
 * dedicated listener class. State is shared through the ServiceConfig, CertificateConfig and
 * AccountRepository objects, and the Account passed in is changed in place.
 */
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
import android.annotation.SuppressLint
import android.os.SystemClock
import android.text.TextUtils
import com.valvimex.velnoria.api.http.beans.request.CertificateRequest
import com.valvimex.velnoria.main.config.TcpResponseHelper
import com.valvimex.velnoria.main.helper.UserAgentHelper
import com.valvimex.velnoria.netservice.http.curl.CurlApi
import com.valvimex.velnoria.netservice.http.curl.OnVelsavioResPonseListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenvobex.utils.spa
import app.http2.CertificateBean
import app.velsavio.VelsaVioReqParamBean
import app.util.UuidUtils
import java.lang.reflect.Type
import java.util.LinkedHashMap
import android.util.Base64
import com.valvimex.velnoria.api.http.beans.request.ClickLogOffDeviceReq
import com.valvimex.velnoria.api.http.beans.request.ClientLoginListRequest
import com.valvimex.velnoria.api.http.beans.request.PolicyRequest
import com.valvimex.velnoria.api.http.beans.response.ClientDeviceListRes
import com.valvimex.velnoria.api.http.beans.response.ExtraBean
import com.valvimex.velnoria.api.http.beans.response.PolicyResponse
import java.lang.ref.WeakReference
import android.content.Context
import android.os.Build
import com.valvimex.velnoria.api.http.beans.request.HeatBeatOffRequest
import com.valvimex.velnoria.api.http.beans.request.HeatBeatRequest
import com.valvimex.velnoria.api.http.beans.response.HeartBeatOffTimeResponse
import app.util.DateHelper
import app.util.DeviceInfo
import app.util.DeviceInfo3
import com.valvimex.velnoria.api.http.beans.request.JwtTokenRequest
import com.valvimex.velnoria.api.http.beans.request.UpdateInfo
import com.valvimex.velnoria.api.http.beans.response.LocalConfigResponse
import app.util.ClientInfo
import com.valvimex.velnoria.api.CaServiceInterfaceApi
import com.valvimex.velnoria.api.http.beans.request.SessionReq
import com.valvimex.velnoria.api.http.beans.request.VPNodeReq
import com.valvimex.velnoria.api.http.beans.response.VPNSessionRes
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.util.DeviceNetInfo
import com.valvimex.velnoria.api.CaDecryption
import com.valvimex.velnoria.api.http.beans.response.JwtTokenResponse
import com.valvimex.velnoria.api.http.beans.response.AgentIdResponse
import com.valvimex.velnoria.api.http.beans.response.HeartBeatResponse
import android.os.Handler
import com.valvimex.velnoria.api.http.beans.request.AgentRequest
import com.valvimex.velnoria.api.http.beans.request.RefreshWifiPwdReq
import com.valvimex.velnoria.api.http.beans.request.ReportLogRequest
import com.valvimex.velnoria.api.http.beans.request.TrustReqStatusBean
import com.valvimex.velnoria.api.http.beans.response.RefrehPwdResponse
import com.valvimex.velnoria.api.http.beans.response.MibeRixStatusBean
import com.valvimex.velnoria.api.http.beans.request.ReportFeedBackBean
import com.valvimex.velnoria.api.http.beans.request.TrustSubmitBean
import com.valvimex.velnoria.api.http.beans.request.UnBindReq
import com.valvimex.velnoria.api.http.beans.response.DeviceHasBindReponse
import com.valvimex.velnoria.api.http.beans.response.SubmitMibeRixReponse
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.api.http.beans.request.AccessStateRequest
import com.valvimex.velnoria.api.http.beans.request.AgentInfo
import com.valvimex.velnoria.api.http.beans.request.PolicySetInfo
import com.valvimex.velnoria.api.http.beans.request.ReportInfoBean
import java.util.ArrayList
import com.valvimex.velnoria.api.http.beans.request.AccessNetWorkRequest

/**
 * Holds no per-request state: each request method creates its own CurlApi and listener, and
 * results reach the caller only through the callback it passed. Only TAG, logPath and contentType
 * are stored on the instance.
 */
class CaAccountController private constructor() {
    /**
     * Holds the lazily created singleton and a few logging and forwarding helpers; the helpers
     * take a controller only to read its TAG.
     */
    companion object {
        // Request timeout (ms) passed to velsavio.
        private const val SPA_FETCH_TIMEOUT_MS = 3000L

        /**
         * Volatile makes the instance written inside the lock visible to threads that read
         * mInstance without taking the lock in the getter below.
         */
        @Volatile
        private var mInstance: CaAccountController? = null
        // JvmName moves this getter off getInstance(), which belongs to the function below.
        @get:JvmName("instance")
        val instance: CaAccountController?
            get() {
                // The unlocked check skips the class lock once the instance exists. The second
                // check inside the lock stops two threads that both saw null from each building a
                // controller.
                if (mInstance == null) {
                    synchronized(CaAccountController::class.java) {
                        if (mInstance == null) {
                            mInstance = CaAccountController()
                        }
                    }
                }
                // Not null once the block above has run, but the property type stays nullable, so
                // Kotlin callers still need ?. or !!.
                return mInstance
            }

        /**
         * The same singleton as instance, for callers that write CaAccountController.getInstance();
         * JvmStatic also gives Java a static CaAccountController.getInstance().
         */
        @JvmStatic
        fun getInstance(): CaAccountController? = instance

        /**
         * Writes a fixed heartbeat-off error line under the controller's TAG. The throwable's text
         * is not included and no callback is notified.
         */
        private fun onHeartBeatOffError(context: CaAccountController, it: Throwable) {
            AppLogger.logger.error(
                AppSession.getInstance().core, context.TAG, "getHeartBeatOffReq: ==========心跳异常====")
        }

        /**
         * Passes the cause's message as the first argument and the throwable's own message as the
         * second. For an exception without a cause, the first argument is null.
         */
        private fun onHeartBeatError(
            heartBeatOffCallBack: RequestServiceCallback.GetHeartBeatCallBack<DataResponse<Any?>>,
            it: Throwable
        ) {
            heartBeatOffCallBack?.onFailed(it?.cause?.message, it?.message)
        }
        /**
         * Hands the update info straight to onSuccess with no checks on its fields.
         */
        private fun onUpdateInfo(updateInfoCallback: RequestServiceCallback.HeartBeatOffCallBack<UpdateInfo>, it: UpdateInfo) {
            updateInfoCallback.onSuccess(it)

        }
        /**
         * Logs the report-log failure with the throwable's message and cause. It only logs and
         * notifies no callback.
         */
        private fun onReportLogError(context: CaAccountController, it: Throwable) {
            AppLogger.logger.error(
                AppSession.getInstance().core, context!!.TAG, "reportLog: ===========上报日志失败捕获异常信息为=" + it!!.message + "==  cause=" + it!!.cause)
        }
        /**
         * Writes the same reportLog text as onReportLogError, so feedback-send failures show up
         * under the reportLog label when searching the log.
         */
        private fun onSendFeedbackError(context: CaAccountController, it: Throwable) {
            AppLogger.logger.error(
                AppSession.getInstance().core, context!!.TAG, "reportLog: ===========上报日志失败捕获异常信息为=" + it!!.message + "==  cause=" + it!!.cause)
        }


        /**
         * Logs a failed network and SDP state upload with message and cause. No callback is
         * notified.
         */
        private fun onUploadStateError(context: CaAccountController, it: Throwable) {
            AppLogger.logger.error(
                AppSession.getInstance().core, context!!.TAG, "uploadNetAndSdpStateApi: ===========上报准入开启状态和SDP的开启状态=" + it!!.message + "==  cause=" + it!!.cause)
        }
    }
    /**
     * Internal rather than private so the companion helpers can read it through the controller
     * passed to them.
     */
    internal val TAG = "CaAccountController"
    /**
     * Passed as the log path to CurlHttpsReq by the request methods here, except applyCertificate
     * and getBasePolicyReq, whose logPath parameters shadow this field.
     */
    private val logPath = ""
    /**
     * Sent as the Content-Type header of the velsavio requests built in this class. It is a var,
     * but nothing shown here assigns it again.
     */
    private var contentType = "application/json"

    /**
     * 用户申请证书
     */
    private fun applyCertificate(
        callback: HeartBeatOffCallBack<Any?>,
        t: Throwable?
    ) {
        // Message and cause each go to logcat only when present. The AppLogger line below records
        // both unconditionally and prints null for a missing one.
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
        // The throwable is not forwarded. The caller gets ERROR_JSBRIDGE_CERTIFICATE_FAILED as
        // text with a fixed message and an empty sysId.
        callback.onFailed(RequestServiceCallback.ERROR_JSBRIDGE_CERTIFICATE_FAILED.toString(), "获取证书错误", "")
    }

    /**
     * 用户申请证书
     */
    private fun applyCertificate(
        callback: HeartBeatOffCallBack<Any?>,
        account: Account,
        saveDb: Boolean,
        it: UserCertificateReponse
    ) {
        // Handles a parsed certificate response. In its success branch, the PEM certificate, the
        // P12 bundle, the challenge code and the other reply fields are written onto the account
        // before the callback fires.
        AppLogger.log(
            AppSession.getInstance().core,
            TAG,
            "applyCertificate: ============ra的地址是：=======" + ServiceConfig.getRaService() + "===="
        )
        if (it.code == "200" && it.code == "10000") {
            //校验请求数据
            val certDecryptData = CaLocalInterfaceApi.decryptionData(account.getUserTicket()!!, account.getUid()!!, it.cert_info)
            // Both cert_info and challengeCode are decrypted with the account's userTicket and
            // uid, the same pair used when the CSR was encrypted. The !! calls throw if either
            // value is null.
            val chanllenageDecryptData = CaLocalInterfaceApi.decryptionData(account.getUserTicket()!!, account.getUid()!!, it.challengeCode)
            // Both decryptions must succeed. If either fails, nothing is stored and the caller
            // gets ERROR_CERTIFICATE_APPLY_FAILED_CHAN.
            if (certDecryptData.isSuccess() && chanllenageDecryptData.isSuccess()) {
                // The decrypted text is wrapped in BEGIN and END CERTIFICATE lines, so it must be
                // the bare base64 body. For data "MIIB", the stored text is the header line,
                // "MIIB", then the footer line.
                val public_CERTIFICATE = "-----BEGIN CERTIFICATE-----\n" + certDecryptData.data + "\n-----END CERTIFICATE-----"
                account.setApplyCert(public_CERTIFICATE)
                // The PEM text is stored both on the account and in CertificateConfig before the
                // P12 conversion, which reads account.getApplyCert().
                CertificateConfig.saveApplyAccountCertificate(public_CERTIFICATE)

                // Combines the generated private key, the uuid and the applied certificate into a
                // P12 bundle. applyCert must already be set above, or the conversion would read
                // the older value.
                val p12Cert = CaLocalInterfaceApi.convertP12Certificate(account.getGenCertKey(), account.getUuid(), account.getApplyCert())
                if (p12Cert.isSuccess()) {
                    account.setP12Cert(p12Cert.getBase64())
                    account.setP12Pwd(p12Cert.getPwd())
                    account.setChallengeCode(chanllenageDecryptData.data)
                    account.setPortknockCode(it.portknockCode);
                    account.setChallengeCodeApp(it.challengeCodeApp)
                    account.setWifiUsername(it.username)

                    // Saving is optional. With saveDb false, the new fields live only on this
                    // Account object and, after the lines below, in ServiceConfig.
                    if (saveDb) {
                        AccountRepository.save(account)
                    }
                    // onSuccess runs before the P12 values reach ServiceConfig. Code inside the
                    // callback that reads those ServiceConfig values synchronously still sees the
                    // earlier ones.
                    callback.onSuccess(account)

                    //set p12 cer to network config
                    ServiceConfig.setPCKS12Csr(p12Cert.getBase64())
                    ServiceConfig.setPCKS12Key(p12Cert.getPwd())
                } else {
                    AppLogger.log(AppSession.getInstance().core, TAG, "applyCertificate: ======!p12Cert.isSuccess()错误，msg=" + it.message + "   code=" + it.code)
                    // A P12 failure leaves the decrypted certificate on the account and in
                    // CertificateConfig, but reports ERROR_CERTIFICATE_APPLY_FAILED_PK.
                    callback.onFailed(RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_PK.toString(), "PK12转换错误参数错误", "")
                }
            } else {//如果解密失败 ChanLlengeCode 解密失败，
                callback.onFailed(RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_CHAN.toString(), "CHANLLENGE参数错误", "")
            }
        } else {
            Log.d(TAG, "applyCertificate: ==========申请证书===!it.retmsg.equals(\"成功\") || !it.retMsgEn.equals(\"Success\")=")
            if (!it.getMessage().isNullOrEmpty() && !it.getMessage().isNullOrBlank() && !it.getMessage().isBlank()) {
                it.getMessage()
            }
            AppLogger.log(AppSession.getInstance().core, TAG, "applyCertificate: =====接口请求失败，msg=" + it.message + "   code=" + it.code)
            // Passes the server's code through as the error code, with a null message and the
            // reply's sysId.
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
        // Branches on the reply code. A null reply falls into the else branch. In this helper,
        // 11001 is the success code, unlike the 200 or 10000 test used by the velsavio listeners
        // below.
        when (data?.getCode()) {
            "11001" -> {
                // A missing data object throws from the !! here. The catch below turns that into
                // ERROR_USETICKET_FAILED, so the account is then neither saved nor returned.
                try {
                    account.setUserTicket(data!!.getData()!!.getUserTicket())
                    // A missing or empty jwtToken keeps the account's current token. Only a
                    // non-empty value replaces it.
                    if (!data.getData()!!.getJwtToken().isNullOrEmpty()) {
                        account.setJwtToken(data.getData()!!.getJwtToken())
                    }
                    // Saves only when saveDb is true, and only after the ticket and any new token
                    // are set on the account.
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
                        // The failure carries ERROR_USETICKET_FAILED with the server's message,
                        // not the exception's text.
                        callback.onFailed(RequestServiceCallback.ERROR_USETICKET_FAILED, data.getMessage())
                    }
                }
            }
            "41006" -> {//token expired
                // Reporting 41006 as ERROR_JWTTOKEN_APPLY_FAILED lets callers tell an expired JWT
                // apart from an expired ticket. Without a callback, the branch ends after logging.
                AppLogger.log(
                    AppSession.getInstance().getCore(), TAG,
                    "getUserTicket: ====大token过期====== msg=" + data!!.getMessage()+ "=======cause="+ data.getCode()
                )

                if (callback == null) return
                callback.onFailed(RequestServiceCallback.ERROR_JWTTOKEN_APPLY_FAILED, data.getMessage())
            }
            "40000" -> {//user ticket expired
                // 40000 maps to ERROR_USETICKET_OVERDUE. Unlike the 41006 branch, it writes no log
                // line first.
                if (callback == null) return
                callback.onFailed(RequestServiceCallback.ERROR_USETICKET_OVERDUE, data?.getMessage())
            }
            else -> {
                // Unrecognised codes, including a null reply, go to AppLogger and logcat only. The
                // callback is not called in this branch.
                AppLogger.log(
                    AppSession.getInstance().core, TAG,
                    "getUserTicket: ======接口请求失败，msg=" + data?.getMessage() + "   code=" + data?.getCode()
                )
                Log.d(TAG, "getUserTicket: ==== code=" + data?.getCode() + "======")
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
        // Uses the reply's own isSuccess test. Every failure, whatever its code, is reported as
        // ERROR_USETICKET_OVERDUE with the server's message.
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
                callback.onFailed(RequestServiceCallback.ERROR_USETICKET_OVERDUE, it.getMessage())
            }
        }
    }

    /**
     * Transport or parsing exceptions become ERROR_NET_ERROR with no message. The throwable is
     * only logged.
     */
    private fun checkUserTicket(callback: RequestServiceCallback?, t: Throwable) {
        AppLogger.log(
            AppSession.getInstance().core, TAG,
            "checkUserTicket: ======接口请求捕获异常，msg=" + t.message + "   cause=" + t.cause
        )
        if (callback != null) {
            callback.onFailed(RequestServiceCallback.ERROR_NET_ERROR)
        }
    }

    /**
     * 点击注销设备
     */
    private fun clickLogoffDevice(
        callbak: HeartBeatOffCallBack<Any?>,
        result: DataResponse<*>
    ) {
        // The data is cast to LogoffDeviceRes only for the log text. The callback later receives
        // the whole DataResponse.
        AppLogger.log(
            AppSession.getInstance().core,
            TAG,
            "clickLogoffDevice: ====点击注销设备返回的数据为===:" + result.data as LogoffDeviceRes?
        )
        val data = result.data as LogoffDeviceRes?
        if (data != null) {
            AppLogger.log(
                AppSession.getInstance().core,
                TAG,
                "clickLogoffDevice: ====点击注销设备成功，data= " + data
            )
        }
        // Success is decided by the reply's isSuccess. The full DataResponse, not just its data,
        // goes to onSuccess.
        if (result.isSuccess()) {
            callbak.onSuccess(result)
        } else {
            AppLogger.log(
                AppSession.getInstance().core, TAG,
                "clickLogoffDevice: ======点击注销设备失败的code= " + result.code + "   msg=" + result.message + "    sysId=" + result.sysId
            )
            // Failure forwards the server's code, message and sysId unchanged.
            callbak.onFailed(result.code, result.message, result.sysId)
        }
    }

    private fun clickLogoffDevice(
        callbak: HeartBeatOffCallBack<Any?>,
        t: Throwable?
    ) {
        // Message and cause are written as separate log lines, each only when non-null.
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
        // Every exception maps to ErrorCodes.code1026 with the text from clickLogOffExceptionMsg()
        // and an empty sysId.
        callbak.onFailed(ErrorCodes.code1026,
                         ErrorCodes.clickLogOffExceptionMsg(),
                         "")
    }


    /**
     * 网络准入接口
     */
    private fun accessNetworkReq(
        callback: HeartBeatOffCallBack<Any?>,
        it: DataResponse<*>
    ) {
        // Logs the raw data, then a second line only when data is present. Only isSuccess decides
        // the outcome.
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
            // Failure forwards code, message and sysId unchanged.
            callback.onFailed(it.code, it.message, it.sysId)
        }
    }

    private fun accessNetworkReq(
        callback: HeartBeatOffCallBack<Any?>,
        t: Throwable?
    ) {
        // A null throwable writes no log line but still fails the callback below.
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
        // The first argument, clickLogOffExceptionMsg2, is used as the error code. The text comes
        // from ErrorCodes.errorMessage().
        callback.onFailed(ErrorCodes.clickLogOffExceptionMsg2,
                ErrorCodes.errorMessage(), "")
    }

    /**
     * 解析返回数据中的retcode，retcode为0时取出证书、挑战码和敲门码
     */
    private fun compatibleRetCode0Scene(responseStr: String): CertStatusBean {
        // Throws JSONException if the text is not a JSON object. The applyCertificate listener
        // calls this only for text starting with "{".
        val jsonObject = JSONObject(responseStr)
        // When there is no usable retcode key, this starting bean is returned as it is. The caller
        // then treats the reply as the code-based shape.
        val bean = CertStatusBean(-1, false, true, "", "", "")
        // isNull is true both for a missing key and for an explicit JSON null, so {"retcode":null}
        // also takes the no-retcode path.
        if (!jsonObject.isNull("retcode")) {
            val retcode = jsonObject.optInt("retcode")
            AppLogger.log(
                AppSession.getInstance().core, TAG,
                "applyCertificate: =the retcode  contains retcode,retCode=" + retcode
            )
            bean.retcode = retcode
            bean.isHasRetCode = true
            // optString yields empty text for a missing key instead of throwing, so a partial
            // retcode reply still produces a bean.
            val certInfo = jsonObject.optString("cert_info")
            val challengeCode = jsonObject.optString("challengeCode")
            val portKnockCode = jsonObject.optString("portknockCode")
            // Example: {"retcode":0,"cert_info":"C","challengeCode":"H","portknockCode":"P"} gives
            // retcode 0, isHasRetCode true, resFaileCode false and the three strings copied.
            // {"retcode":7} gives retcode 7, isHasRetCode true, resFaileCode true, and leaves the
            // string fields at their starting values.
            if (retcode == 0) {
                bean.resFaileCode = false
                bean.retcode = retcode
                bean.cert_info = certInfo
                bean.challengeCode = challengeCode
                bean.portknockCode = portKnockCode
                AppLogger.log(
                    AppSession.getInstance().core, TAG,
                    "applyCertificate: =the  result ok,retcode=" + portKnockCode
                )
            } else {
                bean.resFaileCode = true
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
        if (!originCertData.isNullOrBlank() && !originCertData.isNullOrEmpty()) {
            val caString = CaString()
            try {
                // AppEncryptCert writes its output into caString. Only a return status of 0 counts
                // as success; any other status yields null, the same as an exception.
                if (DalleTecAppApi.AppEncryptCert(originCertData, caString) == 0) {
                    return caString.value
                }
                return null
            } catch (e: Exception) {
                // Only the input length is logged, not the certificate text.
                AppLogger.log(
                    AppSession.getInstance().core, TAG,
                    "========encrypt certificate error,errMsg=" + e.message + "====orginCertData.length=" +
                            originCertData.length + " \n ======"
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
        callback: HeartBeatOffCallBack<Any?>,
        it: DataResponse<*>
    ) {
        // Success is the reply's isSuccess, and the whole DataResponse is passed on. Otherwise the
        // server's code, message and sysId are forwarded.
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
        callback: HeartBeatOffCallBack<Any?>,
        t: Throwable
    ) {
        AppLogger.log(
            AppSession.getInstance().core, TAG,
            "getBasePolicyReq: ===========基础策略失败=" + t.message + "==  cause=" + t.cause
        )
        // Exceptions are reported with the literal code "-1" and the throwable's message.
        callback.onFailed("-1", t.message, "")
    }

    /**
     * <p>函数名称：applyCertificate</p><br/>
     * <p>功能描述：使用libcurl 申请证书</p><br/>
     */
    //申请证书极简接口
    @SuppressLint("CheckResult")
    fun applyCertificate(account: Account, callback: RequestServiceCallback.HeartBeatOffCallBack<Account>, isSyncAccount: Boolean, pushRegist: Boolean,logPath:String) {
        //生成证书
        val ret = CaLocalInterfaceApi.generateClientCertificate(account.userName, account.uuid)
        // The flow runs in this order: generate a CSR and key for the user, encrypt the CSR with
        // the user ticket, send it to the RA service through velsavio, then decrypt the returned
        // certificate and challenge in handleCertificateOkRes. Each local failure returns early
        // with its own ERROR_CERTIFICATE_APPLY_FAILED_* code, before any network call.
        if (!ret.isSuccess) {
            Log.d(TAG, "applyCertificate: ======生成证书失败回调=======")
            callback.onFailed(RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_PROD.toString(), "生成证书失败", "")
            return
        }
        // The csr and key are asserted non-null once generation reports success. They go onto the
        // account now because handleCertificateOkRes later reads genCertKey for the P12
        // conversion.
        account.apply {
            genCert = ret.csr!!
            genCertKey = ret.key!!
        }
        //保存生成的证书，生成的证书key
        CertificateConfig.saveGenClientCertificate(ret.csr!!, ret.key!!)
        // The generated pair is already saved in CertificateConfig at this point, so it stays
        // saved even if a later step fails. The CSR is encrypted with the account's userTicket and
        // uid, the pair later used to decrypt the reply.
        val encrptRet = CaLocalInterfaceApi.encryptData(account.userTicket, account.uid, ret.csr)
        if (!encrptRet.isSuccess) {
            callback.onFailed(RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_ENC.toString(), "加密证书失败回调", "")
            return
        }
        // A missing uuid or uid, or an empty ciphertext, stops here with
        // ERROR_CERTIFICATE_APPLY_FAILED_PARA. The uid!! and uuid!! on the request below depend on
        // this check.
        if (account.uuid.isNullOrEmpty() || account.uid.isNullOrEmpty() || encrptRet.encrypt.isNullOrEmpty()) {
            callback.onFailed(RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_PARA.toString(), "加密证书失败回调", "")
            return
        }
        val shortDeviceUuid = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        var userName4Apply=StringBuffer(account.userName).append("@").append(shortDeviceUuid).append(".cas").toString()

        // The request bean takes the agentId from ServiceConfig and its own literal content type,
        // separate from the header map below.
        val certificateApplyRequest = CertificateRequest(account.uid!!, account.uuid!!, "", encrptRet.encrypt!!,userName4Apply,ServiceConfig.agentId,"application/json")
        Log.d(TAG, "applyCertificate: the value of spa= ${ServiceConfig.spaswitchState}")
        // The host comes from ServiceConfig.raService, not from a caller-supplied URL.
        val requestUrl = StringBuffer(ServiceConfig.raService).append("/CasCenterApi/v3.0/authSiginbyCa").toString()
        val pd: String
        // With SPA on, the host is knocked first. The 100 ms sleep gives the knock time before its
        // exported data is read and passed to velsavio as extendData; with SPA off, extendData
        // stays empty.
        if (ServiceConfig.spaswitchState == 1) {
            TcpResponseHelper.spaKnockByUrl(requestUrl)
            SystemClock.sleep(100)
            pd = spa.getSpaInstance().getExportedData()
        } else {
            pd = ""
        }
        Log.d(TAG, "applyCertificate: =====print the value of extendData=$pd ")
        // LinkedHashMap keeps the insertion order of userTicket, User-Agent and Content-Type in
        // the serialized parameter JSON.
        val headerMap: MutableMap<String, String?> = LinkedHashMap()
        headerMap.put("userTicket", account.userTicket)
        headerMap.put("User-Agent", UserAgentHelper.getUserAgent())
        headerMap.put("Content-Type", contentType)

        val value = Gson().toJson(certificateApplyRequest)
        // Serialization happens twice: the CertificateRequest becomes the body string, then the
        // whole VelsaVioReqParamBean becomes the JSON given to CurlHttpsReq. The timeout position
        // gets 3000 here, the same value as SPA_FETCH_TIMEOUT_MS.
        val velsaVioReqParamBean = VelsaVioReqParamBean(requestUrl, "1", headerMap, value, "1", "0", 3000, pd)
        val ca_Request_Apply_Param_Json = Gson().toJson(velsaVioReqParamBean)
        Log.d(TAG, "applyCertificate: ===构造的json长度为：${ca_Request_Apply_Param_Json?.length}")
        // Guards against an empty parameter JSON and reports the literal code "901" before any
        // request is made.
        if (ca_Request_Apply_Param_Json==null||ca_Request_Apply_Param_Json.isBlank()){
            AppLogger.log(AppSession.getInstance().core, TAG,"applyCertificateByVelsaVio: =====申请证书接口的请求体数据为空，decline")
            callback.onFailed("901", "申请证书接口的请求体数据为空，decline","")
            return
        }
        // Each call uses a new CurlApi. The listener must be registered before CurlHttpsReq so the
        // reply has a handler.
        val curlApi551 = CurlApi()
        curlApi551.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
            override fun onVelsavioResPonse(responseStr: String?, curlCode: Int) {
                Log.d(TAG, "onVelsavioResPonse: =====apply certificate response is:$responseStr")
                // Order matters: empty responses, then the velsavio "http status" failure text,
                // then any non-JSON text are rejected. So the last branch only sees text starting
                // with "{".
                if (responseStr == null || responseStr.isBlank() || responseStr.length == 0) {
                    AppLogger.log(AppSession.getInstance().core, TAG,"applyCertificate: ====return result is blank ,request failed,curlCode="+curlCode+",resonseStr="+responseStr+",url="+requestUrl)
                    // A blank reply reports ERROR_RESPONSE_CODE_EMPTY2 with its matching message.
                    // The curl code is only logged.
                    callback?.onFailed(ErrorCodes.ERROR_RESPONSE_CODE_EMPTY2, ErrorCodes.velsavioResponseCodeEmptyMsg2, "")
                    return
                } else if(responseStr.contains("Request failed, http status:")){
                    Log.d(TAG, "onVelsavioResPonse: request failed,response=$responseStr")
                    callback?.onFailed(ErrorCodes.ERROR_REQUEST_FAILED, ErrorCodes.velsavioRequestFailedMsg, "")
                    return
                } else if (!responseStr.startsWith("{")) {
                    AppLogger.log(AppSession.getInstance().core, TAG,"onVelsavioResPonse:applyCertificate  request failed,response=$responseStr")
                    callback?.onFailed(ErrorCodes.ERROR_REQUEST_FAILED, ErrorCodes.velsavioRequestFailedMsg, "")
                    return
                } else if (responseStr.startsWith("{")) {
                    //特殊场景兼容：正常返回时 无retCode字段
                    val certBean = compatibleRetCode0Scene(responseStr)
                    // Two reply shapes are accepted: a retcode object, where 0 means success, and
                    // a code-based object, where 200 or 10000 mean success.
                    val hasRetCode = certBean.isHasRetCode
                    val resFaileCode = certBean.resFaileCode

                    if (hasRetCode){
                        //场景：非正常，兼容处理
                        val retcode = certBean.retcode
                        AppLogger.log(AppSession.getInstance().core, TAG,  " applyCertificate check return return recode,retcode="+retcode)
                        if (retcode==0){
                            AppLogger.log(AppSession.getInstance().core, TAG,  " check applyCertificate recode should suc,retcode="+retcode+" ")
                            val retCode = certBean.retcode
                            val certInfo = certBean.cert_info!!
                            // A retcode-0 reply is rebuilt as a UserCertificateReponse with fixed
                            // success texts, so both reply shapes finish in
                            // handleCertificateOkRes.
                            val reponse = UserCertificateReponse(retCode, "成功", "Success", certInfo, certBean.portknockCode, certBean.challengeCode,"","")
                            handleCertificateOkRes(account,reponse, isSyncAccount, callback)
                        }else{
                            AppLogger.log(AppSession.getInstance().core, TAG,  " applyCertificate retcode ="+retcode+",equals 0 suc else failed")
                            // A non-zero retcode becomes the error code text. For example, retcode
                            // 3 gives onFailed("3", "", "").
                            callback?.onFailed(retcode.toString(), "", "")
                        }
                    }else{
                        //场景：正常，兼容处理
                        try {
                            var resultType: Type = object : TypeToken<UserCertificateReponse>() {}.getType()
                            var gson = Gson()
                            val result = gson?.fromJson<UserCertificateReponse>(responseStr, resultType)
                            val reponse = result as UserCertificateReponse
                            Log.d(TAG, "onVelsavioResPonse: =======json2 object =" + reponse.code + "  mesg=" + reponse.message)
                            // Only 200 or 10000 count as success. For example,
                            // {"code":"500","message":"m"} leads to onFailed("500", "m", sysId).
                            if (!reponse.code.equals("200")&&!reponse.code.equals("10000") ) {
                                Log.d(TAG, "onVelsavioResPonse: applyCertificate failed ")
                                callback?.onFailed(reponse.code, reponse.message, reponse.sysId)
                                AppLogger.log(AppSession.getInstance().core, TAG,"applyCertificate: "+" failed code=" + reponse.code + "==  message=" + reponse.message+",requestUrl="+requestUrl)
                            } else {
                                handleCertificateOkRes(account,reponse, isSyncAccount, callback)
                            }
                        } catch (e: Exception) {
                            AppLogger.log(AppSession.getInstance().core, TAG, " applyCertificate "+" catch exception: cause=" + e.cause + "==  message=" + e.message+",requestUrl="+requestUrl)
                            // Gson or cast exceptions report ERROR_JSBRIDGE_CERTIFICATE_FAILED
                            // with the exception's message.
                            callback?.onFailed(RequestServiceCallback.ERROR_JSBRIDGE_CERTIFICATE_FAILED.toString(), e.message, "")
                        }
                    }
                }
            }
        })
        // pd travels both inside the parameter JSON and as a separate argument. logPath here is
        // the method's parameter, not the field.
        curlApi551.CurlHttpsReq(requestUrl, ca_Request_Apply_Param_Json, pd,logPath)
    }

    /**
     * <p>函数名称：checkUserTicket</p><br/>
     * <p>功能描述：校验用户令牌是否有效</p><br/>
     */
    @SuppressLint("CheckResult")
    fun checkUserTicket(account: Account, callback: RequestServiceCallback?): Unit {
        // Checks the stored ticket at portalService/portal/jwt/checkUserTicket. The result is
        // interpreted by TcpResponseHelper.handleRestApiResponse through CheckUserTicketCallback.
        var requestStringBuffer= StringBuffer()
        var requestURl=requestStringBuffer.append(ServiceConfig.portalService).append("/portal/jwt/checkUserTicket").toString()
        val pd: String
        if (ServiceConfig.spaswitchState == 1) {
            TcpResponseHelper.spaKnockByUrl(requestURl)
            SystemClock.sleep(100)
            pd = spa.getSpaInstance().getExportedData()
        } else {
            pd = ""
        }
        Log.d(TAG, "checkUserTicket: =====print the value of extendData=$pd ")
        val headerMap: MutableMap<String, String?> = LinkedHashMap()
        headerMap.put("userTicket", account.userTicket)
        headerMap.put("User-Agent", UserAgentHelper.getUserAgent())
        headerMap.put("Content-Type", contentType)
        // The body is empty; the user ticket travels only in the header.
        var velsavioDataBody=""
        // TLS material goes through encrptCertificate: the root and secondary CA from
        // ServiceConfig, plus the account's P12 bundle and password. Null or blank input becomes
        // empty text, and a failed encryption becomes null.
        var rootCetAes = encrptCertificate(ServiceConfig.rootCa)
        var secondaryCaAes =encrptCertificate( ServiceConfig.secondaryCa)
        var p12CetAes= encrptCertificate(account.p12Cert)
        var p12PwdAes = encrptCertificate(account.p12Pwd)

        val fileEncrpyFlagMethod1= "1"
        val fileEncrpyFlagUtf8="0"
        // 500 goes in the timeout position here, against 3000 for most other requests in this
        // class.
        var reqTimeOut=500L
        var certificateBean=CertificateBean(rootCetAes,secondaryCaAes,p12CetAes,p12PwdAes)
        // This constructor form adds the certificate bean and a tenth argument after the SPA data.
        // getUserTicket passes "1" in that position too.
        val velsaVioReqParamBean = VelsaVioReqParamBean(requestURl, "1",headerMap, velsavioDataBody, "1",fileEncrpyFlagUtf8,reqTimeOut, pd,certificateBean,fileEncrpyFlagMethod1)
        val ca_Request_Entratin_Config_Param_Json = Gson().toJson(velsaVioReqParamBean)
        var curlApi= CurlApi()

        try {
            curlApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
                override fun onVelsavioResPonse(responseStr: String?, curlCode: Int) {
                    Log.d(TAG, "onVelsavioResPonse: ====checkUserTicket value ,responseStr=$responseStr,thread.name=${Thread.currentThread().name}")
                    // A new CheckUserTicketCallback is built for each reply. It holds the caller's
                    // callback, the account, this controller, the raw reply and the URL.
                    val callbakPack=CheckUserTicketCallback(callback,account,this@CaAccountController,responseStr,requestURl)
                    // The helper receives the URL, the raw reply, the label "checkUserTicket",
                    // ErrorCodes.code1012 and the wrapper callback.
                    TcpResponseHelper.handleRestApiResponse(requestURl, responseStr, "checkUserTicket", ErrorCodes.code1012, callbakPack)
                }
            })

        } catch (e: Exception) {
            AppLogger.log(AppSession.getInstance().core, TAG, "checkUserTicket: ======接口捕获异常，msg=${e.message}" +"   cause=${e.cause},url=${requestURl}")
            if (callback != null) {
                callback!!.onFailed(RequestServiceCallback.ERROR_NET_ERROR);
            }
        }

        curlApi.CurlHttpsReq(requestURl, ca_Request_Entratin_Config_Param_Json,pd,logPath)

    }

    /**
     * Finishes a successful certificate reply. It decrypts cert_info and challengeCode with the
     * account's ticket and uid, stores the PEM certificate, builds the P12 bundle, copies the
     * reply fields onto the account, optionally saves it, then posts onSuccess and updates
     * ServiceConfig. A decryption failure reports ERROR_CERTIFICATE_APPLY_FAILED_CHAN and a P12
     * failure reports ERROR_CERTIFICATE_APPLY_FAILED_PK; in both cases the later steps do not run.
     */
    private fun handleCertificateOkRes(account:Account,
                                       reponse: UserCertificateReponse,
                                       isSave:Boolean, back: RequestServiceCallback.HeartBeatOffCallBack<Account>?
    ){
        Log.d(TAG, "onVelsavioResPonse: ======= request base ok "+reponse.code+"  mesg="+reponse.message)
        // userTicket!! and uid!! throw if either is null on the account.
        val applyCertResult: CaDecryption = CaLocalInterfaceApi.decryptionData(account.userTicket!!, account.uid!!, reponse.cert_info)
        val challengeCodeResult: CaDecryption = CaLocalInterfaceApi.decryptionData(account.userTicket!!, account.uid!!, reponse.challengeCode)

        if (!applyCertResult.isSuccess || !challengeCodeResult.isSuccess) {
            back?.onFailed(RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_CHAN.toString(), "CHANLLENGE参数错误","")
            // Failures in this method log to AppSession's vpnCore, while the rest of the class
            // logs to core.
            AppLogger.log(AppSession.getInstance().vpnCore,TAG,"applyCertificate: ====r!applyCertResult.isSuccess() || !challengeCodeResult.isSuccess()")
            return
        }
        val edCert = "-----BEGIN CERTIFICATE-----\n" + applyCertResult.data + "\n-----END CERTIFICATE-----"
        account.applyCert = edCert
        CertificateConfig.saveApplyAccountCertificate(edCert)
        // Reads the applyCert set just above, together with the genCertKey that applyCertificate
        // stored earlier.
        val p12Cert =
            CaLocalInterfaceApi.convertP12Certificate(account.genCertKey, account.uuid, account.applyCert)
        if (!p12Cert.isSuccess) {
            AppLogger.log(AppSession.getInstance().vpnCore,TAG,"applyCertificate: ======!p12Cert.isSuccess()错误，msg="+reponse.message+"   code="+reponse.code)
            back?.onFailed(RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_PK.toString(), "PK12转换错误参数错误","")
            return
        }
        account.p12Cert = p12Cert.base64
        account.p12Pwd = p12Cert.pwd
        account.challengeCode = challengeCodeResult.data
        account.portknockCode = reponse.portknockCode
        account.challengeCodeApp = reponse.challengeCodeApp
        account.wifiUsername = reponse.username
        // This path saves through AccountRepository.saveAccount, while the other paths in this
        // class call save.
        if (isSave) {
            AccountRepository.saveAccount(account)
        }
        // Handler() uses the calling thread's Looper, so this thread must have one. onSuccess is
        // queued there and runs only after the current work returns, by which time ServiceConfig
        // already holds the new P12 values from the lines below.
        Handler().post {
            Log.d(TAG, "onVelsavioResPonse: ========the value of thread is =" + Thread.currentThread().name)
            back?.onSuccess(account)
        }
        //保存证书信息
        ServiceConfig.PCKS12Csr = p12Cert.base64
        ServiceConfig.PCKS12Key = p12Cert.pwd

    }

    /**
     * Deletes every Account record from the repository's Account box. CertificateConfig and
     * ServiceConfig are left untouched.
     */
    fun clearAccount() {
        AccountRepository.store.boxFor(Account::class.java).removeAll()
    }

    /**
     * 下线设备
     * @param requestUrl 访问域名,
     * @param userTicket 客户端登录ticket
     * @param agentIds 设备ID
     */
    fun clickLogoffDevice(
        requestUrl: String,
        userTicket: String?,
        agentIds: MutableList<String>,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<LogoffDeviceRes>>
    ) {
        // Both guards fail synchronously, with code1030a or code1025, before any knock or request.
        if (TextUtils.isEmpty(requestUrl)) {
            callback.onFailed(
                ErrorCodes.code1030a,
                ErrorCodes.clickLogOffUrlEmptyMsg,
                ""
            )
            return
        }
        if (TextUtils.isEmpty(userTicket)) {
            callback.onFailed(
                ErrorCodes.code1025,
                ErrorCodes.clickLogOffUserTicketEmptyMsg,
                ""
            )
            return
        }

        // The body lists the agent ids to log off, along with this device's own agentId from
        // ServiceConfig.
        val logoffDeviceReq = ClickLogOffDeviceReq(agentIds, ServiceConfig.agentId)
        // The caller's URL goes through ServiceConfig.formatConfigUrl before
        // "/portal/agent/logout" is appended.
        val clickLogoffBaseUrl = ServiceConfig.formatConfigUrl(requestUrl)

        val clickLogOffUrl =
            StringBuffer().append(clickLogoffBaseUrl).append("/portal/agent/logout").toString()
        var extendData = ""
        if (ServiceConfig.spaswitchState == 1) {
            //spaKnock
            TcpResponseHelper.spaKnockByUrl(clickLogOffUrl)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().getExportedData()
        }
        Log.d(TAG, "clickLogoffDevice: =====print the value of extendData=$extendData ")

        val reqJson = Gson().toJson(logoffDeviceReq)
        // The ticket has already passed the non-empty check above, so the header always carries a
        // value.
        val mHeaderMaps = mapOf(
            "userTicket" to userTicket,
            "User-Agent" to UserAgentHelper.getUserAgent(),
            "Content-Type" to contentType
        )
        val velsaVioReqParamBean = VelsaVioReqParamBean(
            clickLogOffUrl,
            "1",
            mHeaderMaps,
            reqJson,
            "1",
            "0",
            3000L,
            extendData
        )
        val velsavioReqParams = Gson().toJson(velsaVioReqParamBean)
        val curlApi = CurlApi()

        // Reply parsing and callback dispatch are left to ClickLogoffDeviceListener, built with
        // the URL and the caller's callback.
        val loginResPonseListener = ClickLogoffDeviceListener(
            clickLogOffUrl,
            callback
        )
        curlApi.setOnVelsavioResponseListener(loginResPonseListener)
        curlApi.CurlHttpsReq(clickLogOffUrl, velsavioReqParams, extendData, logPath)

    }

    /**
     * Decodes Base64.DEFAULT text into UTF-8 JSON and maps it to ExtraBean. Bad Base64 and bad
     * JSON both throw, and the catch turns any exception into null, so null covers every kind of
     * undecodable input.
     */
    fun decodeExtra(base64Str: String): ExtraBean? {
        return try {
            val decodedBytes = Base64.decode(base64Str, Base64.DEFAULT)
            val decodedString = String(decodedBytes, Charsets.UTF_8)
            val gson = Gson()
            gson.fromJson(decodedString, ExtraBean::class.java)
        } catch (e: Exception) {
            null
        }
    }


    /**
     * Posts this device's agentId, or empty text when unset, to
     * formatConfigUrl(requestUrl)/relay/operator/2 without a user ticket header. The reply goes to
     * GetBasePolicyReqListener, and the logPath passed in may be null.
     */
    @SuppressLint("CheckResult")
    fun getBasePolicyReq(
        requestUrl: String,
        logPath: String?,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<PolicyResponse>>
    ) {
        var extendData = ""
        val policyRequest = PolicyRequest(
            if (ServiceConfig.agentId.isNullOrEmpty()) "" else ServiceConfig.agentId
        )
        val basePolicyUrl = ServiceConfig.formatConfigUrl(requestUrl)

        val getConf = StringBuffer().append(basePolicyUrl).append("/relay/operator/2").toString()
        if (ServiceConfig.spaswitchState == 1) {
            //spaKnock
            TcpResponseHelper.spaKnockByUrl(getConf)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().getExportedData()
        }
        Log.d(TAG, "getBasePolicyReq: =====print the value of extendData=$extendData ")

        val reqJson = Gson().toJson(policyRequest)
        val mHeaderMaps = mapOf(
            "User-Agent" to UserAgentHelper.getUserAgent(),
            "Content-Type" to contentType
        )

        // The sixth argument is "1" here. getHeartBeatOffReq, getHeartBeatReq, registerAgentIDs,
        // reportLog and uploadNetAndSdpStateApi also pass "1" there, and the other velsavio
        // requests in this class pass "0".
        val velsaVioReqParamBean = VelsaVioReqParamBean(
            getConf,
            "1",
            mHeaderMaps,
            reqJson,
            "1",
            "1",
            3000L,
            extendData
        )
        val velsavioReqParams = Gson().toJson(velsaVioReqParamBean)
        val curlApi = CurlApi()

        val basePolicyVpnResponseListener = GetBasePolicyReqListener(getConf, callback)
        curlApi.setOnVelsavioResponseListener(basePolicyVpnResponseListener)
        curlApi.CurlHttpsReq(getConf, velsavioReqParams, extendData, logPath)
    }


    /**
     * 获取登录用户列表 & 设备列表
     */
    @SuppressLint("CheckResult")
    fun getClientLoginAndDeviceList(
        requestUrl: String,
        userId: String,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<ClientDeviceListRes>>
    ) {
        // userId and then ServiceConfig.agentId must be non-empty. Each missing value fails
        // synchronously with its own code and message.
        if (TextUtils.isEmpty(userId)) {
            callback.onFailed(ErrorCodes.userIdEmptyCode, ErrorCodes.userIdEmptyMsg, "")
            return
        }

        val agentId = ServiceConfig.agentId
        if (TextUtils.isEmpty(agentId)) {
            callback.onFailed(ErrorCodes.agentIdEmptyCode, ErrorCodes.agentIdEmptyMsg, "")
            return
        }
        // The request pairs the given user with this device's agentId.
        val clientLoginListRequest =
            ClientLoginListRequest(userId, agentId)
        val clickLogoffBaseUrl = ServiceConfig.formatConfigUrl(requestUrl)

        // The path appended to the formatted base URL is /relay/agent/list.
        val clickLogOffUrl =
            StringBuffer().append(clickLogoffBaseUrl).append("/relay/agent/list").toString()
        var extendData = ""
        if (ServiceConfig.spaswitchState == 1) {
            //spaKnock
            TcpResponseHelper.spaKnockByUrl(clickLogOffUrl)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().getExportedData()
        }
        Log.d(TAG, "getClientLoginAndDeviceList: =====print the value of extendData=$extendData ")
        val reqJson = Gson().toJson(clientLoginListRequest)
        val mHeaderMaps = mapOf(
            "User-Agent" to UserAgentHelper.getUserAgent(),
            "Content-Type" to contentType
        )
        val velsaVioReqParamBean = VelsaVioReqParamBean(
            clickLogOffUrl,
            "1",
            mHeaderMaps,
            reqJson,
            "1",
            "0",
            3000L,
            extendData
        )
        val velsavioReqParams = Gson().toJson(velsaVioReqParamBean)
        val curlApi = CurlApi()

        // ClientLoginAndDeviceListCallback does all reply handling, using the URL and the caller's
        // callback.
        val clientLoginListResPonseListener = ClientLoginAndDeviceListCallback(
            clickLogOffUrl,
            callback
        )
        curlApi.setOnVelsavioResponseListener(clientLoginListResPonseListener)
        curlApi.CurlHttpsReq(clickLogOffUrl, velsavioReqParams, extendData, logPath)
    }

    @SuppressLint("CheckResult")
    fun getEachMD5Values(
        requestUrl: String,
        callback: RequestServiceCallback.RequestMD5CallBack<DataResponse<Any>>
    ) {
        // The SPA state is only logged here: the knock below is sent and the exported data read
        // whatever the state is.
        try {
            Log.d(
                TAG,
                "getEachMD5Values: serviceConfig.getSpaswitchState()=${ServiceConfig.spaswitchState}"
            )

            // requestUrl is used as given, without ServiceConfig.formatConfigUrl.
            val getEachMD5ValuesUrl =
                StringBuffer().append(requestUrl).append("/relay/agent/conf/md5").toString()

            TcpResponseHelper.spaKnockByUrl(getEachMD5ValuesUrl)
            // Waits 150 ms, longer than the 100 ms used by most other knocks. An
            // InterruptedException from Thread.sleep lands in the outer catch and is reported as
            // ERROR_NET_ERROR.
            Thread.sleep(150)

            val extendData = spa.getSpaInstance().getExportedData()
            Log.d(TAG, "getEachMD5Values: extendData=$extendData")

            val mHeaderMaps = mapOf(
                "User-Agent" to UserAgentHelper.getUserAgent(),
                "Content-Type" to contentType
            )
            val velsaVioReqParamBean = VelsaVioReqParamBean(
                getEachMD5ValuesUrl,
                "0",
                mHeaderMaps,
                "",
                "1",
                "0",
                3000L,
                extendData
            )
            val velsavioReqParams = Gson().toJson(velsaVioReqParamBean)
            val curlApi = CurlApi()
            // Only the parsed-reply path reads the callback through this weak reference, and it
            // drops the result with a log line once the reference is cleared. The blank, marker
            // and non-JSON paths call callback directly.
            val weakReference = WeakReference(callback)
            curlApi.setOnVelsavioResponseListener(object: OnVelsavioResPonseListener {
                override fun onVelsavioResPonse(responseStr: String?, status: Int) {
                    Log.d(TAG, "onVelsavioResPonse: responseStr=$responseStr, thread=${Thread.currentThread().name}")
                    try {
                        if (responseStr.isNullOrBlank()) {
                            Log.d(TAG, "responseStr is null or blank")
                            AppLogger.writeLog(AppSession.getInstance().getCore(), TAG,"getEachMD5Values response Str is null,response=$responseStr,url=$getEachMD5ValuesUrl")
                            // A blank reply fails with three empty strings. getMD5Value uses
                            // code1037 for the same case.
                            callback?.onFailed("", "", "")
                            return
                        }
                        if (responseStr.contains("Request failed, http status:")) {
                            Log.d(TAG, "onVelsavioResPonse: request failed,response=$responseStr")
                            callback?.onFailed(
                                ErrorCodes.code1012,
                                ErrorCodes.velsavioRequestFailedMsg, ""
                            )
                            return
                        }
                        // Only a body starting with "{" is parsed. Anything else, such as a
                        // non-JSON error page, is reported as a velsavio failure.
                        if (responseStr?.startsWith("{") == true) {
                            // 使用 TypeToken 解析为特定类型
                            val type = object : TypeToken<DataResponse<Any>>() {}.type
                            val mDataResponseMd5 =
                                Gson().fromJson<DataResponse<Any>>(
                                    responseStr,
                                    type
                                )
                            Log.d(
                                TAG,
                                "onVelsavioResPonse: code=${mDataResponseMd5.code}, message=${mDataResponseMd5.message}"
                            )

                            // 使用弱引用回调
                            val currentCallback = weakReference.get()
                            if (currentCallback == null) {
                                // 记录日志：回调为空
                                AppLogger.writeLog(AppSession.getInstance().getCore(), TAG,"getEachMD5Value call back is null,response=$responseStr,url=$getEachMD5ValuesUrl")
                                Log.d(TAG, "Callback has been recycled")
                                return
                            }
                            // Example: {"code":"10000"} calls onSuccess with the parsed response,
                            // and {"code":"401","message":"x","sysId":"s"} calls onFailed("401",
                            // "x", "s").
                            if (mDataResponseMd5.code != "200" && mDataResponseMd5.code != "10000") {
                                currentCallback.onFailed(
                                    mDataResponseMd5.code,
                                    mDataResponseMd5.message, mDataResponseMd5.sysId
                                )
                                AppLogger.writeLog(AppSession.getInstance().getCore(), TAG,"getEachMD5Values failed: code=${mDataResponseMd5.code}, message=${mDataResponseMd5.message},responseStr=$responseStr")

                            } else {
                                currentCallback.onSuccess(mDataResponseMd5)
                            }
                            return
                        } else {
                            AppLogger.writeLog(AppSession.getInstance().getCore(), TAG,"onVelsavioResPonse:getEachMD5Values  request failed,response=$responseStr")
                            callback?.onFailed(
                                ErrorCodes.code1012,
                                ErrorCodes.velsavioRequestFailedMsg, ""
                            )
                            return
                        }
                    } catch (e: Exception) {
                        // Exceptions thrown while handling the response are logged and reported
                        // to the caller through onFailed.
                        AppLogger.writeLog(AppSession.getInstance().getCore(), TAG,"getEachMD5Values catch exception,err=${e.message},cause=${e.cause},response=$responseStr ,url=$getEachMD5ValuesUrl")
                        // Covers Gson errors and exceptions thrown from the callback's own
                        // methods. Both are reported with ERROR_NET_ERROR as text and the
                        // exception's message.
                        callback.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), e.message, "")
                    }
                }
            })
            curlApi.CurlHttpsReq(getEachMD5ValuesUrl, velsavioReqParams, extendData, logPath)
        } catch (e: Exception) {
            // Covers failures while building or sending the request, such as an interrupted sleep
            // or a failing knock.
            callback?.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), e.message, "")
            AppLogger.writeLog(AppSession.getInstance().getCore(), TAG,"getEachMD5Values catch exception,err=${e.message},cause=${e.cause}")
        }
    }

    //=============================新加入获取错误码报文或者下线报文数据 ===================================================
    @SuppressLint("CheckResult")
    fun getGlErrorCode(
        requestUrl: String,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any?>?>
    ) {
       // Fetches the code table from formatConfigUrl(requestUrl)/relay/sys/codes with an empty
       // body. SPA data is attached only when spaswitchState is 1.
       val modifyUrl = ServiceConfig.formatConfigUrl(requestUrl)
        val sb = StringBuffer()
        sb.append(modifyUrl)
        sb.append("/relay/sys/codes")
        val startUrl = sb.toString()
        var extendData = ""
        val spaswitchState = ServiceConfig.spaswitchState
        if (spaswitchState == 1) {
             TcpResponseHelper.spaKnockByUrl(startUrl);
             SystemClock.sleep(100L);
            extendData = spa.getSpaInstance().exportedData
        }
        Log.d(TAG, "getGlErrorCode: =====print the value of extendData=$extendData ")
        val headerMap: MutableMap<String, String> = LinkedHashMap()
        headerMap["User-Agent"] = UserAgentHelper.getUserAgent()
        headerMap["Content-Type"] = contentType
        val postParam = ""
        // The named constant fills the timeout position here; its value matches the 3000 literal
        // used by other requests.
        val velsaVioParam = VelsaVioReqParamBean(
            startUrl, "0", headerMap, postParam, "1", "0",
            SPA_FETCH_TIMEOUT_MS, extendData
        )

        val gsonHttps = Gson()
        val reqJson = gsonHttps.toJson(velsaVioParam)
        val curlApi = CurlApi()
        try{
            curlApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
                override fun onVelsavioResPonse(responseStr: String?, status_code: Int) {
                    Log.d(TAG, "onVelsavioResPonse: ====getMD5Value value ,responseStr=$responseStr,thread.name=${Thread.currentThread().name}")
                    // A non-blank reply that neither starts with "{" nor carries the velsavio
                    // "Request failed, http status:" marker is rejected here with code 1012.
                    // Replies with the marker skip this branch and reach the later check, which
                    // reports the same code. For example, "abc" gives 1012 here and "" gives 1037
                    // below.
                    responseStr?.let {
                        if (it.isNotBlank() && !it.contains("Request failed, http status:") && !it.startsWith("{")) {
                            AppLogger.log(
                                AppSession.getInstance().getCore(),
                                TAG,
                                "onVelsavioResPonse:getGlErrorCode  request failed,response=$responseStr"
                            )
                            callback.onFailed(
                                ErrorCodes.getCode1012(),
                                ErrorCodes.getVelsavioRequestFailedMsg(),
                                ""
                            )
                            return
                        }
                    }

                    if(responseStr == null || responseStr.isBlank()){
                        Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return result  null=${responseStr}")
                        AppLogger.log(
                            AppSession.getInstance().getCore(),
                            TAG,
                            " getGlErrorCode: ====return result is blank ,request failed,responseStr=$responseStr,url=$startUrl"
                        )
                        callback.onFailed(
                            ErrorCodes.getCode1037(),
                            ErrorCodes.getVelsavioResponseCodeEmptyMsg2(),
                            ""
                        )
                        return
                    }
                    // A reply carrying the velsavio failure marker never reaches Gson. It is
                    // reported as 1012 whatever status number follows the marker.
                    if(responseStr.contains("Request failed, http status:")){
                        Log.d(TAG, "onVelsavioResPonse:getGlErrorCode  request failed,response=$responseStr")
                        callback.onFailed(
                            ErrorCodes.getCode1012(),
                            ErrorCodes.getVelsavioRequestFailedMsg(), ""
                        )
                    }else {
                        // data is kept untyped (Any?), so the code table reaches the callback in
                        // whatever shape Gson produces, usually maps and lists.
                        val mType: Type = object : TypeToken<DataResponse<Any?>>() {}.type
                        val dataResponse: DataResponse<Any?> = Gson().fromJson<DataResponse<Any?>>(
                            responseStr,
                            mType
                        )
                        Log.d(TAG, "getMD5Value" + dataResponse.code + "  mesg=" + dataResponse.message)
                        // Success is code 200 or 10000. Any other code, including a missing one,
                        // fails with the reply's code, message and sysId.
                        if (dataResponse.code != "200" && dataResponse.code != "10000") {
                            Log.d(TAG, "getMD5Value: get base policy failed!!,thread.name=${Thread.currentThread().name}")
                            callback.onFailed(
                                dataResponse.code,
                                dataResponse.message,
                                dataResponse.sysId
                            )
                            AppLogger.log(
                                AppSession.getInstance().getCore(),
                                TAG,
                                "getMD5Value:  requeest failed: code=" + dataResponse.code + "==  message=" +
                                    dataResponse.message + ",responstr=" + responseStr+",url=$startUrl"
                            )
                        } else {
                            Log.d(
                                TAG, "onVelsavioResPonse: ====getMD5Value=== request  ok " + dataResponse.code
                                + "  mesg=" + dataResponse.message
                                + " thread .name=" + Thread.currentThread().name
                            )
                            callback.onSuccess(dataResponse)
                        }
                    }
                }
            })

        } catch (e: java.lang.Exception) {
            // This try wraps only listener registration, and its catch only logs; it never calls
            // the callback.
            Log.d(TAG, "getMD5Value: ---catch exception")
            AppLogger.log(
                AppSession.getInstance().getCore(),
                TAG,
                "getMD5Value:  catch exception: e=" + e.message + "==  cause=" +e.cause?.message +",url=$startUrl")
        }

        curlApi.CurlHttpsReq(startUrl, reqJson, extendData, logPath)
    }

    //=============================下线状态上报request===================================================。
    @SuppressLint("CheckResult")
    fun getHeartBeatOffReq(
        requestUrl: String,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<HeartBeatOffTimeResponse?>?>
    ) {
        // The agent time sent to the server is built by DateHelper, using
        // ServiceConfig.heartBeatOffTime as the offset.
        val heartBeatOffTime: Long = ServiceConfig.heartBeatOffTime

        val agentTime: String = DateHelper.getAgentTimeWithOffset(heartBeatOffTime)

        val agentId = ServiceConfig.agentId
        // The body carries only the agentId and that time.
        val reqOff = HeatBeatOffRequest(agentId, agentTime)
        val modifyUrl = ServiceConfig.formatConfigUrl(requestUrl)
        val sb = StringBuffer()
        sb.append(modifyUrl)
        sb.append("/relay/operator/128")
        val startUrl = sb.toString()
        var extendData = ""
        val spaswitchState = ServiceConfig.spaswitchState
        if (spaswitchState == 1) {
            //=====sync SPA UDP handshake by url before fetching data
            TcpResponseHelper.spaKnockByUrl(startUrl);

            SystemClock.sleep(100L);
            extendData = spa.getSpaInstance().exportedData
        }
        Log.d(TAG, "getHeartBeatOffReq: =====print the value of extendData=$extendData ")

        val headerMap: MutableMap<String, String> = LinkedHashMap()
        headerMap["User-Agent"] = UserAgentHelper.getUserAgent()
        headerMap["Content-Type"] = contentType
        val gsonHttps = Gson()
        val postParam = gsonHttps.toJson(reqOff)
        // The parameter JSON embeds the already serialized body as a string, so the body is JSON
        // inside JSON.
        val velsaVioParam = VelsaVioReqParamBean(
            startUrl, "0", headerMap, postParam, "1", "1",
            SPA_FETCH_TIMEOUT_MS, extendData
        )

        val reqJson = gsonHttps.toJson(velsaVioParam)
        val curlApi = CurlApi()
        curlApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
            override fun onVelsavioResPonse(responseStr: String?, status_code: Int) {
                Log.d(TAG, "onVelsavioResPonse: ====getHeartBeatOffReq ,responseStr=" + responseStr + "  ==thread.name=" + Thread.currentThread().name)
                Log.d("TcpResponseHelper", "onVelsavioResPonse: =======get the base policydata=" + responseStr + " current Thread.name=" + Thread.currentThread().name)
                AppLogger.log(
                    AppSession.getInstance().getCore(),
                    "TcpResponseHelper",
                    "getHeartBeatOffReq: ====requestUrl=$responseStr"
                )
                // Checks run in this order: blank, velsavio failure marker, then not starting with
                // "{". Only a reply whose very first character is "{" is parsed, so leading
                // whitespace before the JSON also ends in 1012.
                if (responseStr == null || responseStr.isBlank()) {
                    Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return result  null,responseStr=$responseStr")
                    AppLogger.log(
                        AppSession.getInstance().getCore(),
                        "TcpResponseHelper",
                        "getHeartBeatOffReq: ====return result is blank ,request failed,response=$startUrl"
                    )
                    callback.onFailed(
                        ErrorCodes.getCode1037(),
                        ErrorCodes.getVelsavioResponseCodeEmptyMsg2(),
                        ""
                    )
                } else if (responseStr.contains("Request failed, http status:")) {
                    Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return request failed,responseStr=$responseStr")
                    AppLogger.log(
                        AppSession.getInstance().getCore(),
                        "TcpResponseHelper",
                        "getHeartBeatOffReq: ====return result failed,response=$responseStr"
                    )
                    callback.onFailed(
                        ErrorCodes.getCode1012(),
                        ErrorCodes.getVelsavioRequestFailedMsg(),
                        ""
                    )
                } else if (!responseStr.startsWith("{")) {
                    AppLogger.log(
                        AppSession.getInstance().getCore(),
                        "TcpResponseHelper",
                        "onVelsavioResPonse:getHeartBeatOffReq  request failed,response=$responseStr"
                    )
                    callback.onFailed(
                        ErrorCodes.getCode1012(),
                        ErrorCodes.getVelsavioRequestFailedMsg(),
                        ""
                    )
                } else {
                    try {
                        val mType: Type = object : TypeToken<DataResponse<HeartBeatOffTimeResponse?>>() {}.type
                        val dataResponse: DataResponse<HeartBeatOffTimeResponse?> =
                            Gson().fromJson<DataResponse<HeartBeatOffTimeResponse?>>(responseStr, mType)
                        Log.d("TcpResponseHelper", "onVelsavioResPonse: =======json2 object =" + dataResponse.code + "  mesg=" + dataResponse.message)
                        // Example: {"code":"200",...} calls onSuccess with the typed DataResponse,
                        // while {"code":"500",...} calls onFailed with "500" and the reply's
                        // message and sysId.
                        if (dataResponse.code != "200" && dataResponse.code != "10000") {
                            Log.d("TcpResponseHelper", "onVelsavioResPonse: get base policy failed!!,thread.name=${Thread.currentThread().name}")
                            callback.onFailed(dataResponse.code, dataResponse.message, dataResponse.sysId)
                            AppLogger.log(
                                AppSession.getInstance().getCore(),
                                "TcpResponseHelper",
                                "getHeartBeatOffReq:  requeest failed: code=" + dataResponse.code + "==  message=" +
                                    dataResponse.message + "\uff0cresponseStr=" + responseStr
                            )
                        } else {
                            Log.d(
                                "TcpResponseHelper", "onVelsavioResPonse: ======= request  ok " + dataResponse.code
                                + "  mesg=" + dataResponse.message
                                + " thread .name=" + Thread.currentThread().name
                            )
                            callback.onSuccess(dataResponse)
                        }
                    } catch (e: Exception) {
                        // Parse errors report the literal code "errorCode" with the exception's
                        // message, the same literal used by the other hand-written listeners here.
                        callback.onFailed("errorCode", e.message, "")
                        Log.d("TcpResponseHelper", "handleRestApiResponse: ==============currentThread.name=${Thread.currentThread().name}")
                        AppLogger.log(
                            AppSession.getInstance().getCore(),
                            "TcpResponseHelper",
                            "getHeartBeatOffReq: catch exception: cause=" + e.cause + "==  message=" +
                                e.message + ",responseStr=" + responseStr
                        )
                    }
                }
            }
        })

        curlApi.CurlHttpsReq(startUrl, reqJson, extendData, logPath)
    }


    //=============================心跳上报request===================================================。
    @SuppressLint("CheckResult")
    fun getHeartBeatReq(
        context: Context,
        requestUrl: String,
        nameLocation: String?,
        callback: RequestServiceCallback.GetHeartBeatCallBack<DataResponse<Any?>?>
    ) {
        val agentid: String
        val ipAddress: String
        val macAddress: String
        val operatingSystem: String
        val operatingSystemVersion: String
        val name: String
        val architecture: Int
        val timestamp: String
        val timezone: String
        // The short device id built here becomes the suffix of the name field.
        val uuidnew1 = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        val sb = StringBuffer()
        // Example: nameLocation "Lab" and short id x9 give "Lab@x9"; a null or empty nameLocation
        // gives "@x9".
        if (TextUtils.isEmpty(nameLocation)) {
            sb.append("@")
            sb.append(uuidnew1)
        } else {
            sb.append(nameLocation)
            sb.append("@")
            sb.append(uuidnew1)
        }
        name = sb.toString()
        // An empty agentId is sent as empty text, not left out of the body.
        agentid = if (ServiceConfig.agentId.isEmpty()) {
            ""
        } else {
            ServiceConfig.agentId
        }
        // A null or empty address is sent as empty text. getIpAddress is called again for each
        // test and for the value.
        ipAddress = if (DeviceInfo.getIpAddress() != null && !TextUtils.isEmpty(DeviceInfo.getIpAddress())) {
            DeviceInfo.getIpAddress()
        } else {
            ""
        }
        macAddress = DeviceNetInfo.getMacAddress(context)
        operatingSystem = "Android"
        // No space is inserted, so release 14 is sent as "Android14". registerAgentIDs sends
        // "Android 14" with a space.
        operatingSystemVersion = "Android" + Build.VERSION.RELEASE
        architecture = DeviceInfo3.getCpuBits()

        // 每一次心跳都需要时间补偿
        val heartBeatOffTime: Long = ServiceConfig.heartBeatOffTime
        // 返回一个时间戳
        timestamp = DateHelper.getOffsetTimestamp(heartBeatOffTime)
        //获取本地设备的时区 ============================

        timezone = DateHelper.getDeviceTimeZone()
        val heartBeatReq = HeatBeatRequest(
            agentid,
            ipAddress,
            macAddress,
            operatingSystem,
            operatingSystemVersion,
            name,
            architecture,
            timestamp,
            timezone
        )

        //=======================velsavio 通信流程代码=============================
        val modifyUrl: String = ServiceConfig.formatConfigUrl(requestUrl)
        //velsavio request start------------------------------------------
        val sb2 = StringBuffer()
        sb2.append(modifyUrl)
        sb2.append("/relay/agent/heartbeat") //请求上报心跳 接口
        val startUrl = sb2.toString()

        // The SPA knock is sent for the heartbeat URL whatever the SPA switch state is.
        TcpResponseHelper.spaKnockByUrl(startUrl)
        SystemClock.sleep(100L) //开始开启休眠状态
        var extendData = ""
        val spaswitchState: Int = ServiceConfig.spaswitchState
        if (spaswitchState == 1) {
            extendData = spa.getSpaInstance().exportedData //这里赋值了。每一次调用都会执行一次
        }
        Log.d(
            TAG,
            "getHeartBeatReq: =====print the value of extendData=$extendData "
        )
        val headerMap: MutableMap<String, String> = LinkedHashMap()
        headerMap["User-Agent"] = UserAgentHelper.getUserAgent()
        headerMap["Content-Type"] = contentType
        val gsonHttps = Gson()
        val postParam = gsonHttps.toJson(heartBeatReq)
        val velsaVioParam = VelsaVioReqParamBean(
            startUrl, "0", headerMap, postParam, "1", "1",
            SPA_FETCH_TIMEOUT_MS, extendData
        )

        val reqJson = gsonHttps.toJson(velsaVioParam)
        val curlApi = CurlApi()
        curlApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
            override fun onVelsavioResPonse(responseStr: String?, status_code: Int) {
                Log.d(TAG, "onVelsavioResPonse: ====getHeartBeatReq ,responseStr=" + responseStr + "  ==thread.name=" + Thread.currentThread().name)
                // Forwards the parsed result to the heartbeat callback.
                val back = object : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any?>?> {
                    override fun onSuccess(t: DataResponse<Any?>?) {
                        // The untyped data is serialized back to JSON and parsed as
                        // HeartBeatResponse. Null data becomes the JSON "null" and so a null
                        // response, and fields missing from the reply keep their defaults.
                        callback.onSuccess(Gson().fromJson(Gson().toJson(t?.data), HeartBeatResponse::class.java))
                    }

                    override fun onFailed(code: String?, message: String?, sysId: String?) {
                        Log.d(TAG, "getHeartBeatReq: request failed, code=$code, responseStr=$responseStr, url=$startUrl")
                        // The heartbeat callback's two-argument onFailed drops sysId. The log line
                        // above keeps the raw reply and URL.
                        callback.onFailed(code, message)
                    }
                }
                Log.d("TcpResponseHelper", "onVelsavioResPonse: =======get the base policydata=" + responseStr + " current Thread.name=" + Thread.currentThread().name)
                AppLogger.log(
                    AppSession.getInstance().getCore(),
                    "TcpResponseHelper",
                    "getHeartBeatReq: ====requestUrl=$responseStr"
                )
                // Every outcome below goes through back, so each failure is logged with the URL
                // before it reaches the caller.
                if (responseStr == null || responseStr.isBlank()) {
                    Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return result  null,responseStr=$responseStr")
                    AppLogger.log(
                        AppSession.getInstance().getCore(),
                        "TcpResponseHelper",
                        "getHeartBeatReq: ====return result is blank ,request failed,response=$startUrl"
                    )
                    back.onFailed(
                        ErrorCodes.getCode1037(),
                        ErrorCodes.getVelsavioResponseCodeEmptyMsg2(),
                        ""
                    )
                } else if (responseStr.contains("Request failed, http status:")) {
                    Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return request failed,responseStr=$responseStr")
                    AppLogger.log(
                        AppSession.getInstance().getCore(),
                        "TcpResponseHelper",
                        "getHeartBeatReq: ====return result failed,response=$responseStr"
                    )
                    back.onFailed(
                        ErrorCodes.getCode1012(),
                        ErrorCodes.getVelsavioRequestFailedMsg(),
                        ""
                    )
                } else if (!responseStr.startsWith("{")) {
                    AppLogger.log(
                        AppSession.getInstance().getCore(),
                        "TcpResponseHelper",
                        "onVelsavioResPonse:getHeartBeatReq  request failed,response=$responseStr"
                    )
                    back.onFailed(
                        ErrorCodes.getCode1012(),
                        ErrorCodes.getVelsavioRequestFailedMsg(),
                        ""
                    )
                } else {
                    try {
                        val mType: Type = object : TypeToken<DataResponse<Any?>>() {}.type
                        val dataResponse: DataResponse<Any?> =
                            Gson().fromJson<DataResponse<Any?>>(responseStr, mType)
                        Log.d("TcpResponseHelper", "onVelsavioResPonse: =======json2 object =" + dataResponse.code + "  mesg=" + dataResponse.message)
                        if (dataResponse.code != "200" && dataResponse.code != "10000") {
                            Log.d("TcpResponseHelper", "onVelsavioResPonse: get base policy failed!!,thread.name=${Thread.currentThread().name}")
                            back.onFailed(dataResponse.code, dataResponse.message, dataResponse.sysId)
                            AppLogger.log(
                                AppSession.getInstance().getCore(),
                                "TcpResponseHelper",
                                "getHeartBeatReq:  requeest failed: code=" + dataResponse.code + "==  message=" +
                                    dataResponse.message + "\uff0cresponseStr=" + responseStr
                            )
                        } else {
                            Log.d(
                                "TcpResponseHelper", "onVelsavioResPonse: ======= request  ok " + dataResponse.code
                                + "  mesg=" + dataResponse.message
                                + " thread .name=" + Thread.currentThread().name
                            )
                            back.onSuccess(dataResponse)
                        }
                    } catch (e: Exception) {
                        back.onFailed("errorCode", e.message, "")
                        Log.d("TcpResponseHelper", "handleRestApiResponse: ==============currentThread.name=${Thread.currentThread().name}")
                        AppLogger.log(
                            AppSession.getInstance().getCore(),
                            "TcpResponseHelper",
                            "getHeartBeatReq: catch exception: cause=" + e.cause + "==  message=" +
                                e.message + ",responseStr=" + responseStr
                        )
                    }
                }
            }
        })

        curlApi.CurlHttpsReq(startUrl, reqJson, extendData, logPath)


        //velsavio request end--------------------------------------------------
    }

    @SuppressLint("CheckResult")
    fun getJwtToken(
        account: Account,
        back: RequestServiceCallback.HeartBeatOffCallBack<Account>?,
        isSyncAccount: Boolean
    ) {
        // The device id sent is userName@shortId. A null or empty user name gives "@" followed by
        // the short id.
        val uuid: String = UuidUtils.getDeviceUuid()
        val secUuid = UuidUtils.toShortId(uuid)
        val deviceId = StringBuffer()
        deviceId.append(if (account.userName.isNullOrEmpty()) "" else account.userName)
            .append("@").append(secUuid)
        Log.d(
            TAG,
            "getJwtToken: ===========jwtToken组装的deviceId=" + deviceId + "=="
        )

        val serviceConfig = ServiceConfig
        // The host comes from ServiceConfig.portalService; the account is used only for the ticket
        // and the user name.
        var jwtNodeUrl = (StringBuffer(serviceConfig.portalService).append("/portal/jwt/jwtToken")
            .toString())
        //开启SPA时先敲门,再取敲门附带数据
        var extendData: String = ""
        if(serviceConfig.spaswitchState == 1){
            TcpResponseHelper.spaKnockByUrl(jwtNodeUrl)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().exportedData
        }
        Log.d(TAG, "getJwtToken: =====print the value of extendData=" + extendData + " ")
        val headers: MutableMap<String, String> = LinkedHashMap()

        headers["userTicket"] = account.userTicket
        headers["User-Agent"] = UserAgentHelper.getUserAgent()
        headers["Content-Type"] = contentType

        //拼接body数据
        val reqData = JwtTokenRequest(deviceId.toString())
        val gson = Gson()
        val body = gson.toJson(reqData)
        //构造证书相关
        val rootCa = encrptCertificate(serviceConfig.rootCa)
        val secondaryCa = encrptCertificate(serviceConfig.secondaryCa)
        val sslClientCa = encrptCertificate(serviceConfig.sslClientCa)
        val sslClientKey = encrptCertificate(serviceConfig.sslClientKEY)
        // Unlike checkUserTicket and getUserTicket, the client side of TLS here is ServiceConfig's
        // sslClientCa and sslClientKEY rather than the account's P12 bundle and password.
        val certificate = CertificateBean(rootCa, secondaryCa, sslClientCa, sslClientKey)
        // 500 goes in the timeout position, and the certificate bean is the ninth and last
        // argument.
        val reqParamBean = VelsaVioReqParamBean(jwtNodeUrl,"1",headers,body,"1","0",500L, extendData,certificate)
        val reqParamBeanJsonStr = gson.toJson(reqParamBean)
        val curlApi = CurlApi()
        curlApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener{
            override fun onVelsavioResPonse(responseStr: String?, responseCode: Int) {
                Log.d(TAG, "onVelsavioResPonse: ------get jwt token value :responseStr length=" + responseStr?.length)
                // With no callback registered, the reply is logged and dropped.
                if (back == null) {
                    AppLogger.log(
                        AppSession.getInstance().core,
                        TAG,
                        "getJwtToken: ======please register callback===="
                        )
                    return
                }
                // Null, empty or blank replies fail straight away with code1037, before
                // JwtTokenCallback is created.
                if (responseStr.isNullOrEmpty() || responseStr.isBlank() || responseStr.isEmpty()) {
                    //如果为空,返回失败
                    Log.d(TAG, "onVelsavioResPonse: ===getJwtToken====velsavio return result  null=" + responseStr)
                    AppLogger.log(AppSession.getInstance().core, TAG,
                            "getJWTToken: ====return result is blank ,request failed,responseStr=" + responseStr + ",jwtNodeUrl=" + jwtNodeUrl)
                        back.onFailed(
                            ErrorCodes.code1037,
                            ErrorCodes.velsavioResponseCodeEmptyMsg2,
                            ""
                        )

                } else { //正常返回结果
                    try {
                        val errorCode = RequestServiceCallback.ERROR_JWTTOKEN_APPLY_ERROR.toString()
                        // JwtTokenCallback receives every outcome below, failures included. It is
                        // built with the account, the sync flag, the caller's callback, this
                        // controller and the URL.
                        val jwtCallBack = JwtTokenCallback(account, isSyncAccount, back, this@CaAccountController, jwtNodeUrl)
                        Log.d(
                            "TcpResponseHelper",
                            "onVelsavioResPonse: =======get the base policydata length=" + responseStr.length + " current Thread.name=" + Thread.currentThread().name
                        )
                        AppLogger.log(
                            AppSession.getInstance().core,
                            "TcpResponseHelper",
                            "getJwtToken: ====requestUrl length=" + responseStr.length
                        )
                        if (responseStr.isBlank()) {
                            Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return result  null,responseStr=" + responseStr)
                            AppLogger.log(
                                AppSession.getInstance().core,
                                "TcpResponseHelper",
                                "getJwtToken: ====return result is blank ,request failed,response=" + jwtNodeUrl
                            )
                            jwtCallBack.onFailed(ErrorCodes.code1037, ErrorCodes.velsavioResponseCodeEmptyMsg2, "")
                        } else if (responseStr.contains("Request failed, http status:")) {
                            Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return request failed,responseStr=" + responseStr)
                            AppLogger.log(
                                AppSession.getInstance().core,
                                "TcpResponseHelper",
                                "getJwtToken: ====return result failed,response=" + responseStr
                            )
                            jwtCallBack.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                        } else if (!responseStr.startsWith("{")) { //后台异常返回非json格式数据（如返回404 html页面）[导致json没法转换]
                            AppLogger.log(
                                AppSession.getInstance().core,
                                "TcpResponseHelper",
                                "onVelsavioResPonse:getJwtToken  request failed,response=" + responseStr
                            )
                            jwtCallBack.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                        } else {
                            try {
                                // JwtTokenResponseType supplies the generic DataResponse type,
                                // which the unchecked cast to DataResponse<JwtTokenResponse> below
                                // depends on.
                                val dataResponseType = JwtTokenResponseType().type
                                val dataResponse: DataResponse<*> = Gson().fromJson(responseStr, dataResponseType)
                                Log.d("TcpResponseHelper", "onVelsavioResPonse: =======json2 object =" + dataResponse.code + "  mesg=" + dataResponse.message)
                                // Only 200 or 10000 reach onSuccess. For example,
                                // {"code":"401",...} calls onFailed with "401" and the reply's
                                // message and sysId.
                                if (!dataResponse.code.equals("200") && !dataResponse.code.equals("10000")) {
                                    Log.d("TcpResponseHelper", "onVelsavioResPonse: get base policy failed!!,thread.name=" + Thread.currentThread().name)
                                    jwtCallBack.onFailed(dataResponse.code, dataResponse.message, dataResponse.sysId)
                                    AppLogger.log(
                                        AppSession.getInstance().core,
                                        "TcpResponseHelper",
                                        "getJwtToken:  requeest failed: code=" + dataResponse.code + "==  message=" + dataResponse.message + "，responseStr=" + responseStr
                                    )
                                } else {
                                    Log.d(
                                        "TcpResponseHelper",
                                        "onVelsavioResPonse: ======= request  ok " + dataResponse.code + "  mesg=" + dataResponse.message + " thread .name=" + Thread.currentThread().name
                                    )
                                    @Suppress("UNCHECKED_CAST")
                                    jwtCallBack.onSuccess(dataResponse as DataResponse<JwtTokenResponse>)
                                }
                            } catch (e: Exception) {
                                // Gson errors report ERROR_JWTTOKEN_APPLY_ERROR as text with the
                                // exception's message.
                                jwtCallBack.onFailed(errorCode, e.message, "")
                                Log.d("TcpResponseHelper", "handleRestApiResponse: ==============currentThread.name=" + Thread.currentThread().name)
                                AppLogger.log(
                                    AppSession.getInstance().core,
                                    "TcpResponseHelper",
                                    "getJwtToken: catch exception: cause=" + e.cause + "==  message=" + e.message + ",responseStr=" + responseStr
                                )
                            }
                        }

                    } catch (e: Exception) {
                        // The outer catch covers exceptions from constructing JwtTokenCallback and
                        // exceptions thrown by jwtCallBack itself, and reports them straight to
                        // back.
                        AppLogger.log(
                            AppSession.getInstance().core,
                            TAG,
                            "getJwtToken: ======接口请求捕获异常，msg=" + e.message + "   cause=" + e.cause+",jwtNodeUrl=" + jwtNodeUrl
                        )
                        if (back != null) {
                            back!!.onFailed(
                                RequestServiceCallback.ERROR_JWTTOKEN_APPLY_ERROR.toString(),
                                e.message,
                                ""
                            )

                        }
                    }
                }//end else 正常请求到后台返回结果
            }

        })
        curlApi.CurlHttpsReq(jwtNodeUrl,reqParamBeanJsonStr,extendData,logPath)
   }


    @SuppressLint("CheckResult")
    fun getMD5Value(requestUrl: String, callback: RequestServiceCallback.RequestMD5CallBack<DataResponse<LocalConfigResponse>>){
        try {
            // Like getEachMD5Values, this knocks whatever spaswitchState is and uses requestUrl
            // without formatConfigUrl.
            val serviceConfig = ServiceConfig
            Log.d(TAG, "getMD5Value: serviceConfig.getSpaswitchState()=" + serviceConfig.spaswitchState)
            val reqUrl = StringBuffer()
            reqUrl.append(requestUrl).append("/relay/agent/conf")
            val agentConfUrl = reqUrl.toString()
            TcpResponseHelper.spaKnockByUrl(agentConfUrl)
            Thread.sleep(150)                                                       //暂停0.15秒钟，保证敲门消息先出去
            val extendData = spa.getSpaInstance().exportedData
            Log.d(TAG, "getMD5Value: extendData=" +extendData )
            val headers =
                mapOf(
                    "User-Agent" to UserAgentHelper.getUserAgent(),
                    "Content-Type" to contentType
                )
            val reqParamBean = VelsaVioReqParamBean(agentConfUrl,"0",headers,"","1","0",3000L,extendData)
            val reqParamBeanJsonStr = Gson().toJson(reqParamBean)
            val curlApi =CurlApi()
            // Only the parsed-reply path reads the callback through this weak reference. The
            // earlier failure paths call callback directly.
            val callbackWeakRef = WeakReference(callback)
            curlApi.setOnVelsavioResponseListener(object :OnVelsavioResPonseListener{
                override fun onVelsavioResPonse(responseStr: String?, responseCode: Int) {
                    Log.d(TAG, "onVelsavioResPonse: getMD5Value responseStr=" + responseStr + ", thread=" + Thread.currentThread().name)
                    try {
                        // An empty or blank reply fails with code1037.
                        if (responseStr.isNullOrEmpty() || responseStr.isBlank() || responseStr.isEmpty()) {//如果为空,直接返回
                            Log.d(TAG, "responseStr is null or blank")
                            callback.onFailed(ErrorCodes.code1037, ErrorCodes.velsavioResponseCodeEmptyMsg2, "")
                            return
                        }
                        if (responseStr.contains("Request failed, http status:")){
                            Log.d(TAG, "onVelsavioResPonse: request failed,response=" + responseStr)
                            if (callback != null) {
                                callback.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                            }
                            return
                        }

                        if (!responseStr.startsWith("{") ){ //后台异常返回非json格式数据（如返回404 html页面）[导致json没法转换]
                            AppLogger.log(AppSession.getInstance().core, TAG, "onVelsavioResPonse:getMD5Value  request failed,response=" + responseStr)
                            if (callback != null) {
                                callback.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                            }
                            return
                        }
                        // data is the config text (a JSON string), which getLocalConfig casts to String.
                        val dataResponseType = Md5ValueType().type
                        // Md5ValueType supplies the generic DataResponse type used for parsing.
                        val dataResponse: DataResponse<Any> = Gson().fromJson(responseStr, dataResponseType)

                        Log.d(TAG, "onVelsavioResPonse: code=" + dataResponse.code + ", message=" + dataResponse.message)
                        val weakCallback = callbackWeakRef.get()
                        if (weakCallback == null) {
                            AppLogger.log(
                                AppSession.getInstance().core,
                                TAG,
                                "getMD5Value Callback has been recycled: code=" + dataResponse.code + ", message=" + dataResponse.message
                            )
                            return
                        }
                        // Example: {"code":"200",...} calls onSuccess on the still-referenced
                        // callback, while {"code":"500",...} calls onFailed with "500", the
                        // message and the sysId.
                        if ("200" != dataResponse.code && "10000" != dataResponse.code) {
                            Log.d(TAG, "getMD5Value: request failed, thread=" + Thread.currentThread().name)
                            weakCallback.onFailed(dataResponse.code, dataResponse.message, dataResponse.sysId)
                            AppLogger.log(
                                AppSession.getInstance().core,
                                TAG,
                                "getMD5Value failed: code=" + dataResponse.code + ", message=" + dataResponse.message + ",responseStr=" + responseStr+",url="+agentConfUrl
                            )
                        } else {
                            Log.d(TAG, "onVelsavioResPonse: request ok " + dataResponse.code + ", thread=" + Thread.currentThread().name)
                            weakCallback.onSuccess(dataResponse)
                        }


                    }catch (e: Exception){
                        // Exceptions inside the listener are logged and reported through onFailed.
                        AppLogger.log(
                            AppSession.getInstance().core,
                            TAG,
                            "getMD5Value Callback has been recycled: "+ "err=" + e.message + ",cause=" + e.cause + ",responsetr=" + responseStr+",url="+agentConfUrl
                        )
                        // Exceptions inside the listener become code1012 with the exception's
                        // message.
                        callback.onFailed(ErrorCodes.code1012, e.message, "")
                    }
                }
            })
            curlApi.CurlHttpsReq(agentConfUrl,reqParamBeanJsonStr, extendData,logPath)
        }catch (e: Exception){
            // Failures while building or sending, including an interrupted Thread.sleep, become
            // ERROR_NET_ERROR as text.
            callback.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), e.message, "")
        }
    }

    @SuppressLint("CheckResult")
    fun getUpdateInfo(requestUrl: String, callback: RequestServiceCallback.HeartBeatOffCallBack<UpdateInfo>) {
        val serviceConfig = ServiceConfig
        // Version info comes from formatConfigUrl(requestUrl) plus "/chianapptoken/andversion",
        // with an empty body.
        val configUrl = serviceConfig.formatConfigUrl(requestUrl)
        val reqUrl = StringBuffer()
        reqUrl.append(configUrl).append("/chianapptoken/andversion")
        val updateUrl = reqUrl.toString()
        var extendData: String = ""
        if (serviceConfig.spaswitchState == 1) {
            TcpResponseHelper.spaKnockByUrl(updateUrl)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().exportedData
        }
        Log.d(TAG, "getUpdateInfo: =====print the value of extendData=" + extendData + " ")
        //设置request header
        val headers: MutableMap<String, String> = LinkedHashMap()
        headers["User-Agent"] = UserAgentHelper.getUserAgent()
        headers["Content-Type"] = contentType
        val reqParamBean = VelsaVioReqParamBean(updateUrl,"1",headers,"","1","0",3000,extendData)
        val reqParamBeanJsonStr = Gson().toJson(reqParamBean)
        val curlApi = CurlApi()
        curlApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener{
            override fun onVelsavioResPonse(responseStr: String?, responseCode: Int) {
                // The log lines in this listener carry the refreshAccessWifiPwd label, so search
                // for that text when tracing update checks.
                Log.d(
                    "TcpResponseHelper",
                    "refreshAccessWifiPwd: ========" + responseStr + " current Thread.name=" + Thread.currentThread().name
                )
                // An empty or blank reply fails with code1037, matching the JWT request and
                // getMD5Value.
                if (responseStr.isNullOrEmpty() || responseStr.isBlank() || responseStr.isEmpty()) {//如果为空,返回失败
                    Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return result  null=" + responseStr)
                    AppLogger.log(
                        AppSession.getInstance().core,
                        TAG,
                        " refreshAccessWifiPwd: ====return result is blank ,request failed,responseStr=" + responseStr + ",url=" + updateUrl
                    )
                    callback!!.onFailed(ErrorCodes.code1037, ErrorCodes.velsavioResponseCodeEmptyMsg2, "")
                    return
                }
                if (responseStr.contains("Request failed, http status:")){
                    Log.d(TAG, "onVelsavioResPonse: request failed,response=" + responseStr)
                    if (callback != null) {
                        callback.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                    }
                    return
                }

                if (!responseStr.startsWith("{") ){ //后台异常返回非json格式数据（如返回404 html页面）[导致json没法转换]
                    AppLogger.log(AppSession.getInstance().core, TAG, "onVelsavioResPonse:getUpdateInfo  request failed,response=" + responseStr)
                    if (callback != null) {
                        callback.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                    }
                    return
                }
                try {
                    // The reply maps straight to UpdateInfo with no code check, so any JSON object
                    // that Gson can read counts as success, and missing fields keep their
                    // defaults.
                    val updateInfo: UpdateInfo = Gson().fromJson(responseStr, UpdateInfo::class.java)
                    Log.d("TcpResponseHelper", "onVelsavioResPonse: ===refreshAccessWifiPwd====json2 object =" + updateInfo.andversion + "  mesg=" + updateInfo.descp)
                    callback!!.onSuccess(updateInfo)
                }catch (e: Exception) {
                    // Parse failures report ERROR_NET_ERROR with the cause's message, which is
                    // null when the exception has no cause.
                    callback!!.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), if (e.cause == null) null else e.cause!!.message, "")
                    AppLogger.log(
                        AppSession.getInstance().core,
                        TAG,
                        "refreshAccessWifiPwd: catch exception: cause=" + e.cause + "==  message=" + e.message + ",responseStr=" + responseStr +",url="+updateUrl
                    )
                }
            }
        })
        curlApi.CurlHttpsReq(updateUrl,reqParamBeanJsonStr, extendData,logPath)
    }

    @SuppressLint("CheckResult")//just used  for request get user ticket
    fun getUserTicket(
        account: Account,
        callback: RequestServiceCallback?,
        isSyncAccount: Boolean
    ) {
        // Requests a new user ticket from portalService/portal/jwt/userTicket with an empty body.
        // It authenticates with the account's jwtToken header and its encrypted P12 bundle and
        // password.
        val portalServer = ServiceConfig.portalService
        val requestUrl = StringBuffer().append(portalServer)
            .append("/portal/jwt/userTicket").toString()
        var extendData = ""
        if (ServiceConfig.spaswitchState == 1) {
            TcpResponseHelper.spaKnockByUrl(requestUrl)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().getExportedData()
        }
        Log.d(
            TAG,
            "getUserTicket: =====print the value of extendData=$extendData "
        )
        val headers1: MutableMap<String, String> = LinkedHashMap()
        headers1["User-Agent"] = UserAgentHelper.getUserAgent()
        headers1["Content-Type"] = contentType
        headers1["jwtToken"] = account.jwtToken
        val certBean = CertificateBean(
            encrptCertificate(ServiceConfig.rootCa),
            encrptCertificate(ServiceConfig.secondaryCa),
            encrptCertificate(account.p12Cert),
            encrptCertificate(account.p12Pwd)
        )
        // 500 goes in the timeout position and "1" is the tenth argument, matching
        // checkUserTicket.
        val ct = "1"
        val curlReqParamBean = VelsaVioReqParamBean(
            requestUrl,
            "1",
            headers1,
            "",
            ct,
            "0",
            500,
            extendData,
            certBean,
            "1"
        )
        val jsonRequest = Gson().toJson(curlReqParamBean)
        //call velsaVio to request
        val curlApi = CurlApi()
        try {
            curlApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
                override fun onVelsavioResPonse(responseStr: String?, responseCode: Int) {
                    Log.d(
                        TAG,
                        "onVelsavioResPonse: ====getUserTicket value ,responseStr.length=" + (responseStr?.length ?: 0) + ",thread.name=" + Thread.currentThread().name
                    )
                    val ResponseCallBack = object : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>> {
                        override fun onSuccess(response: DataResponse<Any>) {
                            Log.d(
                                TAG,
                                "getUserTicket: onSuccess, isSyncAccount=$isSyncAccount,requestUrl=$requestUrl"
                            )
                            val ticketData = response.data
                            // Example: data {"userTicket":"T1"} is parsed by Gson into a Map,
                            // converted to UserTicketResponse, and gives "T1". Data that is a
                            // plain string such as "T2" gives "T2", and null data sets the ticket
                            // to null.
                            account.userTicket = if (ticketData is Map<*, *>) Gson().fromJson(Gson().toJson(ticketData), UserTicketResponse::class.java).getUserTicket() else ticketData?.toString()
                            // The account object is updated either way; it is saved to the
                            // repository only when isSyncAccount is true.
                            if (isSyncAccount) AccountRepository.save(account)
                            callback?.onSuccess(account)
                        }

                        // Codes are mapped to RequestServiceCallback's integer codes. A numeric
                        // text such as "500" becomes 500, and a non-numeric or null code, such as
                        // the literal "errorCode", becomes ERROR_USETICKET_FAILED. sysId is
                        // dropped.
                        override fun onFailed(code: String?, msg: String?, sysId: String?) {
                            Log.d(
                                TAG,
                                "getUserTicket: onFailed, code=$code,msg=$msg,responseStr=$responseStr"
                            )
                            // 40000: the ticket expired (as checkUseTicketHandleCode maps it)
                            callback?.onFailed(if (code == "40000") RequestServiceCallback.ERROR_USETICKET_OVERDUE else code?.toIntOrNull() ?: RequestServiceCallback.ERROR_USETICKET_FAILED, msg)
                        }
                    }
                    Log.d(
                        "TcpResponseHelper",
                        "onVelsavioResPonse: =======get the base policydata length=" + (responseStr?.length ?: 0) + " current Thread.name=" + Thread.currentThread().name
                    )
                    AppLogger.log(
                        AppSession.getInstance()!!.core, "TcpResponseHelper",
                        "getUserTicket: ====requestUrl=" + requestUrl
                    )
                    // Responses are sorted in this order. Null or blank gives code1037. Text
                    // containing the velsavio "Request failed, http status:" marker gives code1012.
                    // Anything not starting with "{" also gives code1012. Only what remains is
                    // parsed as JSON.
                    if (responseStr.isNullOrBlank()) {
                        Log.d(
                            "TcpResponseHelper",
                            "onVelsavioResPonse: =======velsavio return result  null,responseStr=" + responseStr
                        )
                        AppLogger.log(
                            AppSession.getInstance()!!.core, "TcpResponseHelper",
                            "getUserTicket: ====return result is blank ,request failed,response=$requestUrl"
                        )
                        ResponseCallBack.onFailed(
                            ErrorCodes.code1037,
                            ErrorCodes.velsavioResponseCodeEmptyMsg2,
                            ""
                        )
                    } else if (responseStr.contains("Request failed, http status:")) {
                        Log.d(
                            "TcpResponseHelper",
                            "onVelsavioResPonse: =======velsavio return request failed,responseStr=" + responseStr
                        )
                        AppLogger.log(
                            AppSession.getInstance()!!.core,
                            "TcpResponseHelper",
                            "getUserTicket: ====return result failed,response=$responseStr"
                        )

                        ResponseCallBack.onFailed(
                            ErrorCodes.code1012,
                            ErrorCodes.velsavioRequestFailedMsg,
                            ""
                        )


                    } else {
                        if (!responseStr.startsWith("{")) {
                            AppLogger.log(
                                AppSession.getInstance()!!.core, "TcpResponseHelper",
                                "onVelsavioResPonse:getUserTicket  request failed,response=" + responseStr
                            )
                            ResponseCallBack.onFailed(
                                ErrorCodes.code1012,
                                ErrorCodes.velsavioRequestFailedMsg,
                                ""
                            )
                        } else
                            try {
                                val type: Type = object : TypeToken<DataResponse<Any>>() {}.type
                                val response2 = Gson().fromJson<DataResponse<Any>>(
                                    responseStr,
                                    type
                                )
                                Log.d(
                                    "TcpResponseHelper",
                                    "onVelsavioResPonse: =======json2 object =" + response2.code + "  mesg=" + response2.message
                                )
                                // Only 200 or 10000 reach onSuccess. The 11001 success code of
                                // checkUseTicketHandleCode is not used by this listener.
                                if (!response2.code.equals("200") && !response2.code.equals("10000")) {
                                    Log.d(
                                        "TcpResponseHelper",
                                        "onVelsavioResPonse: get base policy failed!!,thread.name=" + Thread.currentThread().name
                                    )
                                    ResponseCallBack.onFailed(
                                        response2.code,
                                        response2.message,
                                        response2.sysId
                                    )
                                    AppLogger.log(
                                        AppSession.getInstance()!!.core, "TcpResponseHelper",
                                        "getUserTicket:  requeest failed: code=" + response2.code + "==  message=" + response2.message + "，responseStr=" + responseStr
                                    )
                                } else {
                                    Log.d(
                                        "TcpResponseHelper",
                                        "onVelsavioResPonse: ======= request  ok " + response2.code + "  mesg=" + response2.message + " thread .name=" + Thread.currentThread().name
                                    )
                                    ResponseCallBack.onSuccess(response2)
                                }
                            } catch (e: Exception) {
                                // The literal "errorCode" is not numeric, so the wrapper above
                                // turns it into ERROR_USETICKET_FAILED.
                                ResponseCallBack.onFailed("errorCode", e.message, "")
                                Log.d(
                                    "TcpResponseHelper",
                                    "handleRestApiResponse: ==============currentThread.name=" + Thread.currentThread().name
                                )
                                AppLogger.log(
                                    AppSession.getInstance()!!.core, "TcpResponseHelper",
                                    "getUserTicket: catch exception: cause=" + e.cause + "==  message=" + e.message + ",responseStr.length=" + responseStr.length
                                )
                            }
                    }
                }
            })
        } catch (e: Exception) {
            AppLogger.log(
                AppSession.getInstance()!!.core, TAG, "getUserTicket: ======接口捕获异常，msg=" + e.message + "   cause=" + e.cause + ",requestUrl=" + requestUrl
            )
            callback?.onFailed(RequestServiceCallback.ERROR_NET_ERROR)
        }
        curlApi.CurlHttpsReq(requestUrl, jsonRequest, extendData, logPath)
    }

    @SuppressLint("CheckResult")
    fun getVpnNodes(
        url: String,
        account: Account?,
        back: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<VpnNodesRes>>?
    ) {
        // The URL check runs first, so an empty URL reports code1006 even when the account is
        // null.
        if (url.isEmpty()) {
            back?.onFailed(ErrorCodes.code1006, ErrorCodes.sdpUrlNullMsg2, "")
            return
        }
        val userTicket = account?.userTicket
        // A null account yields a null ticket and fails here with code1005. This is what lets the
        // SPA-off branch below use account!!.
        if (userTicket.isNullOrBlank()) {
            back?.onFailed(ErrorCodes.code1005.toString(), "获取登录userTicket为空，请检查", "")
            return
        }

        // appCode is the full device id from UuidUtils.getDeviceId, not the short id used
        // elsewhere. It fills both the data and the phoneType fields.
        val appCode = UuidUtils.getDeviceId(UuidUtils.getContext())
        // With SPA on, the url argument is not used. The address is built from
        // ServiceConfig.raService plus "/vpnapi/nodes", and the request goes through velsavio. With
        // SPA off, the url argument goes to CaServiceInterfaceApi.
        if (ServiceConfig.spaswitchState == 1) {
            val url_nodes = StringBuffer(ServiceConfig.raService)
                .append("/vpnapi/nodes").toString()
            var extendData = ""
            if (ServiceConfig.spaswitchState == 1) {
                TcpResponseHelper.spaKnockByUrl(url_nodes)
                SystemClock.sleep(100)
                extendData = spa.getSpaInstance().getExportedData()
            }
            Log.d(
                TAG,
                "getVpnNodes: =====print the value of extendData=$extendData "
            )
            val headers: MutableMap<String, String?> = LinkedHashMap()
            headers["userTicket"] = account?.userTicket
            headers["User-Agent"] = UserAgentHelper.getUserAgent()
            headers["Content-Type"] = contentType

            val data: String = appCode
            val version = ""
            val phoneType = appCode
            val nodeToken = ClientInfo.token()
            val reqBean = VPNodeReq(data, version, phoneType, nodeToken)
            //request param
            val json = Gson().toJson(reqBean)
            // This branch uses the ssl* certificate set from ServiceConfig, each passed through
            // encrptCertificate.
            val rootCa = encrptCertificate(ServiceConfig.sslRootCa)
            val secondaryCa = encrptCertificate(ServiceConfig.sslSecRootCa)
            val clientCa = encrptCertificate(ServiceConfig.sslClientCa)
            val clientKey = encrptCertificate(ServiceConfig.sslClientKEY)
            val certBean = CertificateBean(rootCa, secondaryCa, clientCa, clientKey)
            val ct = "1"
            val curlReqParamBean = VelsaVioReqParamBean(
                url_nodes,
                "1",
                headers,
                json,
                ct, "0", 500, extendData, certBean
            )
            val jsonRequest = Gson().toJson(curlReqParamBean)
            // the request json carries the user ticket and client key material, so only its size is logged
            Log.d(
                TAG,
                "getVpnNode: ===构造的json为：\n length=${jsonRequest.length}"
            )
            //call velsaVio to request
            val curlApi = CurlApi()
            curlApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
                override fun onVelsavioResPonse(responseStr: String?, responseCode: Int) {
                    Log.d(
                        TAG,
                        "onVelsavioResPonse: ====getVpnNodes value ,responseStr=$responseStr,requestUrl=$url_nodes"
                    )
                    // There is no separate marker check here. A "Request failed, http status:"
                    // reply does not start with "{", so it lands in this code1012 branch, as a
                    // blank reply does.
                    if (responseStr.isNullOrBlank() || !responseStr.startsWith("{")) {
                        back?.onFailed(
                            ErrorCodes.code1012,
                            ErrorCodes.velsavioRequestFailedMsg,
                            ""
                        )
                        return
                    }
                    try {
                        val type: Type = object : TypeToken<DataResponse<VpnNodesRes>>() {}.type
                        val response: DataResponse<VpnNodesRes> = Gson().fromJson(responseStr, type)
                        if (response.code == "200" || response.code == "10000") {
                            back?.onSuccess(response)
                        } else {
                            back?.onFailed(response.code, response.message, response.sysId)
                        }
                    } catch (e: Exception) {
                        back?.onFailed("errorCode", e.message, "")
                    }
                }
            })
            curlApi.CurlHttpsReq(url_nodes, jsonRequest, extendData, logPath)
            return

        } else {
            val hostId_data = appCode
            val phoneTpe = appCode
            // With SPA off, the caller's url and the unencrypted ssl CA pair, client certificate,
            // key and ticket go to CaServiceInterfaceApi. The work runs on the io scheduler and
            // results arrive on the Android main thread.
            CaServiceInterfaceApi.getInstance().getVpnNodes(
                url, arrayOf(
                    ServiceConfig.sslRootCa, ServiceConfig.sslSecRootCa
                ), ServiceConfig.sslClientCa, ServiceConfig.sslClientKEY,
                account!!.userTicket, VPNodeReq(
                    hostId_data,
                    "",
                    phoneTpe,
                    ClientInfo.token()
                )
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe({ response: DataResponse<VpnNodesRes> ->
                    when (response.code) {
                        ErrorCodes.code200.toString(),
                        ErrorCodes.code10000.toString() -> {
                            Log.d(
                                TAG,
                                "getVpnNodes: 接口data response =" + response
                            )
                            back?.onSuccess(response)
                        }
                        // code1005 and code1008 are passed on the same way as the else branch,
                        // just without its log line.
                        ErrorCodes.code1005.toString(),
                        ErrorCodes.code1008.toString()
                        -> {
                            if (back!=null){
                                back.onFailed(
                                    response.code.toString(),
                                    response.message,
                                    ""
                                )
                            }
                        }
                        else -> {
                            Log.d(
                                TAG,
                                "getVpnNodes: 接口请求异常"
                            )
                            if (back != null) {
                                back.onFailed(
                                    response.code.toString(),
                                    response.message,
                                    ""
                                )
                            }

                        }
                    }
                }) { throwable: Throwable -> // 请求失败的处理
                    back?.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), throwable.toString(), "")
                    Log.d(
                        TAG,
                        "getVpnNodes:错误=$throwable"
                    )
                }
        }
    }

    @SuppressLint("CheckResult")
    fun getVpnSessionReq(
        url: String,
        connectId: String,
        sessionId: String,
        account: Account,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<VPNSessionRes>>
    ) {
        // An empty url fails with code1006 before the device id is read or any request is built.
        if (url.isEmpty()) {
            callback.onFailed(ErrorCodes.code1006, ErrorCodes.sdpUrlNullMsg2, "")
            return
        }

        // The session request has no ticket check, unlike getVpnNodes, and uses the same full
        // device id.
        val appCode = UuidUtils.getDeviceId(UuidUtils.getContext())

        if (ServiceConfig.spaswitchState == 1) {
            val url_session = StringBuffer(ServiceConfig.raService)
                .append("/vpnapi/session").toString()
            var extendData = ""
            if (ServiceConfig.spaswitchState == 1) {
                TcpResponseHelper.spaKnockByUrl(url_session)
                SystemClock.sleep(100)
                extendData = spa.getSpaInstance().getExportedData()
            }
            Log.d(
                TAG,
                "getVpnSessionReq: =====print the value of extendData=$extendData "
            )

            val headers2: MutableMap<String, String?> = LinkedHashMap()
            headers2["userTicket"] = account.userTicket
            headers2["User-Agent"] = UserAgentHelper.getUserAgent()
            headers2["Content-Type"] = contentType

            val appCode1 = appCode
            // The first field is userName@appCode using the full device id; for user alice it is
            // alice@ followed by that id.
            val reqBean1 = SessionReq(
                account.userName + "@" + appCode1,
                connectId,
                sessionId
            )

            //request param
            val json1 = Gson().toJson(reqBean1)
            val rootCa = encrptCertificate(
                ServiceConfig.sslRootCa
            )
            val secondaryCa = encrptCertificate(
                ServiceConfig.sslSecRootCa
            )
            val clientCa = encrptCertificate(
                ServiceConfig.sslClientCa
            )
            val clientKey = encrptCertificate(
                ServiceConfig.sslClientKEY
            )
            val certBean = CertificateBean(rootCa, secondaryCa, clientCa, clientKey)
            val ct = "1"
            val curlReqParamBean = VelsaVioReqParamBean(url_session,
                "1",
                headers2,
                json1,
                ct, "0", 500, extendData, certBean)

            val jsonRequest = Gson().toJson(curlReqParamBean)
            // the request json carries the user ticket and client key material, so only its size is logged
            Log.d(
                TAG,
                "getVpnSessionReqByVelsaVio: ===构造的json为：\n length=${jsonRequest.length}"
            )
            //call velsaVio to request
            val curlApi = CurlApi()
            curlApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
                override fun onVelsavioResPonse(responseStr: String?, responseCode: Int) {
                    Log.d(
                        TAG,
                        "onVelsavioResPonse: ====getVpnSessionReq value ,responseStr=$responseStr,requestUrl=$url_session"
                    )
                    // As in getVpnNodes, blank, marker and non-JSON replies all end in code1012.
                    if (responseStr.isNullOrBlank() || !responseStr.startsWith("{")) {
                        callback.onFailed(
                            ErrorCodes.code1012,
                            ErrorCodes.velsavioRequestFailedMsg,
                            ""
                        )
                        return
                    }
                    try {
                        val type: Type = object : TypeToken<DataResponse<VPNSessionRes>>() {}.type
                        val response: DataResponse<VPNSessionRes> = Gson().fromJson(responseStr, type)
                        if (response.code == "200" || response.code == "10000") {
                            callback.onSuccess(response)
                        } else {
                            callback.onFailed(response.code, response.message, response.sysId)
                        }
                    } catch (e: Exception) {
                        callback.onFailed("errorCode", e.message, "")
                    }
                }
            })
            curlApi.CurlHttpsReq(url_session, jsonRequest, extendData, logPath)
        }
        else {
            val appCode1 = appCode
            // The Rx path has the same io and main-thread scheduling as getVpnNodes. Its success
            // test compares with the code200 and code10000 constants as text.
            CaServiceInterfaceApi.getInstance().getVpnSession(
                url, arrayOf(
                    ServiceConfig.sslRootCa, ServiceConfig.sslSecRootCa
                ), ServiceConfig.sslClientCa, ServiceConfig.sslClientKEY,
                account.userTicket, SessionReq(
                    account.userName + "@" + appCode1,
                    connectId,
                    sessionId
                )
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe({ response: DataResponse<VPNSessionRes> ->
                    when (response.code) {
                        ErrorCodes.code200.toString(),
                        ErrorCodes.code10000.toString() -> {
                            Log.d(
                                TAG,
                                "getVpnSessionReq: 接口data response =" + response.data.toString()
                            )
                            callback.onSuccess(response)
                        }
                        ErrorCodes.code1005.toString(),
                        ErrorCodes.code1008.toString()
                        -> {
                            callback.onFailed(
                                response.code.toString(),
                                response.message,
                                ""
                            )
                        }
                        else -> {
                            callback.onFailed(
                                response.code.toString(),
                                response.message,
                                ""
                            )
                            Log.d(
                                TAG,
                                "getVpnSessionReq: 接口请求异常"
                            )

                        }
                    }
                }) { throwable: Throwable -> // 请求失败的处理
                    callback.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), throwable.toString(), "")
                    Log.d(
                        TAG,
                        "getVpnSessionReq:错误=$throwable"
                    )
                }

        }

    }

    /***
     * 单点登录刷新wifi密码接口
     */
    fun refreshAccessWifiPwd(
        requestUrl: String,
        userTicket: String?,
        prefix: String?,
        callback: RequestServiceCallback.HeartBeatOffCallBack<RefrehPwdResponse?>
    ) {

        // Both guards return before any knock or network call. The callback then fires
        // synchronously on the caller's thread, while normal results arrive from the velsavio
        // listener.
        if (TextUtils.isEmpty(requestUrl)) {
            callback.onFailed(
                ErrorCodes.getCode1030a(),
                ErrorCodes.getClickLogOffUrlEmptyMsg(),
                ""
            )
            return
        }
        if (TextUtils.isEmpty(userTicket)) {
            callback.onFailed(
                ErrorCodes.getCode1025(),
                ErrorCodes.getClickLogOffUserTicketEmptyMsg(),
                ""
            )
            return
        }
        val uuid = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        var wifiPwdName = StringBuffer(prefix).append("@").append(uuid).append(".cas").toString()
        val refreshWifiPwdReq = RefreshWifiPwdReq(
            wifiPwdName
        )
        var extendData = ""
        val formatUrl = ServiceConfig.formatConfigUrl(requestUrl)
        // The path /CasCenterApi/v4.0/switchChallengeCode goes on the formatted base URL.
        val url = StringBuffer().append(formatUrl).append("/CasCenterApi/v4.0/switchChallengeCode")
            .toString()
        if (ServiceConfig.spaswitchState == 1) {

            TcpResponseHelper.spaKnockByUrl(url)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().exportedData
        }
        Log.d(TAG, "refreshAccessWifiPwd: =====print the value of extendData=$extendData ")
        val refreshWifiPwdJson = Gson().toJson(refreshWifiPwdReq)
        val header = mapOf(
            "userTicket" to userTicket,
            "User-Agent" to UserAgentHelper.getUserAgent(),
            "Content-Type" to contentType
        )
        val velsaVioReqParamBean = VelsaVioReqParamBean(
            url,
            "1",
            header,
            refreshWifiPwdJson,
            "1",
            "0",
            3000,
            extendData
        )
        val reqJson = Gson().toJson(velsaVioReqParamBean)
        val velsaVioApi = CurlApi()
        velsaVioApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
            //请求结果返回
            override fun onVelsavioResPonse(data: String?, code: Int) {
                Log.d(
                    TAG,
                    "refreshAccessWifiPwd: ========$data current Thread.name=${Thread.currentThread().name}"
                )
                // The order of checks matters. A blank body is reported first, then the velsavio
                // failure marker text, and only a body starting with "{" is parsed as JSON.
                // Anything else, such as an HTML error page, is a 1012 failure.
                if (data.isNullOrBlank() || data.isNullOrEmpty()) {
                    Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return result  null=$data")
                    AppLogger.log(
                        AppSession.getInstance().getCore(), TAG,
                        " refreshAccessWifiPwd: ====return result is blank ,request failed,responseStr=$data,url=${url}"
                    )
                    // Blank replies use ResponseBlankCode here rather than code1037.
                    callback.onFailed(
                        ErrorCodes.getResponseBlankCode(),
                        ErrorCodes.getResponseBlankMsg(),
                        ""
                    )
                } else if (data.contains("Request failed, http status:")) {
                    Log.d(TAG, "onVelsavioResPonse:refreshAccessWifiPwd  request failed,response=" + data)
                    //请求失败了接口
                    callback.onFailed(
                        ErrorCodes.getCode1012(),
                        ErrorCodes.getVelsavioRequestFailedMsg(),
                        ""
                    )
                } else if (data.startsWith("{")) {
                    try {
                        // The reply maps straight to RefrehPwdResponse, whose message field is
                        // retmsg rather than message.
                        val response = Gson().fromJson(data, RefrehPwdResponse::class.java)
                        Log.d(
                            "TcpResponseHelper",
                            "onVelsavioResPonse: ===refreshAccessWifiPwd====json2 object =" + response.code + "  mesg=" + response.retmsg
                        )
                        // With ignoreCase set to false, these are exact matches, so only "200" and
                        // "10000" succeed.
                        if (response.code.equals("200", false) || response.code.equals(
                                "10000",
                                false
                            )
                        ) {
                            Log.d(
                                "TcpResponseHelper",
                                "onVelsavioResPonse: ==refreshAccessWifiPwd===== request  ok " + response.code + "  mesg=" + response.retmsg + " thread .name=" + Thread.currentThread().name
                            )
                            callback.onSuccess(response)
                        } else {
                            Log.d(
                                "TcpResponseHelper",
                                "onVelsavioResPonse: refreshAccessWifiPwd failed!!,thread.name=" + Thread.currentThread().name
                            )
                            callback.onFailed(
                                response.code,
                                response.retmsg,
                                response.sysId
                            )
                            AppLogger.log(
                                AppSession.getInstance().getCore(), TAG,
                                "refreshAccessWifiPwd:  requeest failed: code=" + response.code + "==  message=" + response.retmsg + ",resonset=" + data + ",url=${url}"
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        // Parse failures report code1029b with the exception's message.
                        callback.onFailed(
                            ErrorCodes.getCode1029b(),
                            e.message,
                            ""
                        )
                        Log.d(
                            "TcpResponseHelper",
                            "refreshAccessWifiPwd: ==============currentThread.name=" + Thread.currentThread().name
                        )
                        AppLogger.log(
                            AppSession.getInstance().getCore(), TAG,
                            "refreshAccessWifiPwd: catch exception: cause=" + e.cause + "==  message=" + e.message + ",resonset=" + data
                        )
                    }
                } else {
                    AppLogger.log(
                        AppSession.getInstance().getCore(), TAG,
                        "onVelsavioResPonse:refreshAccessWifiPwd  request failed,response=" + data
                    )
                    callback.onFailed(
                        ErrorCodes.getCode1012(),
                        ErrorCodes.getVelsavioRequestFailedMsg(),
                        ""
                    )
                }
            }
        })
        velsaVioApi.CurlHttpsReq(url, reqJson, extendData, logPath)
    }

    /***
     * 绑定接口，绑定代理Id、传访问来源等
     */
    @SuppressLint("CheckResult")
    fun registerAgentIDs(
        context: Context,
        requestUrl: String,
        devUid: String,
        callback: RequestServiceCallback.RegisterAgentCallBack<DataResponse<Any>>
    ) {
        // The short device id fills several AgentRequest fields at once, such as the host name
        // entries.
        val hostname = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        var model = Build.MODEL
        model = if (!TextUtils.isEmpty(model)) {
            model
        } else {
            ""
        }
        // reported to the callback when the request cannot be sent
        val baseUrlSet = emptySet<String>()

        var agentId = ServiceConfig.agentId
        agentId = if (agentId.isEmpty()) "" else agentId
        val agentIp =
            if (DeviceInfo.getIpAddress() != null && !TextUtils.isEmpty(DeviceInfo.getIpAddress())) DeviceInfo.getIpAddress() else ""
        // The time field is ServiceConfig.heartBeatOffTime formatted by DateHelper.toDateString.
        // The OS version here is "Android " plus the release, with a space.
        val oauthBindReq = AgentRequest(
            agentId,
            agentIp,
            DateHelper.toDateString(ServiceConfig.heartBeatOffTime),
            hostname,
            hostname,
            "",
            hostname,
            "Android",
            DeviceInfo3.getCpuBits(),
            "Android " + Build.VERSION.RELEASE,
            DeviceNetInfo.getMacAddress(context),
            model,
            devUid
        )
        try {
            Log.d(
                TAG,
                "registerAgentIDs: ====erviceConfig.getSpaswitchState()=" + ServiceConfig.spaswitchState
            )
            val formatUrl = ServiceConfig.formatConfigUrl(requestUrl)
            val url = StringBuffer().append(formatUrl).append("/relay/operator/1").toString()
            // The knock is sent whatever spaswitchState is, followed by a 120 ms wait before the
            // exported data is read.
            TcpResponseHelper.spaKnockByUrl(url)
            SystemClock.sleep(120)
            val extendData = spa.getSpaInstance().exportedData
            Log.d(TAG, "registerAgentIDs: =====print the value of extendData=$extendData ")
            val header = mapOf(
                "User-Agent" to UserAgentHelper.getUserAgent(),
                "Content-Type" to contentType
            )
            val oauthBindReqJson = Gson().toJson(oauthBindReq)
            val velsaVioReqParamBean = VelsaVioReqParamBean(
                url,
                "0",
                header,
                oauthBindReqJson,
                "1",
                "1",
                3000,
                extendData
            )
            val reqJson = Gson().toJson(velsaVioReqParamBean)
            val velsaVioApi = CurlApi()
            velsaVioApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
                //请求结果返回
                override fun onVelsavioResPonse(data: String?, code: Int) {
                    Log.d(
                        TAG,
                        "onVelsavioResPonse: ====registerAgentIDs ," + "responseStr=" + data + "  ==thread.name=" + Thread.currentThread().name
                    )
                    // Successful data is serialized back and parsed as AgentIdResponse. Failures
                    // keep only the message, because RegisterAgentCallBack.onFailed takes the
                    // empty baseUrlSet and the text, so the code and sysId are dropped.
                    val back = object : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>> {
                        override fun onSuccess(response: DataResponse<Any>) {
                            callback.onRegisterSuccess(Gson().fromJson(Gson().toJson(response.data), AgentIdResponse::class.java))
                        }

                        override fun onFailed(errorCode: String?, errorMsg: String?, sysId: String?) {
                            callback.onFailed(baseUrlSet, errorMsg)
                        }
                    }
                    Log.d(
                        "TcpResponseHelper",
                        "onVelsavioResPonse: =======get the base policydata=" + data + " current Thread.name=" + Thread.currentThread().name
                    )
                    AppLogger.log(
                        AppSession.getInstance().getCore(), "TcpResponseHelper",
                        "registerAgentId: ====requestUrl=" + data
                    )
                    if (data.isNullOrBlank()) {
                        Log.d(
                            "TcpResponseHelper",
                            "onVelsavioResPonse: =======velsavio return result  null,responseStr=" + data
                        )
                        AppLogger.log(
                            AppSession.getInstance().getCore(), "TcpResponseHelper",
                            "registerAgentId: ====return result is blank ,request failed,response=" + url
                        )
                        // Blank replies use ResponseBlankCode, but only its message reaches the
                        // caller through the adapter above.
                        back.onFailed(
                            ErrorCodes.getResponseBlankCode(),
                            ErrorCodes.getResponseBlankMsg(),
                            ""
                        )
                    } else if (data.contains("Request failed, http status:")) {
                        Log.d(
                            "TcpResponseHelper",
                            "onVelsavioResPonse: =======velsavio return request failed,responseStr=" + data
                        )
                        AppLogger.log(
                            AppSession.getInstance().getCore(), "TcpResponseHelper",
                            "registerAgentId: ====return result failed,response=" + data
                        )
                        back.onFailed(
                            ErrorCodes.getCode1012(),
                            ErrorCodes.getVelsavioRequestFailedMsg(),
                            ""
                        )
                    } else if (!data.startsWith("{")) {
                        AppLogger.log(
                            AppSession.getInstance().getCore(), "TcpResponseHelper",
                            "onVelsavioResPonse:registerAgentId  request failed,response=" + data
                        )
                        back.onFailed(
                            ErrorCodes.getCode1012(),
                            ErrorCodes.getVelsavioRequestFailedMsg(),
                            ""
                        )
                    } else {
                        try {
                            val type: Type = object : TypeToken<DataResponse<Any>>() {}.type
                            val response = Gson().fromJson<DataResponse<Any>>(data, type)
                            Log.d(
                                "TcpResponseHelper",
                                "onVelsavioResPonse: =======json2 object =" + response.getCode() + "  mesg=" + response.getMessage()
                            )
                            if (!response.getCode().equals("200") && !response.getCode().equals("10000")) {
                                Log.d(
                                    "TcpResponseHelper",
                                    "onVelsavioResPonse: get base policy failed!!,thread.name=" + Thread.currentThread().name
                                )
                                back.onFailed(response.getCode(), response.getMessage(), response.getSysId())
                                AppLogger.log(
                                    AppSession.getInstance().getCore(), "TcpResponseHelper",
                                    "registerAgentId:  requeest failed: code=" + response.getCode() + "==  message=" + response.getMessage() + "\uff0cresponseStr=" + data
                                )
                            } else {
                                Log.d(
                                    "TcpResponseHelper",
                                    "onVelsavioResPonse: ======= request  ok " + response.getCode() + "  mesg=" + response.getMessage() + " thread .name=" + Thread.currentThread().name
                                )
                                back.onSuccess(response)
                            }
                        } catch (e1: java.lang.Exception) {
                            back.onFailed("errorCode", e1.message, "")
                            Log.d(
                                "TcpResponseHelper",
                                "handleRestApiResponse: ==============currentThread.name=" + Thread.currentThread().name
                            )
                            AppLogger.log(
                                AppSession.getInstance().getCore(), "TcpResponseHelper",
                                "registerAgentId: catch exception: cause=" + e1.cause + "==  message=" + e1.message + ",responseStr=" + data
                            )
                        }
                    }
                }
            })
            velsaVioApi.CurlHttpsReq(url, reqJson, extendData, logPath)
        } catch (e: java.lang.Exception) {
            // Exceptions while building or sending report the same empty set and the exception's
            // message.
            callback.onFailed(baseUrlSet, e.message)
        }
    }

    /***
     * 根据ID删除账号
     */
    fun removeAccount(vararg ids: Long) {
        // Deletes the Account records with the given ids from the repository's Account box.
        AccountRepository.store.boxFor(Account::class.java)
            .remove(*ids)
    }

    /***
     * 授权、审计上报日志接口实现
     */
    @SuppressLint("CheckResult")
    fun reportLog(
        requestUrl: String,
        policyId: String,
        request: ReportLogRequest?,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>
    ) {
        // All three guards report the same pair, getCode1022() as code and getCode1021() as
        // message. The failure looks the same for an empty URL, a missing agentId and a null
        // request.
        if (TextUtils.isEmpty(requestUrl)) {
            callback.onFailed(
                ErrorCodes.getCode1022(),
                ErrorCodes.getCode1021(),
                ""
            )
            return
        }
        if (TextUtils.isEmpty(ServiceConfig.agentId)) {
            callback.onFailed(
                ErrorCodes.getCode1022(),
                ErrorCodes.getCode1021(),
                ""
            )
            return
        }

        if (request == null) {
            callback.onFailed(
                ErrorCodes.getCode1022(),
                ErrorCodes.getCode1021(),
                ""
            )
            return
        }
        // requestUrl is used without formatConfigUrl, and policyId becomes the last path segment;
        // an empty policyId leaves the URL ending in "/report/".
        val url = StringBuffer().append(requestUrl).append("/relay/info/report/$policyId")
            .toString()
        var extendData = ""
        if (ServiceConfig.spaswitchState == 1) {

            TcpResponseHelper.spaKnockByUrl(url)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().exportedData
        }
        Log.d(TAG, "reportLog: =====print the value of extendData=$extendData ")
        val reportLogJson = Gson().toJson(request)
        val header = mapOf("User-Agent" to UserAgentHelper.getUserAgent(), "Content-Type" to contentType)
        val velsaVioReqParamBean =
            VelsaVioReqParamBean(url, "1", header, reportLogJson, "1", "1", 3000, extendData)
        val reqJson = Gson().toJson(velsaVioReqParamBean)
        val velsaVioApi = CurlApi()
        velsaVioApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
            override fun onVelsavioResPonse(data: String?, code: Int) {
                // handleRestApiResponse handles the whole reply, receiving the URL, the raw data,
                // the label "reportLog", ErrorCodes.code1012 and the caller's callback.
                TcpResponseHelper.handleRestApiResponse(url, data, "reportLog", ErrorCodes.code1012, callback)
            }
        })
        velsaVioApi.CurlHttpsReq(url, reqJson, extendData, logPath)

    }

    fun reqApplyMibeRixRecord(
        requestUrl: String,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<MibeRixStatusBean>>
    ) {
        // A blank URL gives code1038 and a blank agentId gives code1039, both before any knock or
        // request.
        if (requestUrl.isBlank()) {
            callback.onFailed(
                ErrorCodes.getCode1038(),
                ErrorCodes.getMibeRixUrlNullMsg(),
                ""
            )
            return
        }
        val mDeviceUuid = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        val agentId = ServiceConfig.agentId
        if (agentId.isNullOrBlank()) {
            callback.onFailed(
                ErrorCodes.getCode1039(),
                ErrorCodes.getTrustAgentIdNullMsg(),
                ""
            )
            return
        }
        // The status query sends the short device id and this device's agentId to
        // /accessApply/getApplyRecordStatus.
        val reqBean = TrustReqStatusBean(
            mDeviceUuid, agentId
        )

        val formatUrl = ServiceConfig.formatConfigUrl(requestUrl)
        val url = StringBuffer().append(formatUrl)
            .append("/accessApply/getApplyRecordStatus").toString()
        var extendData = ""
        if (ServiceConfig.spaswitchState == 1) {

            TcpResponseHelper.spaKnockByUrl(url)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().exportedData
        }
        Log.d(TAG, "refreshAccessWifiPwd: =====print the value of extendData=$extendData ")
        val reqBeanJson = Gson().toJson(reqBean)
        val header = mapOf(
            "User-Agent" to UserAgentHelper.getUserAgent(),
            "Content-Type" to contentType
        )
        val velsaVioReqParamBean =
            VelsaVioReqParamBean(url, "1", header, reqBeanJson, "1", "0", 3000, extendData)
        val reqJson = Gson().toJson(velsaVioReqParamBean)
        val velsaVioApi = CurlApi()
        velsaVioApi.setOnVelsavioResponseListener(
            object : OnVelsavioResPonseListener {
                override fun onVelsavioResPonse(data: String?, code: Int) {
                    TcpResponseHelper.handleRestApiResponse(url, data, "reqApplyMibeRixRecord", ErrorCodes.code1012, callback)
                }
            }
        )
        velsaVioApi.CurlHttpsReq(url, reqJson, extendData, logPath)
    }

    /**
     * 设备申请解绑
     */
    @SuppressLint("CheckResult")
    fun reqBindDeviceReq(
        requestUrl: String,
        agentId: String,
        userId: String,
        applyDesc: String,
        devUid: String,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>
    ) {
        // userId, agentId and applyDesc are checked in that order. devUid is not checked and is
        // sent as given.
        if (TextUtils.isEmpty(userId)) {
            callback.onFailed(
                ErrorCodes.code10212, ErrorCodes.clientListUserIdNullMsg, ""
            )
            return
        }

        if (TextUtils.isEmpty(agentId)) {
            callback.onFailed(
                ErrorCodes.code1022, ErrorCodes.code1021, ""
            )
            return
        }

        if (TextUtils.isEmpty(applyDesc)) {
            callback.onFailed(
                ErrorCodes.code1028, ErrorCodes.unbindDevApplyDescEmptyMsg, ""
            )
            return
        }


        var req = UnBindReq(agentId, userId, applyDesc, devUid)
        val baseUrl = ServiceConfig.formatConfigUrl(requestUrl)
        val sb = StringBuffer()
        sb.append(baseUrl)
        sb.append("/relay/agent/unbind")
        // This local shadows the parameter, so from here on requestUrl is the full
        // /relay/agent/unbind address.
        val requestUrl = sb.toString()

        var extendData: String = ""

        val spaswitchState = ServiceConfig.spaswitchState
        if (spaswitchState == 1) {
            TcpResponseHelper.spaKnockByUrl(requestUrl)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().getExportedData()
        }
        Log.d(TAG, "reqBindDeviceReq: =====print the value of extendData=${extendData} ")


        val headMap: MutableMap<String, String> = LinkedHashMap()
        headMap.put("User-Agent", UserAgentHelper.getUserAgent())
        headMap.put("Content-Type", contentType)
        val reqbody = Gson().toJson(req);
        val velsavioBean = VelsaVioReqParamBean(requestUrl, "1", headMap, reqbody, "1", "0", 3000, extendData)
        val jsonStr = Gson().toJson(velsavioBean);
        val api = CurlApi()

        api.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
            override fun onVelsavioResPonse(responseStr: String?, errorCode: Int) {

                Log.d(
                    TAG, "onVelsavioResPonse: ====getHeartBeatReq ,responseStr=" + responseStr +
                            "  ==thread.name=" + Thread.currentThread().name
                )
                // The adapter forwards every result unchanged; all branches below go through it.
                val back = object : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>> {
                    @SuppressLint("CheckResult")
                    override fun onSuccess(resp: DataResponse<Any>) {
                        callback.onSuccess(resp)
                    }

                    @SuppressLint("CheckResult")
                    override fun onFailed(errorType: String?, errorMessage: String?, response: String?) {
                        callback.onFailed(errorType, errorMessage, response)
                    }

                }
                Log.d(
                    "TcpResponseHelper", "onVelsavioResPonse: =======get the base policydata=" + responseStr +
                            " current Thread.name=" + Thread.currentThread().name
                )
                AppLogger.log(
                    AppSession.getInstance().core,
                    "TcpResponseHelper",
                    "reqBindDeviceReq: ====requestUrl=" + responseStr
                )
                if (responseStr.isNullOrBlank()) {
                    // velsavio return result  null
                    Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return result  null,responseStr=" + responseStr)
                    AppLogger.log(
                        AppSession.getInstance().core,
                        "TcpResponseHelper",
                        "reqBindDeviceReq: ====return result is blank ,request failed,response=" + requestUrl
                    )
                    // Blank replies use emptyResponseCode and emptyResponseMsg here.
                    back.onFailed(ErrorCodes.emptyResponseCode, ErrorCodes.emptyResponseMsg, "")
                } else if (responseStr.contains("Request failed, http status:")) {
                    Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return request failed,responseStr=" + responseStr)
                    AppLogger.log(
                        AppSession.getInstance().core,
                        "TcpResponseHelper",
                        "reqBindDeviceReq: ====return result failed,response=" + responseStr
                    )
                    back.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                } else if (!responseStr.startsWith("{")) {
                    AppLogger.log(
                        AppSession.getInstance().core,
                        "TcpResponseHelper",
                        "onVelsavioResPonse:reqBindDeviceReq  request failed,response=" + responseStr
                    )
                    back.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                } else {
                    try {
                        val type: Type = object : TypeToken<DataResponse<Any>>() {}.type
                        val response: DataResponse<Any> = Gson().fromJson(responseStr, type)
                        Log.d(
                            "TcpResponseHelper", "onVelsavioResPonse: =======json2 object =" + response.code +
                                    "  mesg=" + response.message
                        )
                        if (!response.code.equals("200") && !response.code.equals("10000")) {
                            Log.d(
                                "TcpResponseHelper", "onVelsavioResPonse: get base policy failed!!,thread.name=" + Thread.currentThread().name
                            )
                            back.onFailed(response.code, response.message, response.sysId)
                            AppLogger.log(
                                AppSession.getInstance().core, "TcpResponseHelper", "reqBindDeviceReq:  requeest failed: code=${response.code}" +
                                        "==  message=${response.message}，responseStr=$responseStr"
                            )
                        } else {
                            Log.d(
                                "TcpResponseHelper", "onVelsavioResPonse: ======= request  ok " + response.code +
                                        "  mesg=" + response.message + " thread .name=" + Thread.currentThread().name
                            )
                            back.onSuccess(response)
                        }
                    } catch (e: java.lang.Exception) {
                        back.onFailed("errorCode", e.message, "")
                        Log.d(
                            "TcpResponseHelper", "handleRestApiResponse: ==============currentThread.name=" + Thread.currentThread().name
                        )
                        AppLogger.log(
                            AppSession.getInstance().core,
                            "TcpResponseHelper",
                            "reqBindDeviceReq: catch exception: cause=${e.cause}==  message=${e.message},responseStr=$responseStr"
                        )
                    }
                }
            }

        })


        api.CurlHttpsReq(requestUrl, jsonStr, extendData, logPath)
    }

    /**
     * 查询设备绑定状态
     */
    fun reqDeviceHasBeenBind(requestUrl: String, callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<DeviceHasBindReponse>>) {


        // 请求的url不为空
        if (requestUrl.isBlank()) {
            // 请求的url为空
            callback.onFailed(
                ErrorCodes.code1038, ErrorCodes.mibeRixUrlNullMsg, ""
            )
            return
        }

        // Uses UuidUtils.getShortId, where several other methods here call toShortId.
        val device_uuid = UuidUtils.getShortId(UuidUtils.getDeviceUuid())

        // agentId
        // 获取可信设备agentId
        val agentId = ServiceConfig.agentId
        if (agentId.isNullOrBlank()) {
            // agentId为空
            callback.onFailed(
                ErrorCodes.code1039, ErrorCodes.trustAgentIdNullMsg, ""
            )
            return
        }

        val trustReqStatusBean = TrustReqStatusBean(device_uuid, agentId)

        val baseUrl = ServiceConfig.formatConfigUrl(requestUrl)
        val sb = StringBuffer()
        sb.append(baseUrl)
        sb.append("/relay/agent/bindInfo")
        // The local shadows the parameter, so the knock, the parameter JSON and the listener all
        // use the full /relay/agent/bindInfo address.
        val requestUrl = sb.toString()

        var extendData: String = ""

        val spaswitchState = ServiceConfig.spaswitchState
        if (spaswitchState == 1) {
            TcpResponseHelper.spaKnockByUrl(requestUrl)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().getExportedData()
        }
        Log.d(TAG, "refreshAccessWifiPwd: =====print the value of extendData=${extendData} ")

        val postData = Gson().toJson(trustReqStatusBean)

        val headMap: MutableMap<String, String> = LinkedHashMap()
        headMap.put("User-Agent", UserAgentHelper.getUserAgent())
        headMap.put("Content-Type", contentType)
        val velsavioBean = VelsaVioReqParamBean(requestUrl, "1", headMap, postData, "1", "0", 3000, extendData)
        val jsonStr = Gson().toJson(velsavioBean)
        val api = CurlApi()

        api.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
            override fun onVelsavioResPonse(responseStr: String?, errorCode: Int) {
                // The reply is handled by handleRestApiResponse with the label
                // "reqDeviceHasBeenBind" and ErrorCodes.code1012.
                TcpResponseHelper.handleRestApiResponse(requestUrl, responseStr, "reqDeviceHasBeenBind", ErrorCodes.code1012, callback)
            }
        })


        api.CurlHttpsReq(requestUrl, jsonStr, extendData, logPath)

    }

    /**
     * 提交可信设备绑定申请
     */
    fun requestDeviceApply(requestUrl: String, account: Account, applyReason: String, callback: RequestServiceCallback.HeartBeatOffCallBack<SubmitMibeRixReponse>) {

        // 请求的url不为空
        if (requestUrl.isBlank()) {
            // 请求的url为空
            callback.onFailed(
                ErrorCodes.code1038, ErrorCodes.mibeRixUrlNullMsg, ""
            )
            return
        }

        // Same guard order as reqDeviceHasBeenBind: blank URL first, then a blank agentId.
        val device_uuid = UuidUtils.getShortId(UuidUtils.getDeviceUuid())

        // agentId
        // 获取可信设备agentId
        val agentId = ServiceConfig.agentId
        if (agentId.isNullOrBlank()) {
            // agentId为空
            callback.onFailed(
                ErrorCodes.code1039, ErrorCodes.trustAgentIdNullMsg, ""
            )
            return
        }

        val account_name = account.userName

        val userKey = account_name + "@" + device_uuid + ".cas"

        // The short device id fills two fields, the apply reason goes in between, an empty string
        // is fourth, then the user key and the agentId.
        val trustSubmitBean = TrustSubmitBean(device_uuid, applyReason, device_uuid, "", userKey, agentId)

        val baseUrl = ServiceConfig.formatConfigUrl(requestUrl)
        val sb = StringBuffer()
        sb.append(baseUrl)
        sb.append("/accessApply/submitApply")
        val mibeRixApplyUrl = sb.toString()

        var extendData: String = ""

        val spaswitchState = ServiceConfig.spaswitchState
        if (spaswitchState == 1) {
            TcpResponseHelper.spaKnockByUrl(mibeRixApplyUrl)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().getExportedData()
        }
        Log.d(TAG, "refreshAccessWifiPwd: =====print the value of extendData=${extendData} ")

        val reqbody = Gson().toJson(trustSubmitBean)

        val headMap: MutableMap<String, String> = LinkedHashMap()
        headMap.put("User-Agent", UserAgentHelper.getUserAgent())
        headMap.put("Content-Type", contentType)
        val velsavioBean = VelsaVioReqParamBean(mibeRixApplyUrl, "1", headMap, reqbody, "1", "0", 3000, extendData)
        val jsonStr = Gson().toJson(velsavioBean)
        val api: CurlApi = CurlApi()

        api.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
            override fun onVelsavioResPonse(responseStr: String?, errorCode: Int) {

                Log.d("TcpResponseHelper", "reqApplyMibeRixRecord: ========" + responseStr +
                        " current Thread.name=" + Thread.currentThread().name);

                // Non-blank is tested first, so a blank reply is the final else and reports
                // code1040 rather than code1037.
                if (!responseStr.isNullOrBlank() && !responseStr.isNullOrEmpty()) {

                    if (responseStr.contains("Request failed, http status:")) {
                        // request failed

                        Log.d(TAG, "onVelsavioResPonse:getGlErrorCode  request failed,response=" + responseStr)
                        callback?.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                    } else {

                        if (responseStr.startsWith("{")) {
                            // json2 object = SubmitMibeRixReponse

                            try {
                                val json2Object = Gson().fromJson(responseStr, SubmitMibeRixReponse::class.java)
                                Log.d(
                                    "TcpResponseHelper", "onVelsavioResPonse: ===reqApplyMibeRixRecord====json2 object =" + json2Object.code +
                                            "  mesg=" + json2Object.retmsg
                                );

                                if (json2Object.code.equals("200") || json2Object.code.equals("10000")) {
                                    Log.d(
                                        "TcpResponseHelper", "onVelsavioResPonse: ==reqApplyMibeRixRecord===== request  ok " + json2Object.code +
                                                "  mesg=" + json2Object.retmsg + " thread .name=" + Thread.currentThread().name
                                    );
                                    callback?.onSuccess(json2Object)

                                } else {
                                    Log.d(
                                        "TcpResponseHelper", "onVelsavioResPonse: reqApplyMibeRixRecord failed!!,thread.name=" + Thread.currentThread().name
                                    );
                                    // code and retmsg pass through toString, so a null retmsg is
                                    // sent as the text "null".
                                    callback?.onFailed(json2Object.code.toString(), json2Object.retmsg.toString(), json2Object.sysId)

                                    AppLogger.log(
                                        AppSession.getInstance().core, TAG, "reqApplyMibeRixRecord:  requeest failed: code=${json2Object.code}" +
                                                "==  message=${json2Object.retmsg},responseStr=$responseStr,url=${mibeRixApplyUrl}"
                                    )
                                }
                            } catch (e: java.lang.Exception) {

                                // JSON that starts with "{" but cannot be mapped to
                                // SubmitMibeRixReponse fails with code1029b.
                                callback?.onFailed(ErrorCodes.code1029b, e.message, "")

                                AppLogger.log(
                                    AppSession.getInstance().core,
                                    TAG,
                                    "reqApplyMibeRixRecord: catch exception: cause=${e.cause}==  message=${e.message},url=${mibeRixApplyUrl}"
                                )
                            }
                        } else {
                            AppLogger.log(
                                AppSession.getInstance().core,
                                TAG,
                                "onVelsavioResPonse:requestDeviceApply  request failed,response=" + responseStr
                            )
                            callback?.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                        }
                    }
                } else {
                    // velsavio return result  null

                    Log.d("TcpResponseHelper", "onVelsavioResPonse: =======velsavio return result  null=" +
                            responseStr)
                    AppLogger.log(
                        AppSession.getInstance().core,
                        TAG,
                        " reqApplyMibeRixRecord: ====return result is blank ,request failed,responseStr=" + responseStr + ",url=${mibeRixApplyUrl}"
                    )

                    callback?.onFailed(ErrorCodes.code1040, ErrorCodes.trustResponseDataNullMsg, "")
                }
            }
        })
        api.CurlHttpsReq(mibeRixApplyUrl, jsonStr, extendData, logPath)
    }



    //	发送反馈
    @SuppressLint("CheckResult")
    fun sendFeedback(content: String, callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>) {

        // 上报的Url
        val requestUrl = ServiceConfig.thirdInitServerUrl

        // The target comes from ServiceConfig.thirdInitServerUrl rather than from a parameter.
        // Each missing input then fails synchronously with its own code.
        if (TextUtils.isEmpty(requestUrl)) {
            callback.onFailed(
                ErrorCodes.code1031, ErrorCodes.requestUrlNullMsg, ""
            )

            return
        }

        // 反馈上报的策略Id
        val policyId = ServiceConfig.feedBackPolicyId

        if (TextUtils.isEmpty(policyId)) {
            callback.onFailed(
                ErrorCodes.code1030b, ErrorCodes.policyIdNullMsg, ""
            )

            return
        }

        // 拿到agentId
        val agentId = ServiceConfig.agentId

        if (TextUtils.isEmpty(agentId)) {
            callback.onFailed(
                ErrorCodes.code1022, ErrorCodes.code1021, ""
            )
            return
        }

        // The account is AppSp.currentAccount; if none is set, the call fails with code1032.
        val account = AppSp.currentAccount

        if (account == null) {
            callback.onFailed(
                ErrorCodes.code1032, ErrorCodes.countNullMsg, ""
            )

            return
        }

        //构造上报数据
        val feedBackBeanList: MutableList<ReportFeedBackBean> = ArrayList<ReportFeedBackBean>()

        val deviceId = UuidUtils.getShortId(UuidUtils.getDeviceUuid())

        // userKey here is userName@shortId without the ".cas" suffix used by the other methods.
        val userKey = StringBuffer(account.userName).append("@").append(deviceId).toString()

        val uid = account.uid.orEmpty()

        // The uid check comes after the user key is built. orEmpty turns null into empty text, so
        // one test covers both cases.
        if (TextUtils.isEmpty(uid)) {
            callback.onFailed(
                ErrorCodes.code1033, ErrorCodes.uidNullMsg, ""
            )

            return
        }

        // The list holds a single entry with the content and the current time formatted by
        // DateHelper.format.
        feedBackBeanList.add(ReportFeedBackBean(uid, content, "", deviceId, DateHelper.format(System.currentTimeMillis())))

        val reportRequest = ReportLogRequest(
            agentId,
            DeviceInfo.getIpAddress(),
            userKey,
            msgText = feedBackBeanList,
            reportPolicyId = policyId
        )
        AppLogger.log(
            AppSession.getInstance().core,
            TAG,
            "构造上报的参数为：\n$reportRequest"
        )
        // 进行上报

        val reUrl = ServiceConfig.formatConfigUrl(requestUrl)
        // Sent through CaServiceInterfaceApi's Rx reportLog, so no SPA knock or velsavio JSON is
        // involved. The request runs on the io scheduler and results arrive on the Android main
        // thread.
        CaServiceInterfaceApi.getInstance()
            .reportLog(reUrl, policyId, reportRequest)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ resp -> callback.onSuccess(resp) }) { throwable: Throwable ->
                AppLogger.log(AppSession.getInstance().core, TAG, "sendFeedback: " + throwable.message)
                callback.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), throwable.message, "")
            }
    }

    /**
     * 上报当前netType、 代理开关是否成功的状态、sdp开启状态
     */
    @SuppressLint("CheckResult")
    fun uploadNetAndSdpStateApi(requestUrl: String,netType: String?,otpTokenActive:String?,updateInfoCallback:RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>) {
        val policySetInfo = PolicySetInfo(ServiceConfig.policyId,ServiceConfig.policyHash)
        val listAgentService : ArrayList<String> = ArrayList<String>()
        // sdpState and accessState are added only when non-empty, so the list holds zero, one or
        // two entries.
        if (!TextUtils.isEmpty(ServiceConfig.sdpState)) {
            listAgentService.add(ServiceConfig.sdpState)
        }
        if (!TextUtils.isEmpty(ServiceConfig.accessState)) {
            listAgentService.add(ServiceConfig.accessState)
        }
        val listAgentInfo : ArrayList<ReportInfoBean> = ArrayList<ReportInfoBean>()
        // The new local netType is not in scope inside its own initializer, so ReportInfoBean
        // receives the parameter. After this line, netType names the bean.
        val netType = ReportInfoBean("netType",netType)
        // otpTokenActive is always sent as the second info entry, even when it is null.
        val accessState = ReportInfoBean("otpTokenActive",otpTokenActive)
        listAgentInfo.add(netType)
        listAgentInfo.add(accessState)
        val agentInfo = AgentInfo(listAgentService,listAgentInfo)
        var path:String = ""
        val agentId=if(ServiceConfig.agentId.isNullOrEmpty()){""}else ServiceConfig.agentId
        val accessStateRequest = AccessStateRequest(agentId,policySetInfo,agentInfo)
        // requestUrl is used as given, without formatConfigUrl, before "/relay/agent/info/report"
        // is appended.
        val uploadUrl = StringBuffer().apply {
            append(requestUrl)
            append("/relay/agent/info/report")
        }.toString()
        if (ServiceConfig.spaswitchState == 1) {
            TcpResponseHelper.spaKnockByUrl(requestUrl)
            SystemClock.sleep(100)
            path = spa.getSpaInstance().exportedData
        }
        // Only the length of the SPA data is logged, the data itself authorizes the request
        Log.d(TAG, "uploadNetAndSdpStateApi: =====print the length of extendData=${path.length} ")

        val jsonReport = Gson().toJson(accessStateRequest)
        val headers = LinkedHashMap<String, String>()
        headers["User-Agent"] = UserAgentHelper.getUserAgent()
        headers["Content-Type"] = contentType
        var libCurlbeanReq = VelsaVioReqParamBean(uploadUrl,"1",headers,jsonReport,"1","1",3000,path)
        val jsonStrReq = Gson().toJson(libCurlbeanReq)

        var curlApi = CurlApi()
        // UploadNetAndSdpStateListener handles the whole reply, using the upload URL and the
        // caller's callback.
        curlApi.setOnVelsavioResponseListener(UploadNetAndSdpStateListener(uploadUrl,updateInfoCallback))
        curlApi?.CurlHttpsReq(uploadUrl,jsonStrReq,path,logPath)
    }
    /**
     * 获取指定的信息
     */
    fun getAccount(userName: String): Account? {
        // Looks the account up by user name through AccountRepository.instance.
        return AccountRepository.instance.findAccount(userName)
    }

    fun getSdkAllAccount(): List<Account> {
        return AccountRepository.instance.findAll()
    }

    //申请网络准入（设备绑定）
    @SuppressLint("CheckResult")
    fun accessNetworkReq(
        requestUrl: String,
        account: Account,
        s: String?,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>
    ) {
        // The phone-unique id read from the app context fills two fields of the request.
        val phonUnique = UuidUtils.getPhoneUnique(UuidUtils.getAppContext())
        // A null, empty or blank user name is sent as empty text.
        val userName = if (!account.userName.isNullOrEmpty()) {
            if (!account.userName.isNullOrBlank()) account.userName else ""
        } else {
            ""
        }
        val extra = if (TextUtils.isEmpty(s)) "" else s
        val request = AccessNetWorkRequest(userName, phonUnique, phonUnique, extra, "1")
        val url = ServiceConfig.formatConfigUrl(requestUrl)
        // The path /CasCenterApi/v3.0/deviceBind goes on the formatted base URL; the extra text s
        // is sent as empty when it is null or empty.
        val accessUrl = StringBuffer().append(url).append("/CasCenterApi/v3.0/deviceBind").toString()
        var extendData = ""
        if (ServiceConfig.spaswitchState == 1) {
            TcpResponseHelper.spaKnockByUrl(accessUrl)
            SystemClock.sleep(100)
            extendData = spa.getSpaInstance().exportedData
        }
        Log.d(TAG, "accessNetworkReq: =====print the value of extendData=$extendData ")
        val postJson = Gson().toJson(request)
        val headerMap: MutableMap<String, String> = java.util.LinkedHashMap<String, String>()
        headerMap["User-Agent"] = UserAgentHelper.getUserAgent()
        headerMap["Content-Type"] = contentType
        val reqBean = VelsaVioReqParamBean(
            accessUrl,
            "1",
            headerMap,
            postJson,
            "1",
            "0",
            3000,
            extendData
        )
        val param = Gson().toJson(reqBean)
        val curlApi = CurlApi()
        curlApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
            override fun onVelsavioResPonse(response: String?, type: Int) {
                Log.d("accessNetworkReq", "url=$accessUrl response=$response")
                @Suppress("UNCHECKED_CAST")
                val result = try {
                    // This listener has no blank or marker checks; the raw reply goes straight to
                    // Gson. Gson returns null for null or empty input and throws for text it
                    // cannot read as an object. A throw gives code1012.
                    Gson().fromJson(response, DataResponse::class.java) as DataResponse<Any>?
                } catch (e: Exception) {
                    callback.onFailed(ErrorCodes.code1012, ErrorCodes.velsavioRequestFailedMsg, "")
                    return
                }
                // Success uses the reply's isSuccess. A null result reaches onFailed with null
                // code, message and sysId.
                if (result != null && result.isSuccess) {
                    callback.onSuccess(result)
                } else {
                    callback.onFailed(result?.code, result?.message, result?.sysId)
                }
            }
        })
        curlApi.CurlHttpsReq(accessUrl, param, extendData, logPath)
    }
}
