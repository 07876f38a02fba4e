/*
 * Groups one integer request code and string keys and values visible only inside this module;
 * AUTO_CONNECT_SDP has a matching open and close value pair.
 */
package com.valvimex.velnoria.utils.netReceiver.util

internal object InnerConstantKey {
    const val NOFIYF_REQUEST_CODE = 391
    const val SYS_NOTIFY_REQ = "sysNotifyReq"
    const val SYS_NOTIFY_REFUSE = "sysNotifyRefuse"
    const val AUTO_CONNECT_SDP = "autoConnectSdp"
    const val AUTO_CONNECT_SDP_OPEN_VALUE = "autoConnectSdpOpenValue"
    const val AUTO_CONNECT_SDP_CLOSE_VALUE = "autoConnectSdpCloseValue"
    const val ACCESS_NET_ID= "accessNetId"
    const val BIND_WIFI_IS_OK= "bindWifiIsOk"
    const val IS_FIRST_START= "isFirstStart"
    const val STOP_SDP_MANUALLY= "stopSdpManual"
    const val OPEN_NOTIFY_ALLOW= "openNotifyAllow"
    const val OPEN_NOTIFY_REFUSE= "openNotifyRefuse"
}
