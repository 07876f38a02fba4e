/*
 * Gson-mapped login response: code, state and schema may be null, while errCode is a plain Int.
 */
package com.valvimex.velnoria.main.thirdlogin.bean

import com.google.gson.annotations.SerializedName

class WeworkResp(
    @SerializedName("code")
    val code: String?,
    @SerializedName("state")
    val state: String?,
    @SerializedName("errCode")
    val errCode: Int,
    @SerializedName("schema")
    val schema: String?
) {
}
