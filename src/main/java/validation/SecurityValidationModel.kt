package validation

import app.mvp.Destroyable

/**
 * Holds no resources; the gesture is kept by GestureStore, the fingerprint switch by the
 * fingerprint manager.
 */
class SecurityValidationModel : Destroyable {
    override fun onDestroy() {
    }
}
