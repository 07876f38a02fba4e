/*
 * A Destroyable with an empty onDestroy, used as H5LoginPresenter's model type.
 */
package app.renvotec.presenter

import app.mvp.Destroyable

class StubDestroyableTwo: Destroyable {


    override fun onDestroy() {
    }
}
