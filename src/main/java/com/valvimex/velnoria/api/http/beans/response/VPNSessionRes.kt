/*
 * Holds a VPN session response that Gson fills by JSON name: session identifiers, keys, virtual
 * addresses, a route map and an encryption method number.
 */
package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

/**
 * Only routers lacks a default, so Kotlin callers must pass it, while sessionKey falls back to an
 * empty string and encryptionMethod to 0.
 */
class VPNSessionRes(
    @SerializedName("sessionId")
    var sessionId: String? = null,
    @SerializedName("secret")
    var secret: String? = null,
    @SerializedName("clientVirtualIp")
    var clientVirtualIp: String? = null,
    @SerializedName("peerVirtualIp")
    var peerVirtualIp: String? = null,
    @SerializedName("serverIpRange")
    var serverIpRange: String? = null,
    @SerializedName("routers")
    var routers:  Map<String, List<String>>, // 必接
    @SerializedName("sysId")
    var sysId: String? = null,
    @SerializedName("sessionKey")
    var sessionKey: String = "",
    @SerializedName("encryptionMethod")
    var encryptionMethod: Int = 0
)
