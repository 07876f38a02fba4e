/*
 * Listens for broadcasts whose action equals broadcastAction and forwards the state string and
 * both byte counters to a VpnStateListener. A null intent or any other action is ignored.
 */
package sdk.nextgenvpn.state

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class VpnStateReceiver(val vpnStateListener: VpnStateListener) : BroadcastReceiver() {
    companion object {
        /**
         * A var, so the matched action can be changed at runtime; onReceive compares against its
         * current value.
         */
        var broadcastAction : String ="sdk.nextgenvpn.core.CaVpnStateListener"
        val tag = VpnStateReceiver::class.java.simpleName

        // broadcast extras
        val extraDownloadBytes = "downloadBytes"
        val extraUploadBytes = "uploadBytes"
        val extraVpnState = "vpnState"

    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action

        if (intent != null && action.equals(broadcastAction)) {
            val vpnState = intent.getStringExtra(extraVpnState)
            // Missing byte extras default to 0, while a missing state arrives as null.
            val downloadBytes = intent.getLongExtra(extraDownloadBytes,0)
            val uploadBytes = intent.getLongExtra(extraUploadBytes,0)
            Log.d(tag, "onReceive: ----================获取vpn状态的值--$vpnState")

            vpnStateListener.onVpnStateChanged(vpnState,downloadBytes,uploadBytes)
        }
    }

    interface VpnStateListener {
        fun onVpnStateChanged(vpnState: String?, downloadBytes: Long, uploadBytes: Long)
    }
}
