/*
 * Heartbeat payload describing an agent: its IP, release, OS name and version, device identifier,
 * bitness and time values.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable var, so instances may be partly filled; osBit is the only numeric
 * field.
 */
class HeatBeatRequest(
    @SerializedName("agentId") var agentId: String?,
    @SerializedName("agentIp") var agentIp: String?,
    @SerializedName("release") var release: String?,
    @SerializedName("os") var os: String?,
    @SerializedName("osVersion") var osVersion: String?,
    @SerializedName("devUid") var devUid: String?,
    @SerializedName("osBit") var osBit: Int?,
    @SerializedName("agentTime") var agentTime: String?,
    @SerializedName("policyLastUptime ") var policyLastUptime: String?
) {}
