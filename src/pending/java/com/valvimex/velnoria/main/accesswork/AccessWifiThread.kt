/*
 * Runs a Wi-Fi access attempt on its own thread and makes sure an access binding exists first. run
 * calls startToAccess. If ServiceConfig.bindState is already true, it goes straight to
 * startAccessWifi. Otherwise it asks CaAccountController to bind the account and continues to the
 * access step only after the bind succeeds. The bindState flag in ServiceConfig is shared, so a
 * later thread can skip the bind. Failures that stop the flow go to the listener as a code,
 * message and id, so setOnWifiListener must be called before start() for them to be seen.
 */
package com.valvimex.velnoria.main.accesswork

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import com.dalletec.velnoria.storage.database.entity.Account

import h4.WifiController

import x0.EventKeys

import y0.LogConfig

import z0.LogUtil

/**
 * 描述: 启动准入的线程
 */
class AccessWifiThread(val context : Activity, var mAccount: Account?, val wifiController2: WifiController, var selectedName : String,var identy : String) :
    Thread() {

    /**
     *  准入结果的监听
     */
    private var onWifiListener : OnWifiListener? = null

    /**
     * <br>描述：发送事件广播
     */
    fun sendEventBroadCast(whiteListApp: String?) {
        // Sends the given value under the key from EventKeys.Extras.extraKey() with a fixed action
        // string, using the activity passed to the constructor.
        val intent =  Intent()
        intent.putExtra(EventKeys.Extras.extraKey(), whiteListApp)
        intent.action = "sdk.nextgenvpn.event.sdkinteractive"
        context.sendBroadcast(intent)
    }
    override fun run() {
        super.run()
        startToAccess()

    }
    private val TAG = "AccessWifiThread"

    /**
     *  请求准入绑定，绑定成功后进行准入
     */
    private fun accessBindReq(){
        // The property is copied to a local so the null check below can smart-cast it; the mutable
        // property itself could not be smart-cast.
        val mAccount = this.mAccount
        if (mAccount ==null){
            LogUtil.Writer.write(LogConfig.get().logger(), TAG,
                "========当前用户为空=，不可进行准入====")
            // The arguments follow the same code, message and id order that onFailed forwards
            // below.
            onWifiListener?.onWifiState("","userEmpty","userNull")
            return
        }
        if (mAccount!=null){
            val instance = CaAccountController.instance
           // If CaAccountController.instance is null, no request is made and the listener is not
           // called.
           instance?.accessNetworkReq(ServiceConfig.raService,mAccount,"",object :
                RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>(){
                override fun onSuccess(data: DataResponse<Any>) {
                    // Setting the flag lets the next startToAccess on any thread go straight to
                    // the access step.
                    ServiceConfig.bindState = true
                    //绑定状态修改
                    startAccessWifi()
                    LogUtil.Writer.write(LogConfig.get().logger(), TAG,
                        "========准入绑定成功了====")
                }

                override fun onFailed(code: String?, msg: String?, sysId: String?) {
                    LogUtil.Writer.write(LogConfig.get().logger(), TAG,
                        "========准入绑定失败！！！====")
                    ServiceConfig.bindState = false
                    onWifiListener?.onWifiState(code,msg,sysId)
                }

            })
        }

    }

    /**
     * <br>描述：进行准入操作
     */
    private fun startAccessWifi(){
        if (context ==null || TextUtils.isEmpty(selectedName)){
            onWifiListener?.onWifiState("","contextOrWifiNull","wifiOrContext")
            LogUtil.Writer.write(LogConfig.get().logger(), TAG,
                "===准入上下文或者ssId为空，不可准入====selectedName="+selectedName +"      context= "
                +context+"=")
            return
        }else{
            if (wifiController2 ==null) {
                onWifiListener?.onWifiState("","wifiControllerIsNull","wifiControllerIsNull")
                LogUtil.Writer.write(
                    LogConfig.get().logger(), TAG,
                    "===准入wifiController2的值为空，不可准入="
                )
                return
            }
            // The certificate and its password are read from ServiceConfig at call time, and this
            // thread does not pass the outcome of access on to its listener.
            wifiController2.access(selectedName,identy, ServiceConfig.getPCKS12Csr(), ServiceConfig.getPCKS12Pwd())
        }
    }

    /**
     * <br>描述：开始进行准入操作了哦
     */
    fun startToAccess(){
        if (ServiceConfig.bindState) {
            startAccessWifi()
        }else{
            accessBindReq()
        }
    }

    /**
     *  <br>描述：设置暴露结果的监听
     */
    public fun setOnWifiListener(onWifiListener: OnWifiListener){
        this.onWifiListener = onWifiListener
    }



}
