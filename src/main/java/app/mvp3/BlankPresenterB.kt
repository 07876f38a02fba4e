/*
 * Destroyable with an empty onDestroy, serving as ViewModelPresenterD's model where nothing needs
 * teardown.
 */
package app.mvp3

import app.mvp.Destroyable

class BlankPresenterB : Destroyable {
    override fun onDestroy() {
        // No-op
    }
}
