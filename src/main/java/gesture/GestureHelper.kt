package gesture

import lockstate.GestureStore

/**
 * Gesture-lock state for the settings screens, read from GestureStore.
 */
class GestureHelper private constructor() {

    fun isGestureEnabled(type: Int): Boolean = GestureStore.getInstance().hasState(type)

    companion object {
        private val helper = GestureHelper()

        @JvmStatic
        fun getInstance() = helper
    }
}
