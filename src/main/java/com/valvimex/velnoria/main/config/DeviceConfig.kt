/*
 * Provides a per-install identifier for this app, kept in the "CA_DEVICE" shared preferences.
 * getUuid creates it on the first call from an 8-character short device id, and reuses it after
 * that. It must run before getDeviceId returns anything useful, because only getUuid stores the
 * short id.
 */
package com.valvimex.velnoria.main.config

import android.annotation.SuppressLint
import android.provider.Settings
import app.session.AppSession
import app.util.SpUtils
import app.util.UuidUtils
import com.valvimex.velnoria.api.CaLocalInterfaceApi
import com.valvimex.velnoria.api.CaUuid

object DeviceConfig {

    private val REPEATABLE_KEY = "9774d56d682e549c"
    private val SP_NAME = "CA_DEVICE"
    private val UUID ="uuid"
    private val DEVICEID= "deviceid"

    /**
     * 获取物理设备id.
     */
    @SuppressLint("HardwareIds")
    private fun getAndroidId(): String {
        val androidId = Settings.Secure.getString(
            AppSession.getInstance().getContext().contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // If the platform returns no ANDROID_ID, or returns the one value listed in
        // REPEATABLE_KEY, a new random 32-character id is used instead.
        return if (REPEATABLE_KEY == androidId || null == androidId) {
            getRandomId()
        } else {
            androidId
        }
    }

    fun getUuid():String{
        var uuid=getSp().getString(UUID, "")
        // A missing or empty stored value starts generation. After a successful run both keys are
        // set, so later calls skip this block.
        if(uuid.isNullOrEmpty()){
            //先用8位短位
            val id= UuidUtils.getDeviceUuid().substring(0,8)
            val uuidObject: CaUuid? = CaLocalInterfaceApi.generateUuid(id)
            // A null result or a non-success result aborts with an exception, and nothing is
            // saved. The next call retries from the start.
            if(uuidObject==null || !uuidObject.isSuccess){
                throw RuntimeException("生成uuid失败")
            }
            uuid=uuidObject.uuid
            getSp().putString2(DEVICEID,id,true)
            getSp().putString2(UUID,uuidObject.uuid,true)
        }
        return uuid
    }

    /**
     * 生成随机id.
     *
     * @return the string
     */
    private fun getRandomId(): String {
        // randomUUID gives a 36-character string with four hyphens. Removing the hyphens leaves 32
        // hex characters.
        val uuid = java.util.UUID.randomUUID()
        val tempUuid = uuid.toString()
        return tempUuid.replace("-", "")
    }

    private fun getSp():SpUtils{
        return SpUtils.getNamedInstance(SP_NAME)
    }

    /**
     * This returns the 8-character id saved by getUuid. It is empty until getUuid has succeeded
     * once.
     */
    fun getDeviceId() = getSp().getStringOrEmpty(DEVICEID)

}
