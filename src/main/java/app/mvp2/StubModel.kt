/*
 * A Destroyable model with no state and an empty onDestroy.
 */
package app.mvp2

import app.mvp.Destroyable

class StubModel() : Destroyable {

    override fun onDestroy() {}
}
