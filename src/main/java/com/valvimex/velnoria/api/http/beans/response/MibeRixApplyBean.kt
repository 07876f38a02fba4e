/*
 * Gson-mapped wrapper whose single "data" key holds an integer.
 */
package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

data class MibeRixApplyBean (
    @SerializedName("data")
    var data: Int,
    )
