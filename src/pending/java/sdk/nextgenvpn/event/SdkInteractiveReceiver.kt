/*
 * Passes one string extra from each broadcast to the single registered heartbeat listener; the
 * extra is read under the key returned by SdkEvents.event5Key().
 */
package sdk.nextgenvpn.event

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import s.SdkEvents

class SdkInteractiveReceiver : BroadcastReceiver() {

    private var onHeartBeatEventListener: OnHeartBeatEventListener? = null

    /**
     * With no listener registered the broadcast is dropped; a missing extra reaches the listener
     * as null.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.getStringExtra(SdkEvents.event5Key())
        if (onHeartBeatEventListener != null&&onHeartBeatEventListener!=null) {
            onHeartBeatEventListener?.onHeartBeatEvent(action)
        }
    }

    /**
     * A later call replaces the earlier listener.
     */
    fun setOnHeartBeatEventListener(onHeartBeatEventListener: OnHeartBeatEventListener) {
        this.onHeartBeatEventListener = onHeartBeatEventListener
    }

    interface OnHeartBeatEventListener {
        fun onHeartBeatEvent(event: String?)
    }

}
