/*
 * Open model with no state; its onDestroy does nothing unless a subclass overrides it.
 */
package app.mvp3

import app.mvp.Destroyable

open class SdpVpnModel: Destroyable {
    override fun onDestroy() {

    }
}
