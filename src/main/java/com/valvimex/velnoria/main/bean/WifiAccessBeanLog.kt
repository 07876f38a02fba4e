/*
 * Gson-mapped access record with integer accessStatus and accessWireless fields and strings for
 * netcard, SSID, IP and MAC.
 */
package com.valvimex.velnoria.main.bean

import com.google.gson.annotations.SerializedName

/**
 * When a caller omits them, accessStatus defaults to 0 and accessWireless to 1.
 */
class WifiAccessBeanLog(

    @SerializedName("accessStatus")
    var accessStatus: Int? = 0,
    @SerializedName("accessWireless")
    var accessWireless: Int = 1,
    @SerializedName("accessNetcard")
    var accessNetcard: String?,
    @SerializedName("accessSsid")
    var accessSsid: String?,
    @SerializedName("accessIp")
    var accessIp: String?,
    @SerializedName("accessMac")
    var accessMac: String = ""
)
