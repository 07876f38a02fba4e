/*
 * Gson-mapped pair of a type and a param string; param is mutable after creation.
 */
package com.valvimex.velnoria.main.thirdlogin.bean

import com.google.gson.annotations.SerializedName

class WeworkResultBean(
    @SerializedName("type")
    val type: String,
    @SerializedName("param")
    var param: String
) {
}
