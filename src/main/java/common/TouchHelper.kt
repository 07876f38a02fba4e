package common

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

/**
 * Tells whether a touch falls outside the focused text field, so the soft keyboard can be hidden.
 */
class TouchHelper private constructor() {

    fun shouldHideInput(view: View, ev: MotionEvent): Boolean {
        if (view !is EditText) return false
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        return !rect.contains(ev.rawX.toInt(), ev.rawY.toInt())
    }

    companion object {
        val instance: TouchHelper by lazy { TouchHelper() }
    }
}
