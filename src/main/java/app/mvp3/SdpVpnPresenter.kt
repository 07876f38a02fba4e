/*
 * Chains account requests for the view: verifyUserTicket checks the stored ticket, and only then
 * is the access Wi-Fi password refreshed. If the check fails for any reason other than a network
 * error, one fresh ticket is requested, and the password refresh continues with the account that
 * request returns. A network error, a failed new-ticket request or a failed refresh each end in
 * view.onError. bindAccount is separate and is gated by the global ServiceConfig.bindState flag.
 * Every call does nothing if CaAccountController.instance is null.
 */
package app.mvp3

import android.content.Context
import android.util.Log
import app.format.AppLogger
import app.mvp.BasePresenter
import app.session.AppSession
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.RefrehPwdResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import com.dalletec.velnoria.storage.database.entity.Account

class SdpVpnPresenter(view: SdpVpnView, model: SdpVpnModel,mContext: Context) :
    BasePresenter<SdpVpnView, SdpVpnModel>(view, model) {
    var context: Context = mContext
    private val tag = "SdpVpnPresenter"

    /**
     * On success, continues with the account the controller returns rather than mAccount. On
     * failure, passes the Int code as a string and an empty detail to view.onError. No further
     * retry follows.
     */
    private fun requestUserTicket(mAccount:Account){
        CaAccountController.instance?.getUserTicket(mAccount,object : RequestServiceCallback {
            override fun onSuccess(account: Account) {
                Log.d(tag, "onSuccess: =====请求小token成功，开始加载工作台==setLoadWorkbenchSuccess()===")
                refreshWifiPassword(account)
            }
            override fun onFailed(code: Int, message: String?) {
                Log.d(tag, "onFailed: =====请求小token失败，加载工作台失败的回调=====")
                AppLogger.logger.log(AppSession.instance.core, tag, "onFailed: =====请求小token失败，加载工作台失败的回调===code=$code message=$message")
                view?.onError(code.toString(),message,"")
            }
        },true)
    }


    /**
     * Entry point of the ticket-then-password chain. The outcome reaches the view either as
     * onPwdRefreshed or as onError.
     */
    fun verifyUserTicket(mAccount: Account){
        CaAccountController.instance?.checkUserTicket(mAccount,object : RequestServiceCallback {
            override fun onSuccess(account: Account) {
                Log.d(tag, "onSuccess: =====加载工作台时checkUserTicket请求成功，小token 没过期=成功后开始获取jwtToken=====")
                // Passes the original mAccount on, not the account handed to this callback.
                refreshWifiPassword(mAccount)
            }
            override fun onFailed(code: Int, message: String?) {

                // Every code except ERROR_NET_ERROR is treated as an expired ticket and triggers
                // exactly one new ticket request. A network error is reported straight to the view
                // without a retry.
                if (code != RequestServiceCallback.ERROR_NET_ERROR){
                    AppLogger.logger.log(AppSession.instance.core, tag, "onFailed: =====加载工作台时checkUserTicket请求失败，小token 过期，重新getUserTicket()===code=$code   msg=$message")
                    requestUserTicket(mAccount)
                }else{
                    AppLogger.logger.log(AppSession.instance.core, tag, "onFailed: =====加载工作台时checkUserTicket请求失败，别的原因导致，回调加载工作台失败的回调=code=$code  message=$message")
                    view?.onError(code.toString(),message,"")
                }


            }
        })
    }

    /**
     * 刷新无感密码
     */
    fun refreshWifiPassword(mAccount: Account){
        // Sends the account's userTicket and userName to ServiceConfig.raService. All three error
        // strings are forwarded unchanged to view.onError.
        CaAccountController.instance?.refreshAccessWifiPwd(ServiceConfig.raService, mAccount.userTicket, mAccount.userName,object : RequestServiceCallback.HeartBeatOffCallBack<RefrehPwdResponse?>{

            override fun onSuccess(data: RefrehPwdResponse?) {
                Log.d(tag, "onSuccess: ============殺鬼===")
                view?.onPwdRefreshed(data!!)
                AppLogger.logger.log(AppSession.instance.core, tag, "========刷新密码成功=")

            }
            override fun onFailed(s: String?, s1: String?, s2: String?) {
                AppLogger.logger.log(AppSession.instance.core, tag, "========刷新密码失败！！！===code=${s}  msg= $s1")
                view?.onError(s,s1,s2)
            }
        })
    }

    /**
     * A process-wide flag guards this call. For example, bindAccount(acc, true) succeeds and sets
     * ServiceConfig.bindState, so later calls return early. bindAccount(acc, false) succeeds but
     * leaves the flag unset, so the next call sends the request again.
     */
    fun bindAccount(mAccount: Account, bindState: Boolean) {

        //判断是否已经绑定过了
        if (ServiceConfig.bindState){
            Log.d(tag, "accessBindReq: you have bind again  == ")
            return
        }
        CaAccountController.instance?.accessNetworkReq(ServiceConfig.raService, mAccount, "",object : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>{

            override fun onFailed(s: String?, s1: String?, s2: String?) {
                AppLogger.logger.log(AppSession.instance.core, tag, "========准入绑定失败！！！====")

                // After a failure the flag is false, so the next call is not skipped by the guard
                // above.
                ServiceConfig.bindState = false

                view?.onBindFailed(s, s1, s2,bindState)
            }
            override fun onSuccess(data: DataResponse<Any>) {
                if (bindState)
                // Without braces, the if applies only to this assignment. onBindResult and the log
                // below run on every success and echo the caller's bindState.
                ServiceConfig.bindState = true
                view?.onBindResult(bindState)
                AppLogger.logger.log(AppSession.instance.core, tag, "========准入绑定成功了====")



            }
        })


    }

}
