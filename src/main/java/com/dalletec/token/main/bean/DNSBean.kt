package com.dalletec.token.main.bean

import com.valvimex.velnoria.api.http.beans.response.VPNSessionRes
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
import com.google.gson.annotations.SerializedName

class DNSBean (
    @SerializedName("conntedId") var conntedId: Int,
    @SerializedName("nodeId") var nodeId: Int,
    @SerializedName("ipValue") var ipValue: String,
    @SerializedName("vpnSession") var vpnSessionRes: VPNSessionRes,
    @SerializedName("curMode") var curMode: String,
    @SerializedName("vpnInfo") var vpnInfo: VpnNodesRes
    )
