/*
 * Pairs one nested AgentBean with the applyStatus, loginOnline and strongBinding values read from
 * the same JSON object.
 */
package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

class AgentDeviceBean(@field:SerializedName("agent")
var agent: AgentBean,
    @field:SerializedName("applyStatus")
var applyStatus:Int,
    @field:SerializedName("loginOnline")
var loginOnline:Int,
    @field:SerializedName("strongBinding")
var strongBinding:Boolean)
