/*
 * Callbacks from SdpVpnPresenter. Errors carry code, message and detail strings; successes deliver
 * either the refreshed-password response or the caller's bind flag.
 */
package app.mvp3

import app.mvp.MvpView
import com.valvimex.velnoria.api.http.beans.response.RefrehPwdResponse

interface SdpVpnView: MvpView {
    fun onError(b: String?, messge: String?, detail: String?)
    fun onBindFailed(b: String?, messge: String?, detail: String?, bindState: Boolean)
    fun onPwdRefreshed(data: RefrehPwdResponse)
    fun onBindResult(bindState: Boolean)
}
