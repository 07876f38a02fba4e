/*
 * Gson-mapped EWX login parameters whose JSON keys match the property names; only state is
 * declared nullable.
 */
package com.valvimex.velnoria.main.thirdlogin.bean

import com.google.gson.annotations.SerializedName

class EWXLoginParam(
    @SerializedName("appId")
    val appId: String,
    @SerializedName("stateType")
    val stateType: String,
    @SerializedName("sch")
    val sch: String,
    @SerializedName("agentId")
    val agentId: String,
    @SerializedName("state")
    val state: String?
) {
}
