/*
 * Builds a policy report log entry for JSON upload.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

/**
 * When left out, policyId, policySetId and score default to 0 and os defaults to "Android".
 * Because msgText is a List<Any>, Gson writes each element by its runtime type.
 */
class ReportLogRequest(
    @SerializedName("agentId") var agentId: String,
    @SerializedName("agentIp") var agentIp: String?,
    @SerializedName("devUid") var devUid: String,
    @SerializedName("policyId") var policyId: Int? = 0,
    @SerializedName("policySetId") var policySetId: Int? = 0,
    @SerializedName("score") var score: Int? = 0,
    @SerializedName("os") var os: String? = "Android",
    @SerializedName("msgText") var msgText: List<Any>,
    @SerializedName("reportPolicyId") var reportPolicyId: String

)
