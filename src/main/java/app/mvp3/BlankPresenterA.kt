/*
 * Destroyable with an empty onDestroy, serving as LaunchAppPresenter's model where nothing needs
 * teardown.
 */
package app.mvp3

import app.mvp.Destroyable

class BlankPresenterA : Destroyable {
    override fun onDestroy() {
        // No-op
    }
}
