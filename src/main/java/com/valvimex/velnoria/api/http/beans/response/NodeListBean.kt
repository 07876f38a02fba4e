/*
 * Gson-mapped entry for one node: id, names, server address and ports, type, speed, routes and
 * both IP addresses, plus a serialized selection flag.
 */
package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

/**
 * Gson bypasses this constructor because some parameters lack defaults, so the defaults apply only
 * to instances built in code.
 */
open class NodeListBean(
    @SerializedName("nodeId")
    var nodeId: Int? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("serverAddr")
    var serverAddr: String? = null,
    @SerializedName("tcpPort")
    var tcpPort: String? = null,
    @SerializedName("udpPort")
    var udpPort: String? = null,
    @SerializedName("type")
    var type: Int,
    @SerializedName("isNodeSelected")
    var isNodeSelected: Boolean = false,
    @SerializedName("netSpeed")
    var netSpeed: Long,
    @SerializedName("nameEn")
    var nameEn:String?,
    @SerializedName("routes")
    var routes: String? = null,
    @SerializedName("ipv4")
    var ipv4: String = "",
    @SerializedName("ipv6")
    var ipv6: String = ""
)
