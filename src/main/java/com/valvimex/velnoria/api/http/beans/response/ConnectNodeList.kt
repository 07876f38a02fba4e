package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

/** One gateway of VpnNodesRes.connectList; protocolConf holds ProtocolConfBean list JSON. */
class ConnectNodeList(
    @SerializedName("connectId") var connectId: Int?,
    @SerializedName("name") var name: String?,
    @SerializedName("nameEn") var nameEn: String?,
    @SerializedName("encryptMethod") var encryptMethod: String?,
    @SerializedName("protocolConf") var protocolConf: String?,
    @SerializedName("nodeList") var nodeList: MutableList<NodeListBean>,
    @SerializedName("netSpeed") var netSpeed: Long,
    @SerializedName("isConSelected") var isConSelected: Boolean
)
