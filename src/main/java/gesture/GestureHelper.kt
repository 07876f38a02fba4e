package gesture

import com.alibaba.android.arouter.launcher.ARouter
import com.dalletec.token.security.unlock.gestures.IGestureLockManager

/**
 * Gesture-lock state for the settings screens, read from the gesture lock service
 * (IGestureLockManager, an ARouter provider). Without a registered service no gesture lock is on.
 */
class GestureHelper private constructor() {

    fun isGestureEnabled(type: Int): Boolean =
        ARouter.getInstance().navigation(IGestureLockManager::class.java)?.isGestureLockEnabled(type) ?: false

    companion object {
        private val helper = GestureHelper()

        @JvmStatic
        fun getInstance() = helper
    }
}
