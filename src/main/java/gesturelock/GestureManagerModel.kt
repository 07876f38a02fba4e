package gesturelock

import app.mvp.Destroyable

/**
 * Holds no resources; the gesture itself is kept by GestureStore.
 */
class GestureManagerModel : Destroyable {
    override fun onDestroy() {
    }
}
