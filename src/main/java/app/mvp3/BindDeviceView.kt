/*
 * Callbacks DeviceBindPresenter uses to hand a bind request's success response or failure details
 * to the screen.
 */
package app.mvp3

import com.valvimex.velnoria.api.http.beans.response.DataResponse
import app.mvp.MvpView

interface BindDeviceView : MvpView {
    fun onBindSuccess(data: DataResponse<Any>)
    fun onBindFailed(code: String?, msg: String?, sysId: String?)
}
