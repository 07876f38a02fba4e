/*
 * Gson-mapped pair of host and port, both strings and nullable.
 */
package app.network

import com.google.gson.annotations.SerializedName

class ServerAddress {
    @SerializedName("port")
    var port: String? = null

    @SerializedName("host")
    var host: String? = null
}
