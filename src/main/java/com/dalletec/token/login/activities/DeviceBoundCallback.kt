/*
 * Handles the reply to a device-binding request made for H5LoginActivity. On a successful response
 * it reads the agent, user and device IDs from the agent data and combines them with the activity
 * account's user name. It then opens the unregister screen through ARouter. If any of those four
 * values is null or empty, it shows a message and does not navigate. Failed requests and
 * unsuccessful responses produce only log output.
 */
package com.dalletec.token.login.activities

import android.util.Log
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.DeviceHasBindReponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.alibaba.android.arouter.launcher.ARouter as Router
import toast.ToastUtil

class DeviceBoundCallback(private val activity: H5LoginActivity) : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<DeviceHasBindReponse>> {
    override fun onSuccess(dataResponse: DataResponse<DeviceHasBindReponse>) {
        Log.d(activity.TAG, "onSuccess: 请求绑定设备成功")
        // Only a response flagged as successful reaches the data; otherwise nothing beyond the log
        // happens.
        if (dataResponse.isSuccess) {
            val data: DeviceHasBindReponse = dataResponse.getData()
            val agentId: String? = data.agent.agentId
            val userId: String? = data.agent.userid
            val devuId: String? = data.agent.devuid
            val account = activity.account
            val userName = account?.userName
            Log.d(activity.TAG, "onSuccess: gsgsgsgsg,agentId=$agentId,userId=$userId, devuid=$devuId")
            if (agentId.isNullOrEmpty() || userId.isNullOrEmpty() || devuId.isNullOrEmpty() || userName.isNullOrEmpty()) {
                ToastUtil.showMessage("跳转解绑页面的参数为空，不可跳转")
                return
            }
            Log.d(activity.TAG, "onSuccess: sgsgsg==========")
            // The user ID is passed under the "unBindDeviceId" key and the device UID under
            // "unBindDeviuId", next to the agent ID and user name.
            Router.getInstance().build("/main/UnRegisterActivity")
                    .withString("unAgentId", agentId)
                    .withString("unBindDeviceId", userId)
                    .withString("userName", userName)
                    .withString("unBindDeviuId", devuId)
                    .navigation()
        }
    }

    override fun onFailed(errorCode: String?, errorMessage: String?, nMessage: String?) {
        Log.d(activity.TAG, "onFailed:请求失败")
    }

}
