/*
 * Gson-mapped tab entry giving a nullable name, a visibility flag and an order number.
 */
package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

data class Tab(
    @SerializedName("name")
    var name: String?,
    @SerializedName("visible")
    var visible: Boolean,
    @SerializedName("order")
    var order: Int
)
