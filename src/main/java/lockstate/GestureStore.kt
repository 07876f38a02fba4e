package lockstate

import prefs.SharedPrefsHelper

/**
 * The gesture lock's state, kept in the app's settings store: whether the lock of a type (1 =
 * gesture unlock) is on, and the gesture (the drawn points as a string). "oldKey" always holds the
 * last confirmed gesture, which GestureLockActivity puts back when a change is left unfinished.
 */
class GestureStore private constructor() {
    private val prefs get() = SharedPrefsHelper.getInstance()

    var password: String
        get() = prefs.getString(KEY_PASSWORD)
        set(value) {
            prefs.putString(KEY_PASSWORD, value, true)
            prefs.putString("oldKey", value, true)
        }

    /** The lock of this type is on and has a gesture. */
    fun hasState(type: Int): Boolean = prefs.getBoolean(KEY_LOCK + type) && password.isNotEmpty()

    /** Unlocking by this type is on (the gesture stays as it is). */
    fun setMode(type: Int) = prefs.putBoolean(KEY_LOCK + type, true, true)

    /** The lock of this type is closed: it is off and its gesture is forgotten. */
    fun setState(type: Int) {
        prefs.putBoolean(KEY_LOCK + type, false, true)
        password = ""
    }

    companion object {
        private const val KEY_LOCK = "gesture_lock_"
        private const val KEY_PASSWORD = "gesture_password"
        private val store = GestureStore()

        @JvmStatic
        fun getInstance() = store
    }
}
