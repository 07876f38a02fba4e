/*
 * Destroyable with an empty onDestroy, serving as ViewModelPresenterC's model where nothing needs
 * teardown.
 */
package app.mvp3

import app.mvp.Destroyable

class BlankPresenterD : Destroyable {
    override fun onDestroy() {
        // No-op
    }
}
