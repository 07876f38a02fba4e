/*
 * Gson-mapped record tying a connection id and node id to a resolved IP, with session, mode and
 * node list; all fields default so parsing can fill them partly.
 */
package com.dalletec.token.main.bean

import com.valvimex.velnoria.api.http.beans.response.VPNSessionRes
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
import com.google.gson.annotations.SerializedName

class DNSBean (
    @SerializedName("conntedId") var conntedId: Int = 0,
    @SerializedName("nodeId") var nodeId: Int = 0,
    @SerializedName("ipValue") var ipValue: String = "",
    @SerializedName("vpnSession") var vpnSessionRes: VPNSessionRes? = null,
    @SerializedName("curMode") var curMode: String = "",
    @SerializedName("vpnInfo") var vpnInfo: VpnNodesRes? = null
    )
