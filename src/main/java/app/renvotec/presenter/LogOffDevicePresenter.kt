/*
 * Loads the user's agent devices and sends logoff requests for chosen agent ids. loadDeviceList
 * fetches the client login and device list and rebuilds the agentDeviceList field from
 * agentLogoutList. It drops entries whose userid is empty or matches this device's own id, then
 * passes the list and the raw response to the view. logoffDevices sends the account and ids to the
 * RA service and reports the outcome to the view. The same list object is reused across loads and
 * handed to the view by reference, so a later load changes a list the view may still hold.
 */
package app.renvotec.presenter

import android.text.TextUtils
import android.util.Log
import com.valvimex.velnoria.api.http.beans.response.AgentDeviceBean
import com.valvimex.velnoria.api.http.beans.response.ClientDeviceListRes
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.LogoffDeviceRes
import com.valvimex.velnoria.main.RenvoTecInitialize
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import app.mvp.BasePresenter
import app.util.UuidUtils

class LogOffDevicePresenter(view: LogoffCallbackView, model: StubDestroyableFour) : BasePresenter<LogoffCallbackView, StubDestroyableFour>(view, model) {

    /**
     * One instance for the presenter's lifetime. It is cleared at each successful load.
     */
    var agentDeviceList:MutableList<AgentDeviceBean> = mutableListOf()
    var TAG:String = "LogOffDevicePresenter"

    fun loadDeviceList(userId :String){
        RenvoTecInitialize.getCaConfigController().getClientLoginAndDeviceList(ServiceConfig.getThirdInitServerUrl(),userId,object : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<ClientDeviceListRes>>{
            override fun onFailed(code: String?, msg: String?, detail: String?) {
                Log.d(TAG, "onFailed: ====222======请求列表失败===code="+code +"    msg="+msg)
                view?.onDeviceListFailed(code,msg,detail)
            }
            override fun onSuccess(data: DataResponse<ClientDeviceListRes>) {
                Log.d(TAG, "onSuccess: ======222====请求列表成功===data=\n"+data.data)
                // A response with no data gives the view a null list.
                if(data.data ==null) { view?.showDeviceList(null,null); return }
                var deviceList = data.data
                if(deviceList ==null) {
                    view?.showDeviceList(null,null)
                    return
                }
                var agentDeviceList1 = deviceList.agentLogoutList
                // Cleared only after a response with data. A failed request leaves the previous
                // entries in place.
                agentDeviceList.clear()
                val ownUserId = StringBuffer(userId)
                    .append("@")
                    .append(UuidUtils.toShortId(UuidUtils.getDeviceUuid()))
                    .append(".").append("cas").toString()

                for (agentDeviceBean in agentDeviceList1) {

                    val agent = agentDeviceBean.agent
                    // A null agent or a null or empty userid counts as empty, so those entries are
                    // dropped.
                    if(!TextUtils.isEmpty(agent?.userid) && agent?.userid != ownUserId)
                    {
                        agentDeviceList.add(agentDeviceBean)
                        // Called once per kept entry with the same growing list; when nothing is
                        // kept the view is called once after the loop with the empty list.
                        view?.showDeviceList(agentDeviceList,deviceList)
                    }
                    Log.d(TAG, "onSuccess: =========打印信息==" + agentDeviceBean + "=")
                }
                if (agentDeviceList.isEmpty()) view?.showDeviceList(agentDeviceList,deviceList)

            }
        })

    }
    /**
     * The ids are copied into a new mutable list. account may be null and is passed as given.
     */
    fun logoffDevices(account :String? ,agentIds:List<String>){
        val controller = CaAccountController.getInstance()
        // A null controller means nothing is sent and the view gets no callback.
        controller?.clickLogoffDevice(ServiceConfig.getRaService(),account, agentIds.toMutableList(), object : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<LogoffDeviceRes>> {
            override fun onFailed(code: String?, msg: String?, detail: String?) {
                Log.d(TAG, "onFailed: ===========注销设备失败==")
                view?.onLogoffFailed(code,msg,detail)
            }

            override fun onSuccess(data: DataResponse<LogoffDeviceRes>) {
                Log.d(TAG, "onSuccess: ===========注销设备失败==")
                view?.onLogoffSuccess(data)
            }

        })
    }
}
