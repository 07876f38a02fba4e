/*
 * Destroyable whose onDestroy does nothing, so calling it has no effect.
 */
package app.mvp3

import app.mvp.Destroyable

class BlankPresenterE : Destroyable {
    override fun onDestroy() {
        // No-op
    }
}
