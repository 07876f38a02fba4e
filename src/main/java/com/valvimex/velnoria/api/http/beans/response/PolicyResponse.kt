/*
 * Gson-mapped policy set: its id, hash and timestamp strings, plus its list of PoliciesBean
 * entries.
 */
package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

/**
 * policySetId compiles to a primitive int, so Gson leaves it at 0 when the key is absent.
 */
class PolicyResponse(
    @SerializedName("extra")
    var extra: String?,
    @SerializedName("policyLastUptime")
    var policyLastUptime: String?,
    @SerializedName("policySetHash")
    var policySetHash: String?,
    @SerializedName("policySetId")
    var policySetId: Int,
    @SerializedName("policyUpdated")
    var policyUpdated: String?,
    @SerializedName("policies")
    var policies: List<PoliciesBean>?
)
