/*
 * Gson-mapped office connection record: an integer officeStatus plus nullable point, IP, gateway
 * and DNS strings under matching JSON keys.
 */
package com.valvimex.velnoria.main.bean

import com.google.gson.annotations.SerializedName

class SdpAccessLogBean(
    @SerializedName("officeStatus")
    var officeStatus: Int,
    @SerializedName("officePoint")
    var officePoint: String?,
    @SerializedName("officeIp")
    var officeIp: String?,
    @SerializedName("officeGateway")
    var officeGateway: String?,
    @SerializedName("officeDns")
    var officeDns: String?
)
