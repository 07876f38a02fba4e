package network

import java.net.URI

/**
 * Checks server addresses: a URL is valid when it parses and names a host.
 */
object UrlValidator {
    @JvmStatic
    fun parseUrl(url: String): URI? = try {
        URI(url).takeIf { !it.host.isNullOrEmpty() }
    } catch (e: Exception) {
        null
    }

    /** "host:port" (or a URL) as an https URL, or null when it is not a valid address. */
    @JvmStatic
    fun validate(address: String): URI? =
        parseUrl(if (address.startsWith("http://") || address.startsWith("https://")) address else "https://$address")

    /** The host of a URL or of a bare "host[:port]". */
    @JvmStatic
    fun getHost(address: String): String? = validate(address)?.host
}
