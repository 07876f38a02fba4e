/*
 * A Destroyable with an empty onDestroy, used as LogOffDevicePresenter's model type.
 */
package app.renvotec.presenter

import app.mvp.Destroyable

class StubDestroyableFour : Destroyable {
    override fun onDestroy() {
    }
}
