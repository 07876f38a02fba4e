/*
 * Adapts the DataResponse<Any> callback of a ticket check to an outer RequestServiceCallback. Both
 * a failed request and a parsed reply whose isSuccess is false become ERROR_USETICKET_OVERDUE with
 * the reply's message. On success the stored account is handed back instead of the response.
 * responseStr and requestURl are kept only to enrich the AppLogger lines, which are tagged with
 * the controller's TAG.
 */
package com.valvimex.velnoria.main.controller

import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.dalletec.velnoria.storage.database.entity.Account
import app.format.AppLogger
import app.session.AppSession

    class CheckUserTicketCallback(
        private val callback: RequestServiceCallback?,
        private val account: Account,
        private val controller: CaAccountController,
        private val responseStr: String?,
        private val requestURl: String,
    ) : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>> {
        /**
         * The incoming code and sysId are dropped; only the message reaches the outer callback.
         */
        override fun onFailed(code: String?, message: String?, sysId: String?) {
            AppLogger.log(AppSession.getInstance().core,controller.TAG,"checkUserTicket: ======接口请求失败，msg=" + message + "   code=" + code + ",responseStr=" + responseStr + ",url=" + requestURl)
            this.callback?.onFailed(RequestServiceCallback.ERROR_USETICKET_OVERDUE, message)

        }

        override fun onSuccess(it: DataResponse<Any>) {
            if(it.isSuccess){
                this.callback?.onSuccess(account)
            }else{
                AppLogger.log(AppSession.getInstance().core,controller.TAG,"checkUserTicket: ======接口请求失败，msg=" + it.message + "   code=" + it.code + ",responseStr=" + responseStr + ",url=" + requestURl)
                this.callback?.onFailed(RequestServiceCallback.ERROR_USETICKET_OVERDUE, it.message)

            }
        }
    }
