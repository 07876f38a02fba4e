/*
 * Gson-mapped request body with user, device, MAC and network type fields; uid and macinfo may be
 * null.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

/**
 * Only snid, deviceid and nettype are non-null and must be given.
 */
class AccessNetWorkRequest(
    @SerializedName("uid") val uid: String?,
    @SerializedName("snid") val snid: String,
    @SerializedName("deviceid") val deviceid: String,
    @SerializedName("macinfo") val macinfo: String?,
    @SerializedName("nettype") val nettype: String
)
