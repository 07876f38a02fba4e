/*
 * A Destroyable whose onDestroy returns at once and changes no state.
 */
package app.mvp3

import app.mvp.Destroyable

class NoOpPresenter : Destroyable {
    override fun onDestroy() {
       // No-op
    }
}
