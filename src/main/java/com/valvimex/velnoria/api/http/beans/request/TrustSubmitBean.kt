/*
 * Gson request body for a trust submission, carrying snid, a reason, the device id, hardware info,
 * uid and agent id, all as non-null strings.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

data class TrustSubmitBean(
    @SerializedName("snid")
    var snid: String,
    @SerializedName("reason")
    var reason: String,
    /*设备id*/
    @SerializedName("deviceid")
    var deviceid: String,
    /*硬件标识*/
    @SerializedName("macinfo")
    var macinfo: String,
    @SerializedName("uid")
    var uid: String,
    @SerializedName("agentId")
    var agentId: String
)
