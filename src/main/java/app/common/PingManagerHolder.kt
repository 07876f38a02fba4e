/*
 * Keeps one NgvPingManager, fetched once when the companion initialises, for shared use.
 */
package app.common

import sdk.nextgenvpn.NgvPingManager

class PingManagerHolder {
    companion object PingManagerAccessor {
        val pingManager: NgvPingManager = NgvPingManager.getNgvPingManager()
    }
}
