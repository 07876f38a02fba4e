/*
 * Pairs a numeric policy set ID with a hash string.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

class PolicySetInfo(
    @SerializedName("policySetId") var policySetId: Int,
    @SerializedName("policySetHash") var policySetHash: String,
)
