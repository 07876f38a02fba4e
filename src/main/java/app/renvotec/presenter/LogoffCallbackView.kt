/*
 * Callbacks that LogOffDevicePresenter reports to. Failures arrive with code, msg and detail
 * exactly as received.
 */
package app.renvotec.presenter

import com.valvimex.velnoria.api.http.beans.response.AgentDeviceBean
import com.valvimex.velnoria.api.http.beans.response.ClientDeviceListRes
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.LogoffDeviceRes
import app.mvp.MvpView

interface LogoffCallbackView : MvpView {
    fun onLogoffSuccess(data: DataResponse<LogoffDeviceRes>)
    fun onDeviceListFailed(code: String?, msg: String?, detail: String?)
    fun onLogoffFailed(code: String?, msg: String?, detail: String?)
    /**
     * Both arguments are null when the response had no data. Otherwise the list holds the filtered
     * agents and data is the whole response.
     */
    fun showDeviceList( agentDeviceList: List<AgentDeviceBean>?,data:ClientDeviceListRes? )
}
