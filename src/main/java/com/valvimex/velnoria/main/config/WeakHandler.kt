/*
 * Delivers main-looper messages to a callback only while the weakly held target is still
 * reachable. After the target is collected, messages are dropped silently.
 */
package com.valvimex.velnoria.main.config

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

class WeakHandler<T>(private val weakTarget: WeakReference<T>, private val callback: (T, Message) -> Unit) :
    Handler(Looper.getMainLooper()) {

    override fun handleMessage(msg: Message) {
        weakTarget.get()?.let { target ->
            callback(target, msg)
        }
    }

}
