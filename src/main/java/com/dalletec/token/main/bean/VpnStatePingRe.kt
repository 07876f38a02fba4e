/*
 * Gson-mapped record joining ping type and parameter with the VPN state, a smart-select flag and a
 * schedule flag.
 */
package com.dalletec.token.main.bean

import com.google.gson.annotations.SerializedName

 class VpnStatePingRe(
    @SerializedName("type")var type: String,
    @SerializedName("pingConfigParam")var pingConfigParam: String,
    @SerializedName("vpnState")var vpnState: String,
    @SerializedName("isSmartSelect") var isSmartSelect: Boolean,
    @SerializedName("isScheduleOn") var isScheduleOn: Boolean
)
