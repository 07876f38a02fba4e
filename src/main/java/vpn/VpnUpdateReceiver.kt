/*
 * Passes the policyChanged string extra of each received broadcast to one registered listener, if
 * one is set.
 */
package vpn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class VpnUpdateReceiver : BroadcastReceiver() {
    interface OnVpnUpdateListener {
        fun onVpnUpdate(policy: String?)
    }

    private var listener: OnVpnUpdateListener? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        intent ?: return

        // If the extra is absent, the listener receives null.
        val policy = intent.getStringExtra("policyChanged")
        listener?.apply {
            onVpnUpdate(policy)
        }
    }

    fun setOnVpnUpdateListener(onVpnUpdateListener: OnVpnUpdateListener) {
        // Replaces any earlier listener, since only one is kept.
        listener = onVpnUpdateListener
    }
}
