/*
 * Gson request body with type, stateType and param fields, serialized under those same JSON keys.
 */
package com.valvimex.velnoria.main.thirdlogin.bean

import com.google.gson.annotations.SerializedName

class ThirdAuthReqBean(@SerializedName("type")val type :String,@SerializedName("stateType")val stateType :String,
                       @SerializedName("param") val param : String) {
}
