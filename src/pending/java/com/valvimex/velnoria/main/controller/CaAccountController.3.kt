/*
 * Sends the client's device, whitelist, log and status requests to configured servers and reports
 * each reply through a callback. Device binding and the whitelist query build a JSON request bean
 * themselves. When ServiceConfig.spaswitchState is 1 they first knock on the target URL, wait 100
 * ms and read the spa instance's exportedData, then hand the bean to a CurlApi whose listener
 * receives the raw reply. The other requests go through the service from ServiceManager inside
 * RxUtil.httpIO, which takes a request block, a success handler and an error handler. The
 * curl-based requests share the contentType and logPath fields.
 */
package com.valvimex.velnoria.main.controller

import android.annotation.SuppressLint
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import app.format.AppLogger
import app.velsavio.VelsaVioReqParamBean
import app.session.AppSession
import app.util.ErrorCodes
import app.util.UuidUtils
import com.valvimex.velnoria.api.http.beans.request.AccessNetWorkRequest
import com.valvimex.velnoria.api.http.beans.response.AgentIdResponse
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.RefrehPwdResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.config.TcpResponseHelper
import com.valvimex.velnoria.main.helper.UserAgentHelper
import com.valvimex.velnoria.netservice.http.curl.CurlApi
import com.valvimex.velnoria.netservice.http.curl.OnVelsavioResponseListener
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson
import com.fenvobex.utils.spa
import java.io.File

class CaAccountController {
    val TAG = "CaAccountController";
    /**
     * Sent as the Content-Type header by both curl-based requests, accessNetworkReq and
     * queryAppointWhiteList.
     */
    private var contentType = "application/json;charset=UTF-8";
    /**
     * Passed as the last argument of every CurlHttpsReq call here. If root is null, the safe call
     * yields null, and string concatenation then produces a path beginning with "null".
     */
    private val logPath =
        AppConfig.instance().root?.path + File.separator + "SDPSDK" + File.separator + "CookieInfo"

    //申请网络准入（设备绑定）
    @SuppressLint("CheckResult")
    fun accessNetworkReq(
        requestUrl: String,
        account: Account,
        s: String?,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>
    ) {
        // The same device identifier fills both the second and third fields of the bind request.
        val phonUnique = UuidUtils.getPhoneUnique(UuidUtils.getAppContext())
        // A null, empty or blank user name becomes "". For example, "   " fails isNullOrBlank and
        // yields "", while "user1" is kept.
        val userName = if (!account.userName.isNullOrEmpty()) {
            if (!account.userName.isNullOrBlank()) account.userName else ""
        } else {
            ""
        }
        // A null or empty extra argument is sent as "".
        val extra = if (TextUtils.isEmpty(s)) "" else s
        val request = AccessNetWorkRequest(userName, phonUnique, phonUnique, extra, "1")
        val url = ServiceConfig.formatConfigUrl(requestUrl)
        val accessUrl = StringBuffer().append(url).append("/CasCenterApi/v3.0/deviceBind").toString()
        var extendData = ""
        // The knock and the 100 ms pause come before exportedData is read, so the value reflects
        // the knock on this URL. With the switch off, extendData stays "".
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
        // The listener must be set before CurlHttpsReq runs, because the reply is delivered only
        // through it.
        curlApi.onVelsavioResponseListener = object : OnVelsavioResponseListener {
            override fun onResponse(response: String?) {
                Log.d("accessNetworkReq", "url=$accessUrl response=$response")
                // Gson returns null for a null reply string. In that case result is null, and
                // onFailed receives null code, message and sysId.
                @Suppress("UNCHECKED_CAST")
                val result = Gson().fromJson(response, DataResponse::class.java) as DataResponse<Any>?
                if (result != null && result.isSuccess) {
                    callback.onSuccess(result)
                } else {
                    callback.onFailed(result?.code, result?.message, result?.sysId)
                }
            }
        }
        // Unlike queryAppointWhiteList, this call also passes extendData directly as the third
        // argument, besides carrying it inside the bean.
        curlApi.CurlHttpsReq(accessUrl, param, extendData, logPath)
    }

    //查询指定白名单
    @SuppressLint("CheckResult")
    fun queryAppointWhiteList(
        urls: List<String>,
        data: Any,
        callback: RequestServiceCallback.QueryAppointWhiteListCallback
    ) {
        // Declared outside the loop and cleared at the start of each key, so a passcode applies
        // only to the key whose account has one.
        var dis_con_pwd = "";
        val accountInfo = AppSession.getInstance().accountInfo;
        // Each URL key gets its own request and its own listener, so the callback can be invoked
        // once per key, not once overall.
        for (key in urls) {
            // Any exception for one key is swallowed and the loop moves on. For example, a key
            // absent from PAR_SERVER_INFO gives a null caId, the !! throws, and only that key is
            // skipped.
            try {
                var authUrl = "";
                dis_con_pwd = "";
                val caInfo = ServiceConfig.PAR_SERVER_INFO[key];
                val selectedCaId = caInfo?.caId;
                val currAccountInfo = accountInfo?.getAccount(selectedCaId!!);
                if (currAccountInfo?.passcode != null && currAccountInfo.passcode!!.isNotEmpty()) {
                    dis_con_pwd = currAccountInfo.passcode!!;
                }
                val propos = SpaUtils.getPropos(currAccountInfo!!);
                val url = ServiceConfig.formatConfigUrl(key);
                val constuserServer = url
                val stringBuffer = StringBuffer().append(url).append("/")
                val append: StringBuffer
                // Without a passcode, the path is base + "/CasGatewayApi/config/v3.0/" + base +
                // compact CA id. With one, it is base + "/CasGatewayApi/config/v3.0/" + encoded
                // passcode + base + "/" + compact CA id. In both cases the formatted base URL
                // appears twice.
                if (dis_con_pwd.isNullOrEmpty()) {
                    append = stringBuffer.append("CasGatewayApi/config/v3.0/")
                        .append(constuserServer)
                } else {
                    append = stringBuffer.append("CasGatewayApi/config/v3.0/")
                        .append(DisableConnectHelper.enCodeDisConnectPwd(dis_con_pwd))
                        .append(constuserServer).append("/")
                }
                authUrl = append.append(CertManager.zipedCompactCaId(selectedCaId)).toString()
                var extendData = "";
                AppLogger.d(TAG, "queryAppointWhiteList: ====打开spa开关的情况：："+ServiceConfig.spaswitchState);
                // This uses the same knock-wait-read sequence as accessNetworkReq, but against
                // authUrl, and the result travels only inside the bean.
                if (ServiceConfig.spaswitchState == 1) {
                    TcpResponseHelper.spaKnockByUrl(authUrl);
                    SystemClock.sleep(100);
                    val exportedData = spa.getSpaInstance().exportedData;
                    extendData = exportedData;
                }
                val kitApi = KitApi();
                // A key is created from the account's propos and the CA id before the request is
                // sent.
                kitApi.CreatePublicKey(propos,selectedCaId!!);

                // Every backslash character and every literal "%5C" sequence is removed from the
                // serialized body. For example, a value x%5Cy is sent as xy.
                val postJson =
                    Gson().toJson(data).toString().replace("\\", "").replace("%5C", "")
                val headerMap: MutableMap<String, String> =
                    java.util.LinkedHashMap<String, String>()
                headerMap["User-Agent"] = UserAgentHelper.getUserAgent()
                headerMap["Content-Type"] = contentType
                val reqBean = VelsaVioReqParamBean(
                    authUrl,
                    "1",
                    headerMap,
                    postJson,
                    "1",
                    "1",
                    3000,
                    extendData
                )
                val param = Gson().toJson(reqBean).toString()
                val curlApi = CurlApi()
                // The reply is handled by QueryAppointWhiteListScanListener, which is given this
                // key's authUrl and the shared callback.
                curlApi.onVelsavioResponseListener =
                    QueryAppointWhiteListScanListener(authUrl, callback)
                curlApi.CurlHttpsReq(
                    authUrl,
                    param,
                    "",
                    logPath
                )
            } catch (e: Exception) {
            }
        }
    }

    //设备注册
    @SuppressLint("CheckResult")
    fun registerDevice(requestUrl: String, requestBean: Any, callback: RequestServiceCallback.DeviceRegiterCallback) {
        // The request block runs first; its DataResponse goes to the second lambda, and any thrown
        // error goes to the third.
        RxUtil.httpIO({
            val caConfigService: CaAccountApi = ServiceManager.getCaAccountService();
            caConfigService.registerDevice(requestUrl, requestBean, dis_con_pwd);
        }, { result: DataResponse<Any>? ->
            result?.let {
                if (it.isSuccess) {
                    val data = it.data
                    // Only a non-empty String payload is stored as the session app key. Other
                    // payload types still reach onSuccess, but nothing is stored.
                    if ((data is String) && !TextUtils.isEmpty(data.toString())) {
                        //四段式转换为APPKEY
                        AppSession.getInstance().setAppKey(data.toString());
                    }
                    callback.onSuccess(it);
                } else {
                    // A non-success reply reports the server's code with the fixed message
                    // "netError" through onError, not onFailed.
                    callback.onError(it.code, "netError");
                }
            }
        }) { exception: Throwable? ->
            if (exception != null) {
                // A transport failure always maps to code 1104 and its message.
                callback.onFailed(ErrorCodes.getCode1104(), ErrorCodes.getCode1104Msg())
            }
        }
    }

    //刷新接入Wifi密码
    @SuppressLint("CheckResult")
    fun refreshAccessWifiPwd(
        refreAccessKeyUrl: String,
        refreshPwdRequest: RefreshLastPassWordRequest,
        callback: RequestServiceCallback.HeartBeatOffCallBack<RefrehPwdResponse>
    ) {
        RxUtil.httpIO({
            val caAccountApi = ServiceManager.getCaAccountService()
            caAccountApi.refreshAccessWifiPwd(refreAccessKeyUrl, refreshPwdRequest, dis_con_pwd)
        }, { response: RefrehPwdResponse ->
            AppLogger.log(AppSession.getInstance().core, TAG, "refreshAccessWifiPwd: ====获取刷新准入密码的数据===:$response");
            // Success is decided by prefix, so codes such as "10000" or "100001" both go to
            // onSuccess.
            if (response.code.startsWith("10000")) {
                callback.onSuccess(response);
            } else {
                AppLogger.log(AppSession.getInstance().core, TAG, "refreshAccessWifiPwd: ======刷新准入密码的失败的code= "+response.code+"   msg="+response.retmsg+"    sysId="+response.sysId);
                callback.onFailed(response.code, response.retmsg, response.sysId)
            }
        }) { e: Throwable? ->
            e?.message?.let {
                AppLogger.log(AppSession.getInstance().core, TAG, "refreshAccessWifiPwd: ======刷新准入密码失败message，message= $it");
            }
            e?.cause?.let {
                AppLogger.log(AppSession.getInstance().core, TAG, "refreshAccessWifiPwd: ======刷新准入密码失败的cause，cause= $it");
            }
            // Any request error is reported as code 1029b with an empty sysId, after the message
            // and cause are logged when present.
            callback.onFailed(
                ErrorCodes.getCode1029b(),
                ErrorCodes.getCode1029bMsg(), ""
            )
        }
    }

    //注册AgentId接口
    fun registerAgentIDs(ca: ClientAuth, requestUrl: String?, agentRequestBean: Agent,
        callback: RequestServiceCallback.RegisterAgentCallBack) {
        // This set is what onFailed receives on every failure path in this method. It starts
        // empty.
        var haveUsedUrlList: Set<String> = setOf()
        // A null URL is replaced with "" before the request is issued.
        val requestUrl: String = requestUrl ?: ""
        RxUtil.httpIO({
            val caAccountApi = ServiceManager.getCaAccountService()
            caAccountApi.registerAgentIDs(requestUrl, agentRequestBean)
        }, { response: DataResponse<AgentIdResponse> ->
            try {
                // A non-success response is logged and reported through onFailed.
                if (response.isSuccess) {
                    callback.onRegisterSuccess(response.data)
                } else {
                    AppLogger.log(AppSession.getInstance().core, TAG, "registerAgentIDs: ======注册AgentId的接口失败，code= "+response.code+"  msg="+response.message);
                    callback.onFailed(haveUsedUrlList, response.message)
                }
            } catch (e: Exception) {
                AppLogger.log(AppSession.getInstance().core, TAG, "registerAgentIDs: ======注册AgentId的接口捕获异常，cause= "+e.cause+"  msg="+e.message+",");
                haveUsedUrlList.minus(requestUrl)
                callback.onFailed(haveUsedUrlList, e.message)
            }
        }) { e: Throwable? ->
            haveUsedUrlList.minus(requestUrl)
            e?.message?.let {
                Log.d(TAG, "registerAgentIDs: ======注册AgentId的接口失败，message= $it");
            }
            e?.cause?.let {
                AppLogger.log(AppSession.getInstance().core, TAG, "registerAgentIDs: ======注册AgentId的接口失败，cause= $it");
            }
            // The error lambda dereferences e with !!, so it expects a non-null Throwable.
            callback.onFailed(haveUsedUrlList, e!!.message)
        }
    }

    //上报日志
    @SuppressLint("CheckResult")
    fun reportLog(url: String?, requestBean: Any, callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>) {
        RxUtil.httpIO({
            val caConfigService = ServiceManager.getCaAccountService();
            caConfigService.reportLog(url, requestBean, dis_con_pwd);
        }, { response: DataResponse<Any> ->
            if (response.isSuccess) {
                callback.onSuccess(response)
            } else {
                AppLogger.log(AppSession.getInstance().core, TAG, "reportLog: ===========上报日志失败 code="+response.code+"==  message="+response.message);
                callback.onFailed(
                    response.code,
                    response.message, response.sysId
                )
            }
        }) { e: Throwable? ->
            AppLogger.log(AppSession.getInstance().core, TAG, "reportLog: ======上报日志失败：;=error= "+e!!.message);
            // Request errors are reported as code 1026 with an empty sysId.
            callback.onFailed(ErrorCodes.getCode1026(), ErrorCodes.getCode1026Msg(), "")
        }
    }

    //上报AgentPort
    @SuppressLint("CheckResult")
    fun reportAgentPort(
        urls: List<String>,
        requestBean: Any,
        callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>
    ) {
    }

    //绑定设备/线程定时发送
    @SuppressLint("CheckResult")
    fun reqBindDeviceReq(accessReq: AccessNetWorkRequest, callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>) {
        RxUtil.httpIO({
            val caAccountApi = ServiceManager.getCaAccountService()
            caAccountApi.reqBindDeviceReq(accessReq)
        }, { response: DataResponse<Any> ->
            AppLogger.log(AppSession.getInstance().core, TAG, "reqBindDeviceReq: ====申请解绑数据为===:" + response?.data);
            // The payload is logged a second time only when it is non-null.
            response.data?.let {
                AppLogger.log(AppSession.getInstance().core, TAG, "reqBindDeviceReq: ====申请解绑数据成功，data= $it");
            }
            if (response.isSuccess) {
                callback.onSuccess(response)
            } else {
                AppLogger.log(AppSession.getInstance().core, TAG, "reqBindDeviceReq: ======申请解绑失败的code= "+response.code+"   msg="+response.message+"    sysId="+response.sysId);
                callback.onFailed(
                    response.code,
                    response.message, response.sysId
                )
            }
        }) { e: Throwable? ->
            e?.message?.let {
                AppLogger.log(AppSession.getInstance().core, TAG, "reqBindDeviceReq: ======申请解绑失败message，message= $it");
            }
            e?.cause?.let {
                AppLogger.log(AppSession.getInstance().core, TAG, "reqBindDeviceReq: ======申请解绑失败的cause，cause= $it");
            }
            // Request errors map to code 1029a, paired with the message from
            // getClientLogOffExceptionMsg2.
            callback.onFailed(ErrorCodes.getCode1029a(), ErrorCodes.getClientLogOffExceptionMsg2(), "")
        }
    }

    //发送反馈
    fun sendFeedback(urls: List<String>?, requestBean: Any, callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>
    ) {
        // Follows the same pattern as reportLog, including code 1026 on error. The difference is
        // that the whole list of URLs is passed to the service in one call.
        RxUtil.httpIO({
            val caAccountApi = ServiceManager.getCaAccountService()
            caAccountApi.sendFeedback(urls, requestBean)
        }, { response: DataResponse<Any> ->
            if (response.isSuccess) {
                callback.onSuccess(response)
            } else {
                AppLogger.log(AppSession.getInstance().core, TAG, "reportLog: ===========上报日志失败 code="+response.code+"==  message="+response.message);
                callback.onFailed(response.code, response.message, response.sysId)
            }
        }) { e: Throwable? ->
            callback.onFailed(ErrorCodes.getCode1026(), ErrorCodes.getCode1026Msg(), "")
        }
    }

    //上报准入开启状态和SDP状态
    fun uploadNetAndSdpStateApi(requestUrl: String?, requestBean: Any,
                                callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>
    ) {
        RxUtil.httpIO({
            val caAccountApi = ServiceManager.getCaAccountService()
            caAccountApi.uploadNetAndSdpStateApi(requestUrl, requestBean, dis_con_pwd)
        },
            { response: DataResponse<Any> ->
                if (response.isSuccess) {
                    callback.onSuccess(response);
                } else {
                    AppLogger.log(AppSession.getInstance().core, TAG, "uploadNetAndSdpStateApi: ===========上报准入开启状态和SDP的失败，code="+response.code+"==  message="+response.message);
                    callback.onFailed(response.code, response.message, response.sysId);
                }
            },{ e: Throwable? ->
                AppLogger.log(AppSession.getInstance().core, TAG, "uploadNetAndSdpStateApi: ===========上报准入开启状态和SDP的返回错误，e"+e);
                // Unlike the other methods, the failure code is derived from the Throwable itself
                // by getErrorCode, and that result is passed to the single-argument onFailed.
                callback.onFailed(getErrorCode(e!!));
        })
    }
}
