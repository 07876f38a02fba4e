/*
 * Destroyable with an empty onDestroy, serving as DeviceBindPresenter's model where nothing needs
 * teardown.
 */
package app.mvp3

import app.mvp.Destroyable

class BlankPresenterC : Destroyable {
    override fun onDestroy() {
        // No-op
    }
}
