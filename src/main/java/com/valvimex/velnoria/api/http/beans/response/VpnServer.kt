/*
 * Describes one VPN gateway from JSON, showing display as its name and splitting gwaddr at colons
 * into an address and a port.
 */
package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName
import java.util.Objects

data class VpnServer(
    @SerializedName("display")
    var display: String,
    @SerializedName("gwaddr")
    val gwaddr: String
) {


    val serverName: String
        get() = display

    val serverIp: String
        get() = gwaddr.split(":")[0]

    val serverPort: String
        get() = gwaddr.split(":")[1]
    /**
     * Overriding equals() to compare two VpnServer objects
     */
    override fun equals(other: Any?): Boolean {
        // Equality looks only at display and gwaddr, which are the same fields hashCode combines,
        // so equal servers hash alike.
        if (other !is VpnServer) return false
        return Objects.equals(display, other.display)
                && Objects.equals(gwaddr, other.gwaddr)
    }

    /**
     * Overriding hashCode()
     */
    override fun hashCode(): Int {
        var result = display.hashCode()
        result = 31 * result + gwaddr.hashCode()
        return result
    }

    override fun toString(): String {
        // The text form is just the display name, without the address.
        return serverName
    }
}
