package com.valvimex.velnoria.main.controller

import android.annotation.SuppressLint
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.valvimex.velnoria.api.CaLocalInterfaceApi
import com.valvimex.velnoria.api.http.beans.request.CertificateRequest
import com.valvimex.velnoria.api.http.beans.response.UserCertificateReponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.CertificateConfig
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.config.TcpResponseHelper
import com.valvimex.velnoria.main.helper.UserAgentHelper
import com.valvimex.velnoria.netservice.http.curl.CurlApi
import com.valvimex.velnoria.netservice.http.curl.OnVelsavioResPonseListener
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenvobex.utils.spa

import app.http2.CertificateBean
import app.velsavio.VelsaVioReqParamBean
import app.session.AppSession
import app.format.AppLogger
import app.util.ErrorCodes
import app.util.UuidUtils

import database.AccountRepository

import java.lang.reflect.Type
import java.util.LinkedHashMap

/**
 * <p>文件描述：证书/用户信息管理控制类</p>
 */
class CaAccountController private constructor(){
    private val TAG = javaClass.simpleName
    /**
     * Captured once when the singleton is built. applyCertificate takes its own logPath parameter,
     * which shadows this field, so only checkUserTicket uses this value.
     */
    private val logPath = GlobalActivityManager.getCurrentExternalLogPath()
    private var contentType: String = "application/json"

    /**
     * Created lazily under the class lock. After the first call getInstance never returns null,
     * despite its nullable type.
     */
    companion object {
        private var mInstance: CaAccountController? = null

        @JvmStatic
        fun getInstance(): CaAccountController? {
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



    /**
     * <p>函数名称：applyCertificate</p><br/>
     * <p>功能描述：使用libcurl 申请证书</p><br/>
     */
    //申请证书极简接口
    @SuppressLint("CheckResult")
    fun applyCertificate(account: Account, callback: RequestServiceCallback.HeartBeatOffCallBack<Account>, isSyncAccount: Boolean, pushRegist: Boolean,logPath:String) {
        //生成证书
        val ret = CaLocalInterfaceApi.generateClientCertificate(account.userName, account.uuid)
        if (!ret.isSuccess) {
            Log.d(TAG, "applyCertificate: ======生成证书失败回调=======")
            callback.onFailed(RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_PROD.toString(), "生成证书失败", "")
            return
        }
        account.apply {
            genCert = ret.csr!!
            genCertKey = ret.key!!
        }
        //保存生成的证书，生成的证书key
        CertificateConfig.saveGenClientCertificate(ret.csr!!, ret.key!!)
        // The CSR is encrypted with the user's ticket and uid; only the encrypted form goes into
        // the request.
        val encrptRet = CaLocalInterfaceApi.encryptData(account.userTicket, account.uid, ret.csr)
        if (!encrptRet.isSuccess) {
            callback.onFailed(RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_ENC.toString(), "加密证书失败回调", "")
            return
        }
        // These checks come before the !! on the request construction, so an empty uuid, uid or
        // encrypted payload ends in a callback instead of a crash.
        if (account.uuid.isNullOrEmpty() || account.uid.isNullOrEmpty() || encrptRet.encrypt.isNullOrEmpty()) {
            callback.onFailed(RequestServiceCallback.ERROR_CERTIFICATE_APPLY_FAILED_PARA.toString(), "加密证书失败回调", "")
            return
        }
        val shortDeviceUuid = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        var userName4Apply=StringBuffer(account.userName).append("@").append(shortDeviceUuid).append(".cas").toString()

        val certificateApplyRequest = CertificateRequest(account.uid!!, account.uuid!!, "", encrptRet.encrypt!!,userName4Apply,ServiceConfig.agentId,"application/json")
        Log.d(TAG, "applyCertificate: the value of spa= ${ServiceConfig.spaswitchState}")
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
        val headerMap: MutableMap<String, String?> = LinkedHashMap()
        headerMap.put("userTicket", account.userTicket)
        headerMap.put("User-Agent", UserAgentHelper.getUserAgent())
        headerMap.put("Content-Type", contentType)

        val value = Gson().toJson(certificateApplyRequest)
        // The timeout here is 3000, against 500 for checkUserTicket.
        val velsaVioReqParamBean = VelsaVioReqParamBean(requestUrl, "1", headerMap, value, "1", "0", 3000, pd)
        val ca_Request_Apply_Param_Json = Gson().toJson(velsaVioReqParamBean)
        Log.d(TAG, "applyCertificate: ===构造的json长度为：${ca_Request_Apply_Param_Json?.length}")
        if (ca_Request_Apply_Param_Json==null||ca_Request_Apply_Param_Json.isBlank()){
            AppLogger.log(AppSession.getInstance().core, TAG,"applyCertificateByVelsaVio: =====申请证书接口的请求体数据为空，decline")
            callback.onFailed("901", "申请证书接口的请求体数据为空，decline","")
            return
        }
        val curlApi551 = CurlApi()
        curlApi551.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
            override fun onVelsavioResPonse(responseStr: String?, curlCode: Int) {
                Log.d(TAG, "onVelsavioResPonse: =====apply certificate response is:$responseStr")
                // Order matters: empty responses, then the velsavio "http status" failure text,
                // then any non-JSON text are rejected. So the last branch only sees text starting
                // with "{".
                if (responseStr == null || responseStr.isBlank() || responseStr.length == 0) {
                    AppLogger.log(AppSession.getInstance().core, TAG,"applyCertificate: ====return result is blank ,request failed,curlCode="+curlCode+",resonseStr="+responseStr+",url="+requestUrl)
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
                    // Some replies carry a retcode field and no code field.
                    // compatibleRetCode0Scene tells the two shapes apart.
                    val hasRetCode = certBean.isHasRetCode
                    val resFaileCode = certBean.resFaileCode

                    if (hasRetCode){
                        //场景：非正常，兼容处理
                        val retcode = certBean.retcode
                        AppLogger.log(AppSession.getInstance().core, TAG,  " applyCertificate check return return recode,retcode="+retcode)
                        // Only retcode 0 counts as success. cert_info must then be present, or !!
                        // throws inside the listener.
                        if (retcode==0){
                            AppLogger.log(AppSession.getInstance().core, TAG,  " check applyCertificate recode should suc,retcode="+retcode+" ")
                            val retCode = certBean.retcode
                            val certInfo = certBean.cert_info!!
                            val reponse = UserCertificateReponse(retCode, "成功", "Success", certInfo, certBean.portknockCode, certBean.challengeCode,"","")
                            handleCertificateOkRes(account,reponse, isSyncAccount, callback)
                        }else{
                            AppLogger.log(AppSession.getInstance().core, TAG,  " applyCertificate retcode ="+retcode+",equals 0 suc else failed")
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
                            // Both "200" and "10000" are accepted as success codes. Any other code
                            // is passed to onFailed along with sysId.
                            if (!reponse.code.equals("200")&&!reponse.code.equals("10000") ) {
                                Log.d(TAG, "onVelsavioResPonse: applyCertificate failed ")
                                callback?.onFailed(reponse.code, reponse.message, reponse.sysId)
                                AppLogger.log(AppSession.getInstance().core, TAG,"applyCertificate: "+" failed code=" + reponse.code + "==  message=" + reponse.message+",requestUrl="+requestUrl)
                            } else {
                                handleCertificateOkRes(account,reponse, isSyncAccount, callback)
                            }
                        } catch (e: Exception) {
                            AppLogger.log(AppSession.getInstance().core, TAG, " applyCertificate "+" catch exception: cause=" + e.cause + "==  message=" + e.message+",requestUrl="+requestUrl)
                        }
                    }
                }
            }
        })
        curlApi551.CurlHttpsReq(requestUrl, ca_Request_Apply_Param_Json, pd,logPath)
    }

    /**
     * <p>函数名称：checkUserTicket</p><br/>
     * <p>功能描述：校验用户令牌是否有效</p><br/>
     */
    @SuppressLint("CheckResult")
    fun checkUserTicket(account: Account, callback: RequestServiceCallback?): Unit {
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
        // The request has no body; the ticket travels in the userTicket header.
        var velsavioDataBody=""
        // Each certificate and the p12 password go through encrptCertificate before being placed
        // in CertificateBean. fileEncrpyFlagMethod1 is sent with them.
        var rootCetAes = encrptCertificate(ServiceConfig.rootCa)
        var secondaryCaAes =encrptCertificate( ServiceConfig.secondaryCa)
        var p12CetAes= encrptCertificate(account.p12Cert)
        var p12PwdAes = encrptCertificate(account.p12Pwd)

        val fileEncrpyFlagMethod1= "1"
        val fileEncrpyFlagUtf8="0"
        var reqTimeOut=500L
        var certificateBean=CertificateBean(rootCetAes,secondaryCaAes,p12CetAes,p12PwdAes)
        val velsaVioReqParamBean = VelsaVioReqParamBean(requestURl, "1",headerMap, velsavioDataBody, "1",fileEncrpyFlagUtf8,reqTimeOut, pd,certificateBean,fileEncrpyFlagMethod1)
        val ca_Request_Entratin_Config_Param_Json = Gson().toJson(velsaVioReqParamBean)
        var curlApi= CurlApi()

        try {
            curlApi.setOnVelsavioResponseListener(object : OnVelsavioResPonseListener {
                override fun onVelsavioResPonse(responseStr: String?, curlCode: Int) {
                    Log.d(TAG, "onVelsavioResPonse: ====checkUserTicket value ,responseStr=$responseStr,thread.name=${Thread.currentThread().name}")
                    // The outcome is judged by TcpResponseHelper, and CheckTicketCallback carries
                    // what it needs to report back to callback.
                    val callbakPack=CheckTicketCallback(callback,account,this@CaAccountController,responseStr,requestURl)
                    TcpResponseHelper.handleRestApiResponse(responseStr,callbakPack)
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

    private fun handleCertificateOkRes(
        account: Account,
        reponse: UserCertificateReponse,
        isSyncAccount: Boolean,
        back: RequestServiceCallback.HeartBeatOffCallBack<Account>
    ) {

        var keyZipHmac = reponse.certInfo.keyZipHmac  //hmac值: 用于程序包完整性验证。 不允许为空
        var keyzip = reponse.certInfo.keyZipPwd //用于解压 keyZip.zip 包的解压密码,区分不同用户的不同p12证书
        var keyZip = reponse.certInfo.keyZip
        // authInfo must be non-null; the decrypted account is passed to svrGetPwd as a string.
        val userAccount = AuthInfoManager.instance.decrypt(account.authInfo!!)
        // back is handed to svrGetPwd. When the password comes back empty, this method returns
        // without updating, saving or calling back.
        val passWordStr = svrGetPwd(keyzip, userAccount.toString(), keyZip, keyZipHmac, back)
        if (TextUtils.isEmpty(passWordStr)) {
            return
        }
        //更新account
        var localPower = SystemClock.elapsedRealtime()
        var formatLocalPower = SystemClock.currentThreadTimeMillis()
        account.apply {
            p12Pwd = passWordStr
            authorizationToken = reponse.token
            certSnNumber = reponse.certInfo.certSn
            certNumber = reponse.certInfo.certSubject
            certIssuerNumber = reponse.certInfo.certIssue
            certStartTime = reponse.certInfo.certExpireStart
            certEndTime = reponse.certInfo.certExpireEnd
            certificatePubkey = reponse.certInfo.pubkey
            p12Cert = reponse.certInfo.p12
            serverClockBase = reponse.certInfo.serverTime.toLong()
            receiveClockBase = localPower
            formaServerClockBase = reponse.certInfo.serverTime.toLong()
            formaReceiveClockBase = formatLocalPower
        }
        // The account is stored before the server time is announced and before onSuccess, so the
        // callback sees the persisted state.
        AccountRepository.getStore().getBox(Account::class.java).put(account)
        AuthInfoManager.instance.notifyServerTime(account.serverClockBase)
        back.onSuccess(account)
    }

    /**
     * Removes every stored Account, not only the current one.
     */
    fun clearAccount() {
        AccountRepository.getStore().getBox(Account::class.java).removeAll()
    }

}
