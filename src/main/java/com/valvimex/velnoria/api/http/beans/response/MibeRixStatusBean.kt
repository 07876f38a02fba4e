/*
 * Gson-mapped status record where status is a plain Int but refuse_reason and id may be null.
 */
package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

data class MibeRixStatusBean (
    @SerializedName("status")
    var status: Int,
    @SerializedName("refuse_reason")
    var refuse_reason: String?,
    @SerializedName("id")
    var id: Int?
) {
}
