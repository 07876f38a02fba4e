package app.util

import java.net.URI

/**
 * Domains of URLs, for cookies.
 */
object DomainUtils {
    /**
     * The registrable top domain of a URL's host (the last two labels, "portal.example.com" →
     * "example.com"); an IP address or a one-label host is returned as it is.
     */
    @JvmStatic
    fun getTopDomain(url: String): String {
        val host = runCatching { URI(url).host }.getOrNull() ?: url
        if (host.matches(Regex("\\d+\\.\\d+\\.\\d+\\.\\d+"))) return host
        val labels = host.split('.')
        return if (labels.size <= 2) host else labels.takeLast(2).joinToString(".")
    }
}
