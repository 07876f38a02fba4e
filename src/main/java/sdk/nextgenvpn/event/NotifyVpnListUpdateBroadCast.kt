/*
 * Forwards the string extra "vpnChanged" of each received broadcast to an optional listener.
 */
package sdk.nextgenvpn.event

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NotifyVpnListUpdateBroadCast : BroadcastReceiver(){

    interface OnVpnUpdateListener{
        fun onVpnUpdate(state:String?)
    }

    private var onUpdateVpnListener : OnVpnUpdateListener? = null

    /**
     * A null intent is dropped, a missing extra is passed on as null, and with no listener set the
     * broadcast is ignored.
     */
    override fun onReceive(p0: Context?, p1: Intent?) {
        if (p1 ==null){
            return
        }

        val sdpStateChange = p1.getStringExtra("vpnChanged")
        onUpdateVpnListener?.let {
            it.onVpnUpdate(sdpStateChange)
        }

    }

    /**
     * Only one listener is kept; setting another replaces it.
     */
    fun setOnVpnUpdateVpnListener(onVpnUpdateListener:OnVpnUpdateListener) {
        this.onUpdateVpnListener = onVpnUpdateListener
    }

}
