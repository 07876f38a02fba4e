/*
 * Relays every network change callback to the event bus as a "netChanged" MessageWrapper, after
 * logging the active flag and network type; neither value is forwarded.
 */
package com.dalletec.token.main.fragment

import android.util.Log
import com.valvimex.velnoria.utils.netReceiver.enums.NetworkState
import bus.EventTracker
import app.model.MessageWrapper
import sdk.nextgenvpn.sdpaccess.OnNetworkChangeListener

class VpnNetworkChangeListener :OnNetworkChangeListener {

    override fun onNetworkChanged(isActive: Boolean, networkState: NetworkState) {
        Log.d("networklistener","onNetworkChanged:===========网络波动的监听在这里==isActive="+isActive+"  ===当前的网络类型是==="+networkState+" ")
        EventTracker.getInstance().post(MessageWrapper("netChanged"))
    }
}
