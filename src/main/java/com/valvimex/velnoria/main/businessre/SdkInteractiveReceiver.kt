/*
 * Receives the broadcasts sent by LoginHandler.sendEventBroadCast and reads the string code under
 * the same ErrorCodes.code10122 key. It passes that code, possibly null, to the one registered
 * listener. When no listener has been set, the event is dropped, and setting a listener again
 * replaces the previous one.
 */
package com.valvimex.velnoria.main.businessre

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.util.ErrorCodes

class SdkInteractiveReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val code = intent.getStringExtra(ErrorCodes.code10122)
        onHeartBeatEventListener?.onHeartBeatEvent(code)
    }
    private var onHeartBeatEventListener: OnHeartBeatEventListener? = null

    fun setOnHeartBeatEventListener(onHeartBeatEventListener: OnHeartBeatEventListener) {
        this.onHeartBeatEventListener = onHeartBeatEventListener
    }


    interface OnHeartBeatEventListener {
        fun onHeartBeatEvent(code: String?)
    }
}
