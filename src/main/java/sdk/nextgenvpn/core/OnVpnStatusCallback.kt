/*
 * Callback contract for reporting VPN start, connect success or failure, disconnection, status
 * text, errors needing a reconnect, speed results in a TreeMap sorted by Int key, and an Intent
 * for requesting VPN permission.
 */
package sdk.nextgenvpn.core

import android.content.Intent
import java.util.TreeMap
import sdk.nextgenvpn.bean.FormateSpeedBean

interface OnVpnStatusCallback {

    fun onVpnStart()

    fun onVpnConnectSuccess()

    fun onVpnConnectFailed()

    fun onVpnDisconnected()

    fun onVpnDecreaseStatusChanged(state: String)

    /**
     * 发生异常，需要重连
     */
    fun onExceptionHappenNeedReconnect(isReconnect:Boolean,message:String)

    fun onSdpUpAndDownNetSpeed(speed:String,map:TreeMap<Int,FormateSpeedBean>)

    fun onNeedRequestVpnPermission(intent: Intent)

}
