/*
 * Completes a user ticket request for one account. A delivered reply is checked again with
 * isSuccess, so onSuccess can still end in failure. A successful reply stores the ticket on the
 * account, saves the account when isSyncAccount is set, and passes it on. A failed reply is
 * logged, then either reported as ERROR_NET_ERROR or handed to the controller for handling by
 * code.
 */
package com.valvimex.velnoria.main.controller

import android.text.TextUtils
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.UserTicketResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.dalletec.velnoria.storage.database.entity.Account
import app.format.AppLogger
import repository.AccountRepository
import app.session.AppSession

class UserTicketCallback(
    private val account: Account,
    private val isSyncAccount: Boolean,
    private val callback: RequestServiceCallback?,
    private val controller: CaAccountController,
    private val responseStr: String?,
    private val requestUrl: String?
) :
    RequestServiceCallback.HeartBeatOffCallBack<DataResponse<UserTicketResponse>> {
    override fun onSuccess(dataResponse: DataResponse<UserTicketResponse>) {
        if (dataResponse.isSuccess) {
            account.userTicket = dataResponse.data.userTicket
            if (isSyncAccount) {
                AccountRepository.saveAccount(account)
            }
            callback?.onSuccess(account)
        } else {
            AppLogger.log(
                AppSession.getInstance().getContext(),
                controller.TAG,
                "getUserTicket: ======接口请求失败，msg=" + dataResponse.message + "   code=" + dataResponse.code + ",responseStr=" + responseStr + ",requestUrl=" + requestUrl
            )
            // TextUtils.isEmpty is true for both null and "", so a reply with no code reports
            // ERROR_NET_ERROR. Any present code, such as "401", goes to checkUseTicketHandleCode
            // along with the account and the sync flag.
            if (TextUtils.isEmpty(dataResponse.code)) {
                if (callback != null) {
                    callback.onFailed(RequestServiceCallback.ERROR_NET_ERROR)
                }
                return
            } else {
                controller.checkUseTicketHandleCode(account, callback, dataResponse, isSyncAccount)
            }
        }
    }

    override fun onFailed(
        code: String?,
        message: String?,
        sysId: String?
    ) {
        AppLogger.log(
            AppSession.getInstance().getContext(),
            controller.TAG,
            "getUserTicket: ======接口请求失败，msg=$message   code=$code,requestUrl=$requestUrl"
        )
        // Every failure reported here collapses to ERROR_NET_ERROR. The received code and message
        // appear only in the log, and sysId is dropped.
        callback?.onFailed(RequestServiceCallback.ERROR_NET_ERROR)
    }
}
