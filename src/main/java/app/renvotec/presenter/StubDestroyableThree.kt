/*
 * A Destroyable whose onDestroy does nothing, so destroying it releases nothing.
 */
package app.renvotec.presenter

import app.mvp.Destroyable

class StubDestroyableThree : Destroyable {
    override fun onDestroy() {
    }
}
