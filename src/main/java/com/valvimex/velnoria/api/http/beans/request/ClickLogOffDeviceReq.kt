/*
 * Request body listing agent IDs, plus an optional current agent ID.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

class ClickLogOffDeviceReq(
    @SerializedName("agentIds") var agentIds: List<String>,
    @SerializedName("currentAgentId") var currentAgentId: String?
)
