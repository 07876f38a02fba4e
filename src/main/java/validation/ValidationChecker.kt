package validation

import lockstate.GestureStore

/**
 * Tells whether a lock of a type (1 = gesture) has to be passed before the app is shown again.
 */
class ValidationChecker private constructor() {

    fun isRequired(type: Int): Boolean = GestureStore.getInstance().hasState(type)

    companion object {
        private val checker = ValidationChecker()

        @JvmStatic
        fun getInstance() = checker
    }
}
