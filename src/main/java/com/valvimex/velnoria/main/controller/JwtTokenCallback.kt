/*
 * Completes a JWT request for one account. On success it stores the returned token on that
 * account, persists it when isSyncAccount is set, and hands the account on. On failure it forwards
 * the error unchanged and logs it with the node url.
 */
package com.valvimex.velnoria.main.controller

import android.util.Log
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.JwtTokenResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.dalletec.velnoria.storage.database.entity.Account
import app.format.AppLogger
import repository.AccountRepository
import app.session.AppSession

class JwtTokenCallback(
    private val account: Account,
    private val isSyncAccount: Boolean,
    private val callback: RequestServiceCallback.HeartBeatOffCallBack<Account>?,
    private val controller: CaAccountController,
    private val jwtNodeUrl: String?
) :
    RequestServiceCallback.HeartBeatOffCallBack<DataResponse<JwtTokenResponse>> {
    override fun onSuccess(dataResponse: DataResponse<JwtTokenResponse>) {
        // The token is written onto the caller's own Account object, so the account is updated in
        // memory even when isSyncAccount is false and nothing is saved.
        account.jwtToken = dataResponse.data.jwtToken
        if (isSyncAccount) {
            AccountRepository.saveAccount(account)
        }
        callback?.onSuccess(account)
    }

    override fun onFailed(
        code: String?,
        message: String?,
        sysId: String?
    ) {
        Log.d(controller.TAG, "onVelsavioResPonse: getJWTToken  request failed!!")
        // The code, message and sysId pass through as received, and the account is left unchanged.
        if (callback != null) {
            callback.onFailed(code, message, sysId)
        }
        AppLogger.log(
            AppSession.getInstance().getContext(),
            controller.TAG,
            "getJwtToken:  requeest failed: code=$code==  message=$message,jwtNodeUrl=$jwtNodeUrl"
        )
    }
}
