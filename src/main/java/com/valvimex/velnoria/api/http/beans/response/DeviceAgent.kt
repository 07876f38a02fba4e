/*
 * Gson-mapped agent record nested inside DeviceHasBindReponse.
 */
package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

/**
 * Only userid has a default, so Kotlin callers may omit it; the other five are required.
 */
data class DeviceAgent (
    @SerializedName("agentId")
    var agentId: String,
    @SerializedName("agentName")
    var agentName: String,
    @SerializedName("devuid")
    var devuid: String,
    @SerializedName("offsetTime")
    var offsetTime: Int,
    @SerializedName("osType")
    var osType: String,
    @SerializedName("userid")
    var userid: String = ""
)
