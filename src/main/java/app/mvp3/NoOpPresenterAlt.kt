/*
 * Implements Destroyable with an empty onDestroy, so calling it has no effect.
 */
package app.mvp3

import app.mvp.Destroyable

class NoOpPresenterAlt : Destroyable {
    override fun onDestroy() {}

}
