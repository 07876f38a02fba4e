/*
 * Sends a device request through CaAccountController to the server at
 * ServiceConfig.thirdInitServerUrl and relays the asynchronous outcome to a BindDeviceView. The
 * callback object logs each outcome and forwards it unchanged, so the view sees either the raw
 * DataResponse or the code, msg and sysId of a failure.
 */
package app.mvp3

import android.util.Log
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import app.mvp.BasePresenter

class DeviceBindPresenter(view: BindDeviceView, model : BlankPresenterC) :
    BasePresenter<BindDeviceView, BlankPresenterC>(view, model) {

    val logTag = "UnRegisterPresenter"

    /**
     * 申请解绑
     */
    fun bindDevice(agentId: String, userId: String, devUid: String, applyDesc: String) {
        // The safe call means a null controller instance sends nothing, and the view never hears
        // back.
        CaAccountController.getInstance()?.reqBindDeviceReq(
            ServiceConfig.thirdInitServerUrl,
            agentId,
            userId,
            applyDesc,
            devUid,
            object :
                RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>> {
                override fun onSuccess(t: DataResponse<Any>) {
                    Log.d(logTag,"onSuccess: =========申请解绑成功=========${t}")
                    view?.onBindSuccess(t)
                }

                override fun onFailed(code: String?, msg: String?, sysId: String?) {
                    Log.d(logTag,"onFailed: ========申请解绑失败====code=${code}  msg=${msg}  sysId=${sysId}")
                    view?.onBindFailed(code, msg, sysId)
                }
            }
        )
    }
}
