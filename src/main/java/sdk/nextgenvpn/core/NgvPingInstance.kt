/*
 * Exposes one shared NgvPingManager, fetched once when this class is initialized.
 */
package sdk.nextgenvpn.core

import sdk.nextgenvpn.NgvPingManager

internal class NgvPingInstance{
    companion object Holder {
         val pingManager = NgvPingManager.getNgvPingManager()
    }
}
