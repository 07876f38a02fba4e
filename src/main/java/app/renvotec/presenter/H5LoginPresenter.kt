/*
 * Provides two independent helpers for the login page. checkSpaUrl passes a series of guards in
 * order: network available, non-empty URL, switch state equal to 1, and parseable by java.net.URL.
 * Only then does it hand http or https URLs with their host and port to RequestLogger.knock.
 * checkDeviceBound asks CaAccountController whether the device is bound and relays the result to
 * the caller's callback, logging both outcomes.
 */
package app.renvotec.presenter

import android.content.Context
import android.util.Log
import core.AppContext
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.DeviceHasBindReponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import app.mvp.BasePresenter
import log.RequestLogger
import app.util.NetworkUtils
import java.net.URL

class H5LoginPresenter(view: H5LoginView, model: StubDestroyableTwo) : BasePresenter<H5LoginView, StubDestroyableTwo>(view, model) {

    val TAG: String = "H5LoginPresenter"

    fun checkSpaUrl(p1:String?)  {
        val context: Context = AppContext.context

        if (!NetworkUtils.isNetworkAvailable(context)) {
            // 无网络，不进行spaknock
            Log.d(TAG, "spaknockCode: ==登录页面没网情况不敲门==")
            return
        }

        if (p1.isNullOrEmpty()) {
            return
        }

        // Any switch value other than 1, including 0, skips the knock.
        if (ServiceConfig.getSpaswitchState() != 1) {
            // spaswitchState 不为 1 则不进行spaknock
            return
        }
        try {
            // Parsing here is only a guard. A malformed URL returns silently before the scheme
            // check.
            URL(p1)
        } catch (e: Exception) {
            return
        }

        try {
            if (p1.startsWith("http://") || p1.startsWith("https://")) {
                val url1 = URL(p1)
                val ip1 = url1.host
                val port1 = url1.port
                RequestLogger.knock(p1,ip1,port1)
            } else {
                // 不支持的协议
                Log.w(TAG, "spaknockCode: 不支持的协议，URL=" + p1)
            }
        } catch (e: Exception) {
            Log.e(TAG, "spaknockCode: URL格式错误，p1=" + p1, e)
        }
    }



    fun checkDeviceBound(callback: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<DeviceHasBindReponse>>) {
        // If getInstance returns null, the callback is never called.
        val controller = CaAccountController.getInstance()
        controller?.reqDeviceHasBeenBind(ServiceConfig.getThirdInitServerUrl(), object: RequestServiceCallback.HeartBeatOffCallBack<DataResponse<DeviceHasBindReponse>> {
            override fun onFailed(code: String?, msg: String?, detail: String?) {
                Log.d(TAG, "请求绑定设备失败，code=" + code)
                callback.onFailed(code, msg, detail)
            }

            override fun onSuccess(data: DataResponse<DeviceHasBindReponse>) {
                // The caller is notified before the success log line is written.
                callback.onSuccess(data)
                Log.d(TAG, "请求绑定设备成功==")

            }
        })
    }

    /**
     * Only delegates to BasePresenter.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
