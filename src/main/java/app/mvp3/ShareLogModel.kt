/*
 * Holds no state, and its onDestroy hook does nothing when called.
 */
package app.mvp3

import app.mvp.Destroyable

class ShareLogModel: Destroyable {
    override fun onDestroy() {
    }
}
