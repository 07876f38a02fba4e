/*
 * Gson request body that sends an agent id together with policy set and agent info objects, each
 * under its property name.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

class AccessStateRequest(
    @SerializedName("agentId")
    var agentId: String,
    @SerializedName("policySetInfo")
    var policySetInfo: PolicySetInfo,
    @SerializedName("agentInfo")
    var agentInfo: AgentInfo
)
