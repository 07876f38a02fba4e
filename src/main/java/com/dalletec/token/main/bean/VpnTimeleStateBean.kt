/*
 * Serializable Gson-mapped VPN state carrying received and transmitted byte counts as strings,
 * plus optional stop type and message.
 */
package com.dalletec.token.main.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class VpnTimeleStateBean @JvmOverloads constructor(
    state: String,
    @SerializedName("netRxBytes")var netRxBytes: String?,
    @SerializedName("netTxBytes")var netTxBytes: String?,
    @SerializedName("stopType") var stopType: String? ="",
    @SerializedName("stopMsg") var stopMsg: String? ="",
) : Serializable {
    /**
     * The constructor requires a non-null state, but the field is declared nullable, so it can
     * later be set to null.
     */
    @SerializedName("state")
    var state: String? = state
}
