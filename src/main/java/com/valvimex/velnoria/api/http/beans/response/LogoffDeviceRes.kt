package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

/**
 * agentIds  设备id列表
 * currentAgentId 当前设备id
 */
class LogoffDeviceRes (
    @SerializedName("agentIds")
    var agentIds : List<String>,
    @SerializedName("currentAgentId")
    var currentAgentId : String
)
