/*
 * A Destroyable with an empty onDestroy, used as ConfigInitPresenter's model type.
 */
package app.renvotec.presenter

import app.mvp.Destroyable

class StubDestroyableOne : Destroyable {
    override fun onDestroy() {
    }
}
