package com.valvimex.velnoria.main.controller

import app.format.AppLogger
import app.velsavio.VelsaVioReqParamBean
import app.session.AppSession
import android.annotation.SuppressLint
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.valvimex.velnoria.api.http.beans.request.AccessStateRequest
import com.valvimex.velnoria.api.http.beans.request.AgentInfo
import com.valvimex.velnoria.api.http.beans.request.PolicySetInfo
import com.valvimex.velnoria.api.http.beans.request.ReportInfoBean
import com.valvimex.velnoria.api.http.beans.request.UpdateInfo
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.config.TcpResponseHelper
import com.valvimex.velnoria.main.helper.UserAgentHelper
import com.valvimex.velnoria.netservice.http.curl.CurlApi
import com.dalletec.velnoria.storage.database.entity.Account
import com.google.gson.Gson
import com.fenvobex.utils.spa
import repository.AccountRepository
import java.util.ArrayList
import java.util.LinkedHashMap

class CaAccountController private constructor() {
    private val TAG = this::class.java.simpleName
    private val logPath=""
    private var contentType=""

    /**
     * 上报当前netType、 代理开关是否成功的状态、sdp开启状态
     */
    @SuppressLint("CheckResult")
    fun uploadNetAndSdpStateApi(requestUrl: String,netType: String?,otpTokenActive:String?,updateInfoCallback:RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>) {
        val policySetInfo = PolicySetInfo(ServiceConfig.policyId,ServiceConfig.policyHash)
        val listAgentService : ArrayList<String> = ArrayList<String>()
        // Empty states are skipped, so the service list may hold zero, one or two entries,
        // sdpState before accessState.
        if (!TextUtils.isEmpty(ServiceConfig.sdpState)) {
            listAgentService.add(ServiceConfig.sdpState)
        }
        if (!TextUtils.isEmpty(ServiceConfig.accessState)) {
            listAgentService.add(ServiceConfig.accessState)
        }
        val listAgentInfo : ArrayList<ReportInfoBean> = ArrayList<ReportInfoBean>()
        // Entries are reported in a fixed order, netType then otpTokenActive; either value may be
        // null.
        val netType = ReportInfoBean("netType",netType)
        val accessState = ReportInfoBean("otpTokenActive",otpTokenActive)
        listAgentInfo.add(netType)
        listAgentInfo.add(accessState)
        val agentInfo = AgentInfo(listAgentService,listAgentInfo)
        var path:String = ""
        // A null or empty agentId becomes "", so the serialized request never carries null here.
        val agentId=if(ServiceConfig.agentId.isNullOrEmpty()){""}else ServiceConfig.agentId
        val accessStateRequest = AccessStateRequest(agentId,policySetInfo,agentInfo)
        // requestUrl should have no trailing slash, otherwise the path gets a double slash.
        val uploadUrl = StringBuffer().apply {
            append(requestUrl)
            append("/relay/agent/info/report")
        }.toString()
        // With the switch at 1, the knock runs and 100 ms pass before exportedData is read into
        // path; otherwise path stays empty and the request goes out without SPA data.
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
        // The listener is set before the request starts so the result reaches updateInfoCallback.
        curlApi.setOnVelsavioResponseListener(UploadNetAndSdpStateListener(uploadUrl,updateInfoCallback))
        curlApi?.CurlHttpsReq(uploadUrl,jsonStrReq,path,logPath)
    }
    /**
     * 获取指定的信息
     */
    fun getAccount(userName: String): Account? {
        // The result is nullable, so callers must handle a missing account.
        return AccountRepository.instance.findAccount(userName)
    }

    fun getSdkAllAccount(): List<Account> {
        return AccountRepository.instance.findAll()
    }


    /**
     * 获取静态单例
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var mInstance: CaAccountController? = null
        /**
         * Returns the shared instance, creating it on the first call under the class lock.
         */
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
        /**
         * Only a fixed text is logged; the throwable's details are dropped.
         */
        private fun onHeartBeatOffError(context: CaAccountController, it: Throwable) {
            AppLogger.logger.error(
                AppSession.getInstance().core, context.TAG, "getHeartBeatOffReq: ==========心跳异常====")
        }

        private fun onHeartBeatError(
            heartBeatOffCallBack: RequestServiceCallback.GetHeartBeatCallBack<DataResponse<Any?>>,
            it: Throwable
        ) {
            // The cause's message is passed first and the throwable's own message second; either
            // may be null.
            heartBeatOffCallBack?.onFailed(it?.cause?.message, it?.message)
        }
        private fun onUpdateInfo(updateInfoCallback: RequestServiceCallback.HeartBeatOffCallBack<UpdateInfo>, it: UpdateInfo) {
            updateInfoCallback.onSuccess(it)

        }
        private fun onReportLogError(context: CaAccountController, it: Throwable) {
            AppLogger.logger.error(
                AppSession.getInstance().core, context!!.TAG, "reportLog: ===========上报日志失败捕获异常信息为=" + it!!.message + "==  cause=" + it!!.cause)
        }
        private fun onSendFeedbackError(context: CaAccountController, it: Throwable) {
            AppLogger.logger.error(
                AppSession.getInstance().core, context!!.TAG, "reportLog: ===========上报日志失败捕获异常信息为=" + it!!.message + "==  cause=" + it!!.cause)
        }


        private fun onUploadStateError(context: CaAccountController, it: Throwable) {
            AppLogger.logger.error(
                AppSession.getInstance().core, context!!.TAG, "uploadNetAndSdpStateApi: ===========上报准入开启状态和SDP的开启状态=" + it!!.message + "==  cause=" + it!!.cause)
        }
    }
}
