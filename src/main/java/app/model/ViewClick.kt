/*
 * Throttles View clicks by keeping the last click time and a minimum gap in the view's tags; the
 * listener runs block only when clickEnable allows it.
 */
package app.model

import android.view.View

import app.base.R

fun <T : View> T.clickWithTrigger(time: Long = 500, block: (T) -> Unit) {
    triggerDelay = time
    setOnClickListener {
        if (clickEnable()) {
            block(this)
        }
    }
}

var <T : View> T.triggerLastTime: Long
    get() = if (getTag(R.id.triggerLastTimeKey) != null) getTag(R.id.triggerLastTimeKey) as Long else 0
    set(value) {
        setTag(R.id.triggerLastTimeKey, value)
    }

var <T : View> T.triggerDelay: Long
    get() = if (getTag(R.id.triggerDelayKey) != null) getTag(R.id.triggerDelayKey) as Long else -1
    set(value) {
        setTag(R.id.triggerDelayKey, value)
    }

// Every click, accepted or not, restarts the delay window.
fun <T : View> T.clickEnable(): Boolean {
    val currentTime = System.currentTimeMillis()
    // With the 500 ms default, clicks at 1000 and 1300 give 300 < 500, so the second is dropped.
    val flag = currentTime - triggerLastTime >= triggerDelay
    triggerLastTime = currentTime
    return flag
}
