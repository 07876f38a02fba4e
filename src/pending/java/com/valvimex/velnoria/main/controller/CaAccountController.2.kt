/*
 * Wraps the account and VPN-related HTTP calls (JWT token, user ticket, logoff, VPN nodes, VPN
 * session, error-code lookup, heartbeat, update check, device list) as RxJava chains that
 * subscribe on the IO scheduler and observe on the Android main thread, so every result callback
 * runs on the main thread. Each public method reports through a callback's onSuccess/onFailed,
 * mapping server failures to the response's code, message and sysId and transport throwables to
 * ERROR_NET_ERROR or an ErrorCodes value. Account objects are mutated in place with the returned
 * token, ticket or certificate data and are stored through AccountRepository only when isSave is
 * true. A user-ticket failure with one of four listed codes starts clientLogOff, whose outcome is
 * broadcast as a LogBean on EventBus rather than through a callback. Only clientLogOff,
 * getVpnNodes and getGlErrorCode add their subscriptions to mCaCompositeDisposable.
 */
package com.valvimex.velnoria.main.controller

import android.os.Handler
import android.text.TextUtils
import android.util.Log
import app.util.ErrorCodes
import com.valvimex.velnoria.api.CaDecryption
import com.valvimex.velnoria.api.CaLocalInterfaceApi
import com.valvimex.velnoria.api.http.beans.response.ClientDeviceListRes
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.HeartBeatResponse
import com.valvimex.velnoria.api.http.beans.response.JwtTokenResponse
import com.valvimex.velnoria.api.http.beans.response.UserCertificateReponse
import com.valvimex.velnoria.api.http.beans.response.UserTicketResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.CertificateConfig
import com.valvimex.velnoria.main.config.ServiceConfig
import com.dalletec.velnoria.storage.database.entity.Account
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.format.AppLogger
import org.greenrobot.eventbus.EventBus
import repository.AccountRepository
import app.session.AppSession

/**
 * The TAG passed in by the caller labels every Log and AppLogger line the methods below write.
 */
class CaAccountController constructor(private val TAG: String){

    /**
     * 登录处理
     */
    fun getJwtToken(
                        account: Account,
                        back: RequestServiceCallback.HeartBeatOffCallBack<Account>?,
                        isSave: Boolean ){
        //设备ID
        var deviceId: String? = account.deviceId;
        //当前设备的UUID
        var uuid: String? = account.uuid;
        //用户名
        var userName: String? = account.userName;
        //用户密
        var password: String? = account.password;
        //版本
        var version: String? = account.version;
        // The five account fields go to the request as they are, nulls included; the subscription
        // is not added to mCaCompositeDisposable.
        apiInterface.JwtToken(deviceId, uuid, userName, password, version)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                try {
                    // Everything in this branch sits inside the try, so a failed cast or a
                    // throwing save or callback ends in the catch below rather than in the error
                    // consumer.
                    if (response.isSuccess) {
                        // The non-null cast throws when data is null or of another type; for
                        // example, isSuccess true with null data is reported as
                        // ERROR_JWTTOKEN_APPLY_ERROR by the catch.
                        account.jwtToken = (response.data as JwtTokenResponse).jwtToken
                        // The token is set before the save, so the stored account already carries
                        // it.
                        if (isSave) {
                            AccountRepository.saveAccount(account)
                        }
                        // The callback gets the same account instance that was passed in, now
                        // holding the new token.
                        back?.onSuccess(account)
                    } else {
                        // A server-side failure passes the server's own code, message and sysId
                        // straight to the callback.
                        AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getJwtToken: ======接口请求失败，msg=" + response.message + "   code=" + response.code)
                        back?.onFailed(response.code, response.message,response.sysId)
                    }
                } catch (e: Exception) {
                    response?.message?.let { message ->
                        Log.d(TAG, "getJwtToken: ======证书申请失败的message= $message")
                    }
                    AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getJwtToken: ======接口请求捕获异常，msg=" + e.message + "   cause=" + e.cause)
                    // The local error constant is turned into a String because this callback's
                    // onFailed takes string codes; message and sysId are still read from the
                    // response.
                    back?.onFailed(RequestServiceCallback.ERROR_JWTTOKEN_APPLY_ERROR.toString(),response?.message,response?.sysId)
                }
            }) { throwable ->
                throwable?.message?.let { message ->
                    Log.d(TAG, "getJwtToken: ======证书申请失败的message= $message")
                }
                throwable?.cause?.let { cause ->
                    Log.d(TAG, "getJwtToken: ======证书申请失败的cause= $cause")
                }
                // Transport errors carry no sysId, so an empty string is passed in its place.
                back?.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), throwable?.message,"")
            }
    }

    /**
     * 获取ticket
     *
     * @param isSave 是否保存account到本地
     */
    fun getUserTicket(
        account: Account,
        callback: RequestServiceCallback?,
        isSave: Boolean
    ) {
        // The argument order here is deviceId, userName, password, uuid, unlike the JwtToken call;
        // this callback type reports failures with a single code argument.
        apiInterface.UserTicket(
            account.deviceId,
            account.userName,
            account.password,
            account.uuid
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccess) {
                    // This cast is outside any try, so if it throws, RxJava routes the exception
                    // to the error consumer below and the caller sees ERROR_NET_ERROR.
                    val responseData = response.data as UserTicketResponse
                    // Only the ticket field of the account changes; the callback again receives
                    // the same, mutated instance.
                    account.userTicket = responseData.userTicket
                    if (isSave) {
                        AccountRepository.saveAccount(account)
                    }
                    callback?.onSuccess(account)
                } else {
                    AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getUserTicket: ======接口请求失败，msg=" + response.message + "   code=" + response.code)
                    // TextUtils.isEmpty is true for both null and "", so a failure without a code
                    // is treated as a network error instead of going through the code table.
                    if (TextUtils.isEmpty(response.code)) {
                        callback?.onFailed(RequestServiceCallback.ERROR_NET_ERROR)
                        // This returns only from the subscribe lambda, skipping the error-code
                        // dispatch.
                        return@subscribe
                    }
                    //处理错误码
                    checkUseTicketHandleCode(
                        account,
                        callback,
                        (response as DataResponse<UserTicketResponse>),
                        isSave
                    )
                }
            }) { throwable ->
                throwable?.message?.let { message ->
                    Log.d(
                        TAG,
                        "getUserTicket: ======证书申请失败的message= $message"
                    )
                }
                throwable?.cause?.let { cause ->
                    Log.d(
                        TAG,
                        "getUserTicket: ======证书申请失败的cause= $cause"
                    )
                }
                AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getUserTicket: ======接口捕获异常，msg=" + throwable?.message + "   cause=" + throwable?.cause)
                // ERROR_NET_ERROR is passed unconverted here because this callback's onFailed
                // takes it directly.
                callback?.onFailed(RequestServiceCallback.ERROR_NET_ERROR)
            }
    }

    //处理userticket错误码
    private fun checkUseTicketHandleCode(
        account: Account,
        callback: RequestServiceCallback?,
        response: DataResponse<UserTicketResponse>,
        isSave: Boolean,
    ) {
        // Codes are compared as exact strings; the four listed codes share one branch and every
        // other code, including an unknown one, goes to else.
        when (response.code) {
            "TICKET.000_1025001001",
            "TICKET.000_1025001012",
            "TICKET.000_1025001002",
            "TICKET.000_1025001003",
                -> {
                //注销
                clientLogOff(account, JWTExpireError.EXPIRE_USERTICKET_ERROR)
                // clientLogOff only starts an asynchronous request, so onLogOffFailed fires at
                // once, before the logoff result is known, with an Error whose message is
                // EXPIRE_USERTICKET_ERROR and whose cause is a blank Exception.
                callback?.onLogOffFailed(
                    Error(
                        JWTExpireError.EXPIRE_USERTICKET_ERROR,
                        Exception()
                    )
                )
            }
            else -> {
                // The raw server code is handed back; isSave plays no part in this method.
                callback?.onFailed(response.code)
            }
        }
    }


    /**
     * 客户端主动注销
     */
    fun clientLogOff(
        account: Account,
        error: String
    ) {
        // The !! throws NullPointerException if mCaCompositeDisposable is null; adding the
        // subscription lets it be disposed together with the other tracked calls.
        mCaCompositeDisposable!!.add(
            apiInterface.clientLogOff(
                account.deviceId, account.userName, account.userTicket,
                "1"
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        if (response.isSuccess) {
                            //注销成功
                            AccountRepository.deleteAllAccount()

                            //修改状态机状态
                            val state: State = State.TS_DISCONNECTED()
                            // Stored accounts are deleted before the state machine moves to
                            // disconnected, so any listener reacting to the new state finds no
                            // saved account.
                            SessionManager.setState(state)
                            //通知注销成功
                            val logBean = LogBean()
                            // The logout event carries the error string given by the caller, for
                            // example EXPIRE_USERTICKET_ERROR when called from
                            // checkUseTicketHandleCode.
                            logBean.errorCode = LoginStateType.CAStatus.CA_STATE_LOGOUT
                            logBean.errorMsg = error
                            // EventBus delivery is the only way this method reports its outcome;
                            // it has no callback parameter.
                            EventBus.getDefault().post(logBean)
                            AppLogger.log(AppSession.getInstance().vpnCore,TAG,"clientLogOff: 注销成功=")
                        } else {
                            // Server-side logoff failure leaves stored accounts and session state
                            // untouched.
                            AppLogger.log(AppSession.getInstance().vpnCore,TAG,"clientLogOff: ======注销失败的code= " + response.code.toString() + "   msg=" + response.message)
                            //返回错误等待用户登录
                            val logBean = LogBean()
                            logBean.errorCode = LoginStateType.CAStatus.CA_STATE_LOGIN_ERROR
                            // Code and message are joined with no separator, so code "500" and
                            // message "busy" give "500busy".
                            logBean.errorMsg = response.code.toString() + response.message
                            EventBus.getDefault().post(logBean)
                        }
                    }) { throwable ->
                    throwable.message?.let { message ->
                        AppLogger.log(AppSession.getInstance().vpnCore,TAG,"clientLogOff: ======注销失败的message= $message")
                    }
                    // A transport failure posts the same LOGIN_ERROR code as a server refusal;
                    // only errorMsg differs.
                    throwable.cause?.let { cause ->
                        AppLogger.log(AppSession.getInstance().vpnCore,TAG,"clientLogOff: ======注销失败的cause= $cause")
                    }
                    val logBean = LogBean()
                    logBean.errorCode = LoginStateType.CAStatus.CA_STATE_LOGIN_ERROR
                    // errorMsg may be null when the throwable has no message.
                    logBean.errorMsg = throwable.message
                    EventBus.getDefault().post(logBean)
                })
    }

    /**
     * 获取SDP信息
     */
    fun getVpnNodes(
                    user_name: String?,
                    userTicket: String?,
                    back: RequestServiceCallback.HeartBeatOffCallBack<Any>?) {
        // The whole DataResponse, not its data field, is passed to onSuccess, so the caller does
        // the casting.
        mCaCompositeDisposable!!.add(
            apiInterface.vpnNodes(user_name, userTicket)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->

                    if(response.isSuccess){
                        back?.onSuccess(response)
                    }else{
                        AppLogger.log(AppSession.getInstance().vpnCore,TAG, "getVpnNodes: ======获取sdp列表接口失败，code= "+response.code +"  msg="+response.message)
                        // Server failure hands over code, message and sysId unchanged.
                        back?.onFailed(response.code,response.message,response.sysId)
                    }

                }) { article ->
                    article?.message?.let { message ->
                        AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getVpnNodes: ======获取sdp列表接口失败，message= $message")
                    }
                    article?.cause?.let { cause ->
                        AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getVpnNodes: ======获取sdp列表接口接口失败，cause= $cause")
                    }
                    // Transport errors become ERROR_NET_ERROR with the throwable's message and an
                    // empty sysId.
                    back?.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), article?.message, "")
                })
    }

    /**
     * 获取vpnSession
     */
    fun getVpnSessionReq(
        callback: RequestServiceCallback.HeartBeatOffCallBack<Any>
    ) {
        // The callback is non-null here, so it is called directly without safe calls.
        apiInterface.vpnSession()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                try {
                    if (response.isSuccess) {
                        // As in getVpnNodes, the caller receives the full response object.
                        callback.onSuccess(response)
                    } else {
                        AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getVpnSessionReq: ======获取vpnSession失败=code=" + response.code + "= msg=" + response.message)
                        callback.onFailed(response.code,response.message,response.sysId)
                    }
                } catch (e: Exception) {
                    AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getVpnSessionReq: ======获取vpnSession抛出异常，失败=====")
                    // Any exception thrown inside the try, including one from the callback itself,
                    // is reported with vpnSessionErrorCode.
                    callback.onFailed(ErrorCodes.instance.vpnSessionErrorCode, response?.message, "")
                }
            }) { throwable ->
                throwable?.message?.let { message ->
                    AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getVpnSessionReq: ======sdp请求session接口失败，message= $message")
                }
                throwable?.cause?.let { cause ->
                    AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getVpnSessionReq: ======sdp请求session接口接口失败，cause= $cause")
                }
                // Transport errors use the same vpnSessionErrorCode as the catch above, so the two
                // cases differ only in the message.
                callback.onFailed(ErrorCodes.instance.vpnSessionErrorCode, throwable?.message, "")
            }
    }

    /**
     * 获取错误码解释
     *
     * @param errorcode 错误码
     */
    fun getGlErrorCode(
        errorcode: Array<String?>?,
        backCallIntf: RequestServiceCallback.HeartBeatOffCallBack<Any>
    ) {
        // Gson turns the array into a JSON array string, for example arrayOf("A", "B") becomes
        // ["A","B"]; let without a safe call also runs for null, which Gson writes as "null".
        mCaCompositeDisposable!!.add(
            apiInterface.glErrorCode(errorcode.let { com.google.gson.Gson().toJson(it) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    response.data
                    if(response.isSuccess){
                        // The full response goes to the caller, which reads the code explanations
                        // from it.
                        backCallIntf.onSuccess(response)
                    }else{
                        AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getErrorCode: ======获取后端接口错误码失败，code= " +response.code + " msg="+ response.message)
                        backCallIntf.onFailed(response.code,response.message,response.sysId)
                    }
                }) { article ->
                    article?.message?.let { message ->
                        AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getErrorCode: ======获取后端接口错误码失败，message= $message")
                    }
                    article?.cause?.let { cause ->
                        AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getErrorCode: ======获取后端接口错误码失败，cause= $cause")
                    }
                    // Transport errors map to ERROR_NET_ERROR with an empty sysId.
                    backCallIntf.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), article?.message, "")
                })
    }

    /**
     * Unlike the other methods, this callback type's onFailed takes two arguments and onSuccess
     * receives the unwrapped HeartBeatResponse.
     */
    fun getHeartBeatReq(
        user: String?,
        callback: RequestServiceCallback.GetHeartBeatCallBack
    ) {
        apiInterface.CaHeartBeatReq(user)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: DataResponse<*> ->
                if (response.isSuccess) {
                    // A null or differently typed data throws here, and RxJava then routes the
                    // exception to the error consumer, which reports ERROR_NET_ERROR.
                    callback.onSuccess(response.data as HeartBeatResponse)
                } else {
                    callback.onFailed(response.code,response.message)
                }
            }) { callback.onFailed(RequestServiceCallback.ERROR_NET_ERROR,"") }
    }

    /**
     *心跳时间偏差
     */
    fun getHeartBeatOffReq(
        callback:  RequestServiceCallback.HeartBeatOffCallBack<Any>
    ) {
        // No parameters are sent; the caller receives the whole response and extracts the offset
        // itself.
        apiInterface.CaHeartBeatOffSetReq()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                try {
                    if (response.isSuccess) {
                        callback.onSuccess(response)
                    } else {
                        AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getHeartBeatOffReq: ==========心跳时间偏差失败：code=" + response.code + "   msg=" + response.message)
                        callback.onFailed(response.code,response.message,response.sysId)
                    }
                } catch (e: java.lang.Exception) {
                    AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getHeartBeatOffReq: ==========心跳时间偏差异常，异常信息为：" + e.cause + "   cause=" + e.message)
                    // The catch repeats the response's own code, message and sysId, so the caller
                    // cannot tell it apart from a server failure.
                    callback.onFailed(response.code,response.message,response.sysId)
                }
            }) { throwable ->
                throwable.message?.let { message ->
                    AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getHeartBeatOffReq: ==========心跳时间偏差失败的message=    $message")
                }
                throwable.cause?.let { cause ->
                    AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getHeartBeatOffReq: ==========心跳时间偏差失败的cause=     $cause")
                }
                // Here the throwable is used without safe calls.
                callback.onFailed(RequestServiceCallback.ERROR_NET_ERROR.toString(), throwable.message, "")
            }
    }

    //获取版本信息
    fun getUpdateInfo(
        version_num: String?,
        callback: RequestServiceCallback.HeartBeatOffCallBack<Any>
    ){
        // This start marker goes only to logcat, not to AppLogger.
        Log.d(TAG, "getUpdateInfo: ===开始请求接口")
        // The version string is passed through unchanged, null included.
        apiInterface.UpdateCheck(version_num).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe (
                { response ->
                    Log.d(
                        TAG,
                        "getUpdateInfo: ====返回值code=" + response.code + "  msg=" + response.message
                    )
                    if(response.isSuccess){
                        // The full response is handed over; interpreting the update data is left
                        // to the caller.
                        callback.onSuccess(response)
                    }else{
                        AppLogger.log(AppSession.getInstance().vpnCore,TAG, "getUpdateInfo: ======版本更新接口失败，code= "+response.code +"  msg="+response.message)
                        callback.onFailed(response.code,response.message,response.sysId)
                    }
                }, { throwable ->
                    throwable?.message?.let { message ->
                        AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getUpdateInfo: ======版本更新接口失败，message= $message")
                    }
                    throwable?.cause?.let { cause ->
                        AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getUpdateInfo: ======版本更新接口失败，cause= $cause")
                    }
                    // The message passed on is that of the throwable's cause, so a throwable
                    // without a cause yields a null message even if it has one of its own.
                    callback.onFailed(
                        RequestServiceCallback.ERROR_NET_ERROR.toString(),
                        throwable.cause?.message,
                        ""
                    )
                })

    }

    /**
     * 获取客户端的登录列表信息
     */
    fun getClientLoginAndDeviceList(
        username: String?,
        userTicket: String?,
        callback: RequestServiceCallback.HeartBeatOffCallBack<Any>
        ){
        // The untyped response is passed to the caller; the casts below serve only for logging.
        apiInterface.ClientDeviceListAPI(username, userTicket)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getClientLoginAndDeviceList: ====请求注销列表数据为===:" + (response?.data as ClientDeviceListRes?))
                    (response.data as ClientDeviceListRes?)?.let {
                        // This second log line is written only when data is a non-null
                        // ClientDeviceListRes; data of another non-null type makes the cast throw,
                        // which ends in the error consumer.
                        AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getClientLoginAndDeviceList: ====请求注销列表数据成功，data= $it")
                    }
                    if(response.isSuccess){
                        // On success the whole response goes to the caller, as in the other
                        // HeartBeatOffCallBack methods.
                        callback.onSuccess(response)
                    }else{
                        AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getClientLoginAndDeviceList: ======获取注销列表失败的code= " + response.code +"   msg="+response.message+"    sysId="+response.sysId)
                        callback.onFailed(response.code,response.message,response.sysId)
                    }
                }) { throwable ->
                throwable?.message?.let { message ->
                    AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getClientLoginAndDeviceList: ======获取注销列表失败message，message= $message")
                }
                throwable?.cause?.let { cause ->
                    AppLogger.log(AppSession.getInstance().vpnCore,TAG,"getClientLoginAndDeviceList: ======获取注销列表失败的cause，cause= $cause")
                }
                // Transport failures are reported with the fixed code1027 and
                // clientLogOffExceptionMsg instead of the throwable's text.
                callback.onFailed(ErrorCodes.instance.code1027,ErrorCodes.instance.clientLogOffExceptionMsg,"")
            }
    }

    //velsavio 返回信息处理
    private fun handleCertificateOkRes(account:Account,
                                       reponse: UserCertificateReponse,
                                       isSave:Boolean, back: RequestServiceCallback.HeartBeatOffCallBack<Account>?
    ){
        // Turns a certificate response into stored account data: decrypt two fields, wrap the
        // certificate as PEM, convert it to PKCS#12, fill the account, optionally save it and
        // notify the caller.
        Log.d(TAG, "onVelsavioResPonse: ======= request base ok "+reponse.code+"  mesg="+reponse.message)
        // Both fields are decrypted with the account's userTicket and uid; the !! throws
        // NullPointerException if either is null.
        val applyCertResult: CaDecryption = CaLocalInterfaceApi.decryptionData(account.userTicket!!, account.uid!!, reponse.cert_info)
        val challengeCodeResult: CaDecryption = CaLocalInterfaceApi.decryptionData(account.userTicket!!, account.uid!!, reponse.challengeCode)

        // If either decryption fails, nothing has been written to the account or config yet, so
        // the method can return with no cleanup.
        if (!applyCertResult.isSuccess || !challengeCodeResult.isSuccess) {
            back?.onFailed(RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_CHAN.toString(), "CHANLLENGE参数错误","")
            AppLogger.log(AppSession.getInstance().vpnCore,TAG,"applyCertificate: ====r!applyCertResult.isSuccess() || !challengeCodeResult.isSuccess()")
            return
        }
        // The decrypted body is placed between PEM BEGIN/END CERTIFICATE lines, one line each.
        val edCert = "-----BEGIN CERTIFICATE-----\n" + applyCertResult.data + "\n-----END CERTIFICATE-----"
        account.applyCert = edCert
        // The PEM is persisted before the PKCS#12 conversion, so it stays saved even when the
        // conversion below fails.
        CertificateConfig.saveApplyAccountCertificate(edCert)
        // The conversion reads back account.applyCert, so the assignment above must come first.
        val p12Cert =
            CaLocalInterfaceApi.convertP12Certificate(account.genCertKey, account.uuid, account.applyCert)
        // On conversion failure the account keeps its new applyCert while the p12 fields stay as
        // they were.
        if (!p12Cert.isSuccess) {
            AppLogger.log(AppSession.getInstance().vpnCore,TAG,"applyCertificate: ======!p12Cert.isSuccess()错误，msg="+reponse.message+"   code="+reponse.code)
            back?.onFailed(RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_PK.toString(), "PK12转换错误参数错误","")
            return
        }
        // The PKCS#12 data and its password are stored together, since one is needed to open the
        // other.
        account.p12Cert = p12Cert.base64
        account.p12Pwd = p12Cert.pwd
        account.challengeCode = challengeCodeResult.data
        // These three fields are copied as received; only cert_info and challengeCode are
        // decrypted.
        account.portknockCode = reponse.portknockCode
        account.challengeCodeApp = reponse.challengeCodeApp
        account.wifiUsername = reponse.username
        // Saving happens only after every field is filled, so the stored account is never
        // half-updated by this method.
        if (isSave) {
            AccountRepository.saveAccount(account)
        }
        // Handler() binds to the calling thread's Looper and throws if there is none; the posted
        // block runs later, after the ServiceConfig assignments below have finished.
        Handler().post {
            Log.d(TAG, "onVelsavioResPonse: ========the value of thread is =" + Thread.currentThread().name)
            back?.onSuccess(account)
        }
        //保存证书信息
        ServiceConfig.PCKS12Csr = p12Cert.base64
        ServiceConfig.PCKS12Key = p12Cert.pwd

    }

}
