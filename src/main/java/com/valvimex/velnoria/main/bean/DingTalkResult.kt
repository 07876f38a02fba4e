/*
 * Gson-serializable result holding a nullable code, state and errorCode, each copied from the
 * constructor into a mutable property.
 */
package com.valvimex.velnoria.main.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class DingTalkResult(code: String?, state: String?, errorCode: Int?) : Serializable {
    @SerializedName("code")
    var code: String? = code
    @SerializedName("state")
    var state: String? = state
    @SerializedName("errorCode")
    var errorCode: Int? = errorCode
}
