/*
 * Payload reporting access-network details, namely status, wireless flag, adapter, SSID, IP and
 * MAC, then office status, point, IP, gateway and DNS, plus an update time.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

/**
 * Each field defaults to 0 or an empty string, so a no-argument instance holds those values
 * instead of null, though any field can still be set to null.
 */
class ReportAccessSecurity(
    @SerializedName("accessStatus") var accessStatus: Int? = 0,
    @SerializedName("accessWireless") var accessWireless: Int? = 0,
    @SerializedName("accessNetcard") var accessNetcard: String? = "",
    @SerializedName("accessSsid") var accessSsid: String? = "",
    @SerializedName("accessIp") var accessIp: String? = "",
    @SerializedName("accessMac") var accessMac: String? = "",
    @SerializedName("officeStatus") var officeStatus: Int? = 0,
    @SerializedName("officePoint") var officePoint: String? = "",
    @SerializedName("officeIp") var officeIp: String? = "",
    @SerializedName("officeGateway") var officeGateway: String? = "",
    @SerializedName("officeDns") var officeDns: String? = "",
    @SerializedName("updated") var updated: String? = ""
)
