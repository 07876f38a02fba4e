/*
 * Gson-mapped VPN state string paired with a list of network speed strings.
 */
package com.dalletec.token.main.bean

import com.google.gson.annotations.SerializedName

class VpnStateBean(
    @SerializedName("state") var state: String,
    @SerializedName("netSpeedList") var netSpeedList: List<String>)
