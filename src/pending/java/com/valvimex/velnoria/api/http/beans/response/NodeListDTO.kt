/*
 * Gson-mapped entry that pairs display and unique strings with an optional list of ModelDTO items.
 */
package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

class NodeListDTO(
    @SerializedName("display")
    var display:String?,
    @SerializedName("unique")
    var unique:String,
    @SerializedName("model")
    var model:List<ModelDTO>?
)
