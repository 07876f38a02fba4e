/*
 * Carries the agentId and the policy, report and auth addresses returned for an agent, plus an
 * extra string; every property is nullable, so absent keys read as null.
 */
package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

class AgentIdResponse(@field:SerializedName("agentId")
var agentId: String?,
                      @field:SerializedName("policyAddr")
                      var policyAddr: String?,
                      @field:SerializedName("reportAddr")
                      var reportAddr: String?,
                      @field:SerializedName("authAddr")
                      var authAddr: String?,
                      @field:SerializedName("extra")
                      var extra: String?)
