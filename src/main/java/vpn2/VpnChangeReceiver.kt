/*
 * Broadcast receiver that reads the "vpnChanged" string extra from each intent and passes it to
 * one registered listener; nothing is forwarded until setVpnUpdateListener is called.
 */
package vpn2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class VpnChangeReceiver : BroadcastReceiver() {
    interface VpnUpdateListener {
        fun onVpnUpdated(vpnChanged: String?)
    }

    private var listener: VpnUpdateListener? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        // Null intents are ignored; a missing extra is passed on as null.
        if (intent == null) return
        val vpnChanged = intent.getStringExtra("vpnChanged")
        // 调用回调接口
        listener?.let {
            if (it != null) {
                it.onVpnUpdated(vpnChanged)
            }
        }
    }

    fun setVpnUpdateListener(onVpnUpdateListener: VpnUpdateListener) {
        listener = onVpnUpdateListener
    }

}
