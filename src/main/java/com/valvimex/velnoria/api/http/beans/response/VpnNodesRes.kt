/*
 * Holds VPN node settings that Gson maps by JSON name: subnet, DNS, MTU and timing values, plus a
 * mutable list of ConnectNodeList entries.
 */
package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

/**
 * Only the first three parameters have defaults, so Kotlin callers must pass connectList and every
 * later value, even when null.
 */
open class VpnNodesRes(
    @SerializedName("delegateIpSubnet") var delegateIpSubnet: String? = null,
    @SerializedName("dnsDefaultServers") var dnsDefaultServers: String? = null,
    @SerializedName("tunDevMtu") var tunDevMtu: Int? = null,
    @SerializedName("connectList") var connectList: MutableList<ConnectNodeList>,
    @SerializedName("natLruDuration") var natLruDuration: String?,
    @SerializedName("routerMergeLimit") var routerMergeLimit: Int?,
    @SerializedName("dnsResolveInterval") var dnsResolveInterval: Int?,
    @SerializedName("dnsResolveTimeout") var dnsResolveTimeout: Int?,
    @SerializedName("sdpGatewayVersion") var sdpGatewayVersion: Int?
)
