/*
 * Handles the ticket request made after an overdue ticket. Success repeats the node-info fetch
 * with the same verify flag and ticket. A failed JWT application logs the app out and sends an
 * interactive broadcast with ErrorCodes.catch. Other codes report presenter.failedStatus with no
 * data. It never requests another ticket, so retrying ends here.
 */
package sdk.nextgenvpn.sdpaccess

import com.valvimex.velnoria.main.businessre.AppLogoutUtils
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.dalletec.velnoria.storage.database.entity.Account

import app.format.AppLogger
import app.util.ErrorCodes

class UserTicketRetryCallback(
    val presenter: VpnPresenter,
    val verifyTicket: Boolean,
    val userTicket: String
) : RequestServiceCallback {
    /**
     * 失败的回调
     */
    override fun onFailed(code: Int, message: String?) {
        when (code) {
            // Only a failed JWT application ends the session. Other codes are reported as a
            // failed node fetch.
            RequestServiceCallback.ERROR_JWTTOKEN_APPLY_FAILED -> {
                AppLogger.log(VpnPresenter.logger, presenter.TAG,"onFailed: =======大token过期了,退出登录了===code="+code)
                //退出登录
               AppLogoutUtils.logoutAppWhenExpire()
                //发送Catch消息
                presenter.sendInteractiveBroadcast(ErrorCodes.catch)
            }
            else -> {
                AppLogger.log(VpnPresenter.logger, presenter.TAG,"onFailed: code="+code+" message="+message)
                // Reports the same failure status that UserTicketCallback uses, so listeners
                // cannot tell a first failure from a retry failure.
                presenter.igetVpnInfoListener.setVpnReqInfo(presenter.failedStatus, null)
            }
        }
    }

    /**
     * 成功的回调
     */
    override fun onSuccess(account: Account) {
        //重新获取userTicket成功后，再次请求节点信息
        presenter.getVpnNodeInfo(
            ServiceConfig.getRaService(), account, verifyTicket, userTicket
        )
    }
}
