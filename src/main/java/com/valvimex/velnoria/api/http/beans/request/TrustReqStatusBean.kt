/*
 * Gson request body that pairs a device id with an agent id, serialized as deviceid and agentId.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

data class TrustReqStatusBean(
    /*设备id*/
    @SerializedName("deviceid")
    var deviceid: String,
    @SerializedName("agentId")
    var agentId: String
)
