/*
 * Handles the result of a user ticket check that runs before VPN node info is fetched. On success
 * it calls the presenter's getVpnNodeInfo with the RA service, the verify flag and the ticket it
 * was built with. An overdue ticket starts one new ticket request that is handled by
 * UserTicketRetryCallback. Any other failure reports presenter.failedStatus with no data.
 */
package sdk.nextgenvpn.sdpaccess

import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import com.dalletec.velnoria.storage.database.entity.Account

import app.format.AppLogger

class UserTicketCallback(val account: Account,
                         val presenter: VpnPresenter,
                         val verifyTicket : Boolean,
                         val userTicket : String) : RequestServiceCallback {
    /**
     * 失败的回调
     */
    override fun onFailed(code: Int, message: String?) {
        when (code) {
            // Only an overdue ticket triggers a refresh. Any other failure is logged and reported
            // as a failed node fetch.
            RequestServiceCallback.ERROR_USETICKET_OVERDUE -> {
                // Passes true as the last argument. UserTicketRetryCallback never asks for another
                // ticket, so from here the refresh happens at most once.
                CaAccountController.getInstance()?.getUserTicket(account, UserTicketRetryCallback(presenter, verifyTicket, userTicket),true)
            }
            else -> {
                AppLogger.log(VpnPresenter.logger, presenter.TAG, "onFailed: code=$code, message=$message")
                presenter.igetVpnInfoListener.setVpnReqInfo(presenter.failedStatus, null)
            }
        }
    }

    /**
     * 成功的回调
     */
    override fun onSuccess(account: Account) {
        AppLogger.log(VpnPresenter.logger, presenter.TAG,"onSuccess: =====请求userTicket没有过期，直接请求 VpnList接口")
        // The onSuccess parameter shadows the account property, so the fetch uses the account
        // returned by the request.
        presenter.getVpnNodeInfo(
          ServiceConfig.getRaService(),account, verifyTicket, userTicket)
    }
}
