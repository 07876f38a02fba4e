/*
 * Carries the header values for a POST request (ticket, user agent, content type, gzip and host),
 * bound to JSON by Gson, with private fields read through the getters below.
 */
package app.http2

import com.google.gson.annotations.SerializedName

/**
 *
 * description ：POST HEADER HEAD
 *
 *
 */
data class HeaderBean(
    @SerializedName("userTicket")
    private val userTicket: String? = "",
    @SerializedName("userAgent")
    private val userAgent: String? = "",
    @SerializedName("contentType")
    private val contentType: String? = "",
    @SerializedName("gzip")
    private val gzip: String? = "",
    @SerializedName("host")
    private val host: String? = "",
) {
    /**
     * All parameters have defaults, so Kotlin adds a no-argument constructor and Gson leaves a
     * missing key as an empty string, while an explicit JSON null still gives null.
     */
    fun getUserTicketValue(): String? = userTicket
    fun getContentTypeValue(): String? = contentType
    fun getUserAgentValue(): String? = userAgent
    fun getHostValue(): String? = host
    fun getGzipValue(): String? = gzip
}
