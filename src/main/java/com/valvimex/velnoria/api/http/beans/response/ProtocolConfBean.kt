/*
 * Gson-mapped protocol option with proxy and transport names plus default and selection markers.
 */
package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

/**
 * If the is_default or isSelected key is absent, these primitive fields stay at 0 and false.
 */
open class ProtocolConfBean(
    @SerializedName("proto")
    var proto: String?,
    @SerializedName("proxy_impl")
    var proxy_impl: String?,
    @SerializedName("transport_proto")
    var transport_proto: String?,
    @SerializedName("is_default")
    var is_default: Int,
    @SerializedName("isSelected")
    var isSelected:Boolean
)
