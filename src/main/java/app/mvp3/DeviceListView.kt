/*
 * Callbacks LogOffDevicePresenter drives: a success and failure pair for loading the device list,
 * and another pair for logging devices off, with failures carrying code, msg and sysId.
 */
package app.mvp3

import com.valvimex.velnoria.api.http.beans.response.ClientDeviceListRes
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.LogoffDeviceRes
import app.mvp.MvpView

interface DeviceListView : MvpView {
    fun onDeviceListLoaded(data: ClientDeviceListRes?)
    fun onDeviceListFailed(code: String?, msg: String?, sysId: String?)
    fun onLogoffSuccess(data: DataResponse<LogoffDeviceRes>)
    fun onLogoffFailed(code: String?, msg: String?, sysId: String?)
}
