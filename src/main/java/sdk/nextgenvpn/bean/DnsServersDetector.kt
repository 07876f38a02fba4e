/*
 * Reads the DNS servers from the link properties of the currently active network each time servers
 * is read, without caching.
 */
package sdk.nextgenvpn.bean

import android.content.Context
import android.net.ConnectivityManager

/** DNS servers of the active network, empty when none is known. */
class DnsServersDetector(private val context: Context) {
    val servers: Array<String>
        get() {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return emptyArray()
            val network = cm.activeNetwork ?: return emptyArray()
            val props = cm.getLinkProperties(network) ?: return emptyArray()
            // Addresses whose hostAddress is null are dropped rather than failing the whole list.
            return props.dnsServers.mapNotNull { it.hostAddress }.toTypedArray()
        }
}
