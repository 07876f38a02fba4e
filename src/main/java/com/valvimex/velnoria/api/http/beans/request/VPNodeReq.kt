/*
 * Carries device identifiers and a version string as JSON. Only deviceid is non-nullable.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

class VPNodeReq(
        @SerializedName("deviceid") var deviceid: String,
        @SerializedName("macinfo") var macinfo: String?,
        @SerializedName("snid") var snid: String?,
        @SerializedName("version") var version: String?
)
