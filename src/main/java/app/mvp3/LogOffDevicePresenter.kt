/*
 * Loads a user's device list and logs off selected devices, relaying each server result to a
 * DeviceListView. The two requests go through different controllers to different servers,
 * ServiceConfig.thirdInitServerUrl and ServiceConfig.raService, and neither depends on the other.
 */
package app.mvp3

import android.util.Log
import com.valvimex.velnoria.api.http.beans.response.ClientDeviceListRes
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.LogoffDeviceRes
import com.valvimex.velnoria.main.RenvoTecInitialize
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import app.mvp.BasePresenter

/**
 * 查询设备列表和注销设备的业务处理
 */
class LogOffDevicePresenter (view: DeviceListView, model: WorkbenchModel) :
    BasePresenter<DeviceListView, WorkbenchModel>(view, model) {


    /**
     * Used only as the tag for the Log.d calls in all four callbacks.
     */
    var logTag="LogOffDevicePresenter"

    /**
     * 查询设备列表
     */
    fun queryDeviceList(userId: String){
        RenvoTecInitialize.getCaConfigController().getClientLoginAndDeviceList(
            ServiceConfig.thirdInitServerUrl,
            userId,
            object: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<ClientDeviceListRes>> {
                override fun onSuccess(data: DataResponse<ClientDeviceListRes>) {
                    Log.d(logTag,"onSuccess: ======222====请求列表成功===data=\n${data.data}")
                    // A success with null data reaches neither onDeviceListLoaded nor
                    // onDeviceListFailed, so the view gets no callback at all.
                    if(data.data!=null){
                        val deviceList = data.data
                        // The view receives the unwrapped ClientDeviceListRes, not the
                        // DataResponse around it.
                        view?.onDeviceListLoaded(deviceList)
                    }
                }

                override fun onFailed(code: String?, msg: String?, sysId: String?) {
                    Log.d(logTag,"onFailed: ====222======请求列表失败===code=${code}    msg=${msg}")
                    view?.onDeviceListFailed(code, msg, sysId)
                }
            }
        )
    }


    /**
     * 注销设备
     */
    fun logoffDevice(agentUuid: String?, agentIds:MutableList<String>){
        // The safe call skips the request, and every view callback, when getInstance returns null.
        CaAccountController.getInstance()?.clickLogoffDevice(
            ServiceConfig.raService,
            agentUuid,
            agentIds,
            object : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<LogoffDeviceRes>> {
                override fun onSuccess(data: DataResponse<LogoffDeviceRes>) {
                    Log.d(logTag,"onSuccess: ===========注销设备失败==")
                    // Unlike the list query, the whole DataResponse is forwarded, even when its
                    // data is null.
                    view?.onLogoffSuccess(data)
                }

                override fun onFailed(code: String?, msg: String?, sysId: String?) {
                    Log.d(logTag,"onFailed: ===========注销设备失败==")
                    view?.onLogoffFailed(code, msg, sysId)
                }
            }
        )
    }



}
