/*
 * Queues messages on the main looper and, as each one arrives, runs messageHandler with the weakly
 * held target as receiver.
 */
package app.util

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/**
 * 主线程 Handler，只用弱引用持有目标（如 Activity），目标销毁后仍可被回收；
 * 目标已被回收时不再发送或处理消息。
 */

class WeakHandler<T : Any>(
    target: T,
    private val messageHandler: T.(Message) -> Unit
) : Handler(Looper.getMainLooper()) {

    /**
     * A strong reference would keep the target alive while queued messages still point at this
     * handler.
     */
    private val targetRef = WeakReference(target)

    override fun handleMessage(msg: Message) {
        targetRef.get()?.let { target ->
            target.messageHandler(msg)
        }
    }

    fun send(msg: Message): Boolean {
        // False means either the target is gone or the queue refused the message.
        return if (targetRef.get() != null) sendMessage(msg) else false
    }

    fun sendEmpty(what: Int): Boolean {
        return if (targetRef.get() != null) sendEmptyMessage(what) else false
    }

    fun sendEmptyDelayed(what: Int, delay: Long): Boolean {
        return if (targetRef.get() != null) sendEmptyMessageDelayed(what, delay) else false
    }

    fun sendDelayed(msg: Message, delay: Long): Boolean {
        return if (targetRef.get() != null) sendMessageDelayed(msg, delay) else false
    }

    fun cancelMessages(what: Int) {
        removeMessages(what)
    }

    fun cancelAll() {
        // A null token clears all pending callbacks and messages.
        removeCallbacksAndMessages(null)
    }
}
